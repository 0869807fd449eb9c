/*
 * Resets the scheduler's elapsed counter to zero, then processes its queued jobs.
 */
package com.talmetec.voxo.activities

internal object ProcessJobsAction : () -> Unit {
    override fun invoke() {
        HomeScreen.UIJobScheduler.elapsed = 0
        HomeScreen.UIJobScheduler.processJobs()
    }
}
