/*
 * Plain platform EditText, not the AppCompat variant, that applies futura_book_font.ttf from app
 * assets at construction; only the inflation constructor exists.
 */
package com.talmetec.voxo.custom_classes;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class CustomEditTextRegular extends EditText
{
    public CustomEditTextRegular (Context context, AttributeSet attrs) {
        super(context, attrs);

        Typeface myCustomFont = Typeface.createFromAsset(context.getAssets(), "futura_book_font.ttf");
        setTypeface(myCustomFont);
    }
}
