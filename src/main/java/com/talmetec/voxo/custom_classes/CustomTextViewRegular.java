/*
 * AppCompat text view that applies futura_book_font.ttf from the app assets at construction; it
 * declares only the constructor that layout inflation calls with an AttributeSet.
 */
package com.talmetec.voxo.custom_classes;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CustomTextViewRegular extends AppCompatTextView {
    public CustomTextViewRegular(Context context, AttributeSet attrs) {
        super(context, attrs);

        Typeface myCustomFont = Typeface.createFromAsset(context.getAssets(), "futura_book_font.ttf");
        setTypeface(myCustomFont);
    }
}
