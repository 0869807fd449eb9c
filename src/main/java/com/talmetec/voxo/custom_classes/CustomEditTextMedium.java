/*
 * AppCompat edit text that applies futura_medium_bt.ttf from the app assets at construction; it
 * declares only the constructor that layout inflation calls with an AttributeSet.
 */
package com.talmetec.voxo.custom_classes;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class CustomEditTextMedium extends AppCompatEditText {

    public CustomEditTextMedium(Context context, AttributeSet attrs) {
        super(context, attrs);

        Typeface myCustomFont = Typeface.createFromAsset(context.getAssets(), "futura_medium_bt.ttf");
        setTypeface(myCustomFont);
    }

}
