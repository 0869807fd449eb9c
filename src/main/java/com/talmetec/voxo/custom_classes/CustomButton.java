/*
 * Button that swaps its typeface for futura_book_font.ttf, loaded from the app assets when
 * constructed; only the layout-inflation constructor taking an AttributeSet exists.
 */
package com.talmetec.voxo.custom_classes;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class CustomButton extends AppCompatButton {
    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        Typeface myCustomFont = Typeface.createFromAsset(context.getAssets(), "futura_book_font.ttf");
        setTypeface(myCustomFont);
    }
}
