package com.talmetec.voxo.fragments.home_screen_fragments

/**
 * elapsed is zeroed first, so processJobs starts its count from zero.
 */
val ProcessJobsAction = {
    // Reset the elapsed time
    TalentFragment.UIJobScheduler.elapsed = 0L
    // Process our jobs
    TalentFragment.UIJobScheduler.processJobs()
}
