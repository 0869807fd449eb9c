/*
 * Declares the param1 and param2 argument keys as module-visible constants.
 */
@file:JvmName("SearchedImageFragmentKt")

package com.talmetec.voxo.fragments.search_screen_fragments

internal const val ARG_PARAM1 = "param1"
internal const val ARG_PARAM2 = "param2"
