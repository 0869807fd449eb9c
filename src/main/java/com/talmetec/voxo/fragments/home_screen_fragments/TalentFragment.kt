package com.talmetec.voxo.fragments.home_screen_fragments

/**
 * Private to this file, so each fragment file keeps its own copy of these keys.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
