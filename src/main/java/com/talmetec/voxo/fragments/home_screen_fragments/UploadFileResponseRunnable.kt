package com.talmetec.voxo.fragments.home_screen_fragments

import androidx.cardview.widget.CardView

import com.talmetec.voxo.R

/**
 * Hides the upload card once its slide-out has ended.
 */
class UploadFileResponseRunnable(private val callback: UploadPostCallback) : Runnable {

    override fun run() {
        callback.fragment.view?.findViewById<CardView>(R.id.uploadingProgressLayout)?.visibility = CardView.GONE
    }
}
