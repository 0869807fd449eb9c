package com.talmetec.voxo.activities

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/**
 * A stateless singleton shared by every revoke call; its result, including failure, is ignored.
 */
internal object RevokeAccessCompleteListener : OnCompleteListener<Void> {

    override fun onComplete(task: Task<Void>) {
        // Nothing to do once access is revoked
    }

}
