/*
 * Runnable that processes HomeScreen's queued UI jobs without resetting the elapsed counter.
 */
package com.talmetec.voxo.activities

internal object SubmitJobRunnable : Runnable {
    override fun run() {
        HomeScreen.UIJobScheduler.processJobs()
    }
}
