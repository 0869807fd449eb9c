package com.talmetec.voxo.fragments.home_screen_fragments

/**
 * Private to this file, so these keys and TAG don't clash with other fragment files.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
private const val TAG = "TrendingFragmentTag"
