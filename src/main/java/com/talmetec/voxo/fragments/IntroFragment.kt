/*
 * Inflates one intro slide and passes the string stored under ARG_PARAM2 to
 * HelperClass.setSquareImage, together with the slide's ImageView. newInstance stores both strings
 * in the fragment's arguments bundle, so they are still there when Android re-creates the
 * fragment.
 */
package com.talmetec.voxo.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.talmetec.voxo.R
import com.talmetec.voxo.classes.HelperClass

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * One introduction slide. param1 is the slide position as text, param2 the URL of the slide image.
 */
class IntroFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_intro, container, false)
        // If the fragment was created without newInstance, arguments is null, so null is passed as
        // the image string.
        HelperClass.setSquareImage(arguments?.getString(ARG_PARAM2), view.findViewById<ImageView>(R.id.intro_image), activity)
        return view
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            IntroFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
