package com.talmetec.voxo.activities

import android.net.Uri
import android.os.Bundle
import android.widget.ImageView

import com.talmetec.voxo.R
import com.talmetec.voxo.classes.AppBaseActivity
import com.talmetec.voxo.classes.HelperClass

import java.io.File

/**
 * Shows one image over the whole screen. Extra "image" is a URL when "from" is "server",
 * otherwise a local file path.
 */
class FullScreenImageViewer : AppBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_screen_image_viewer)
        val image = intent.getStringExtra("image")
        val imageView = findViewById<ImageView>(R.id.full_screen_image)
        if (intent.getStringExtra("from") == "server") {
            HelperClass.setSquareImage(image, imageView, this)
        } else {
            imageView.setImageURI(Uri.fromFile(File(image!!)))
        }
    }
}
