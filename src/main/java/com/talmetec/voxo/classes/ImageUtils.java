package com.talmetec.voxo.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes smaller copies of heavy gallery images before they are uploaded.
 */
public class ImageUtils {

    private static final int MAX_SIDE = 1280;
    private static final int JPEG_QUALITY = 80;
    private static ImageUtils instance;

    public static ImageUtils getInstant() {
        if (instance == null) {
            instance = new ImageUtils();
        }
        return instance;
    }

    /**
     * Decodes the image at no more than about 1280 px a side and saves it as JPEG in the app's
     * files folder. Returns the path of the copy, or the original path if it cannot be made.
     */
    public String getComperessedImagePath(String path, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        File compressed = HelperClass.getAbsoluteFile("VOXO_IMAGE" + System.currentTimeMillis() + ".jpg", context);
        try (FileOutputStream output = new FileOutputStream(compressed)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, output);
            return compressed.getAbsolutePath();
        } catch (IOException e) {
            Log.d("ImageUtils", "Image not compressed: " + e);
            return path;
        }
    }
}
