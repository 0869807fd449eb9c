package com.talmetec.voxo.fragments.home_screen_fragments

/**
 * Unlike ProcessJobsAction, this leaves elapsed untouched before processing jobs.
 */
val SubmitJobAction = Runnable {
    // This runnable processes jobs, so run those jobs
    TalentFragment.UIJobScheduler.processJobs()
}
