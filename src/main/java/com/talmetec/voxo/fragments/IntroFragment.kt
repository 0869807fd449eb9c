package com.talmetec.voxo.fragments

/**
 * Keys under which newInstance-style factories store fragment arguments.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
