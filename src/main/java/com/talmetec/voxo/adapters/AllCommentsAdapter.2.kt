package com.talmetec.voxo.adapters

import com.talmetec.voxo.model.all_replies_model.Result

/**
 * Module-wide mutable list; every file in this module shares this one instance.
 */
internal val allRepliesList: ArrayList<Result> = ArrayList()
