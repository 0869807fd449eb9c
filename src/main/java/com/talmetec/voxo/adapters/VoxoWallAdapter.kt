package com.talmetec.voxo.adapters

/**
 * Log tag shared by everything in this file.
 */
private const val TAG = "VoxoWallAdapter"
