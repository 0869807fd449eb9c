/*
 * Builds a date picker popup in code and reports the picked date to a listener. The Builder holds
 * the texts, sizes, colours, year range and start date, each with a default, and build() passes
 * itself to the private constructor. That constructor lays out a button row above three
 * NumberPicker wheels, parses the start date from a yyyy-MM-dd string and keeps the day wheel's
 * maximum in step with the year and month through updateDays(). Confirm reads the three wheels,
 * formats them and calls the listener; cancel only dismisses. The caller shows the popup with
 * showPopWin().
 */
package com.talmetec.voxo.DateTimeWheel.DateWheel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Popup at the bottom of the screen with year, month and day wheels and cancel/confirm buttons.
 * Confirm reports the date with a 1-based month; cancel only closes the popup.
 */
public class DatePickerPopWin extends PopupWindow {

    public interface OnDatePickedListener {
        /**
         * month is 1-based; dateDesc is the same date as yyyy-MM-dd.
         */
        void onDatePickCompleted(int year, int month, int day, String dateDesc);
    }

    public static class Builder {
        private final Context context;
        private final OnDatePickedListener listener;
        private String textConfirm = "CONFIRM";
        private String textCancel = "CANCEL";
        private int btnTextSize = 16;
        private int viewTextSize = 25;
        private int colorCancel = Color.GRAY;
        private int colorConfirm = Color.BLACK;
        private int minYear = 1900;
        /**
         * Read once when the Builder is created, so the default year range runs from 1900 to the
         * current year.
         */
        private int maxYear = Calendar.getInstance().get(Calendar.YEAR);
        /**
         * Today's date in Locale.US gives ASCII digits, which the constructor's split("-") and
         * parseInt expect.
         */
        private String dateChose = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

        public Builder(Context context, OnDatePickedListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder textConfirm(String textConfirm) {
            this.textConfirm = textConfirm;
            return this;
        }

        public Builder textCancel(String textCancel) {
            this.textCancel = textCancel;
            return this;
        }

        /**
         * Button text size in sp.
         */
        public Builder btnTextSize(int btnTextSize) {
            this.btnTextSize = btnTextSize;
            return this;
        }

        /**
         * Wheel text size in sp.
         */
        public Builder viewTextSize(int viewTextSize) {
            this.viewTextSize = viewTextSize;
            return this;
        }

        public Builder colorCancel(int colorCancel) {
            this.colorCancel = colorCancel;
            return this;
        }

        public Builder colorConfirm(int colorConfirm) {
            this.colorConfirm = colorConfirm;
            return this;
        }

        public Builder minYear(int minYear) {
            this.minYear = minYear;
            return this;
        }

        public Builder maxYear(int maxYear) {
            this.maxYear = maxYear;
            return this;
        }

        /**
         * Date the wheels start on, as yyyy-MM-dd.
         */
        public Builder dateChose(String dateChose) {
            this.dateChose = dateChose;
            return this;
        }

        public DatePickerPopWin build() {
            return new DatePickerPopWin(this);
        }
    }

    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;

    private DatePickerPopWin(final Builder builder) {
        super(builder.context);
        Context context = builder.context;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);

        LinearLayout buttons = new LinearLayout(context);
        Button cancel = button(context, builder.textCancel, builder.colorCancel, builder.btnTextSize);
        Button confirm = button(context, builder.textConfirm, builder.colorConfirm, builder.btnTextSize);
        View space = new View(context);
        buttons.addView(cancel);
        // The zero-width view with weight 1 takes the spare width, which pushes cancel to the left
        // edge and confirm to the right.
        buttons.addView(space, new LinearLayout.LayoutParams(0, 0, 1));
        buttons.addView(confirm);
        content.addView(buttons);

        // dateChose needs at least three dash-separated numbers; fewer parts throw
        // ArrayIndexOutOfBoundsException and non-digits throw NumberFormatException.
        String[] chosen = builder.dateChose.split("-");
        LinearLayout wheels = new LinearLayout(context);
        yearPicker = wheel(context, wheels, builder.minYear, builder.maxYear, Integer.parseInt(chosen[0]), builder.viewTextSize);
        monthPicker = wheel(context, wheels, 1, 12, Integer.parseInt(chosen[1]), builder.viewTextSize);
        // The day wheel starts at 1..31 with value 1; updateDays() then narrows the range before
        // the chosen day is set.
        dayPicker = wheel(context, wheels, 1, 31, 1, builder.viewTextSize);
        content.addView(wheels);
        // Must run after yearPicker and monthPicker are assigned, because it reads their values;
        // it runs before setValue so the start day is checked against the real month length.
        updateDays();
        dayPicker.setValue(Integer.parseInt(chosen[2]));

        // The number of days follows the chosen year and month.
        NumberPicker.OnValueChangeListener daysFollow = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        // Only year and month change the number of days, so the day wheel gets no listener.
        yearPicker.setOnValueChangedListener(daysFollow);
        monthPicker.setOnValueChangedListener(daysFollow);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int year = yearPicker.getValue();
                int month = monthPicker.getValue();
                int day = dayPicker.getValue();
                // The month wheel runs 1..12, so its value is already 1-based; for example 2024,
                // 3, 7 becomes "2024-03-07".
                builder.listener.onDatePickCompleted(year, month, day,
                        String.format(Locale.US, "%04d-%02d-%02d", year, month, day));
                dismiss();
            }
        });

        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
    }

    /**
     * The transparent background leaves only the coloured text visible.
     */
    private static Button button(Context context, String text, int color, int textSizeSp) {
        Button button = new Button(context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        button.setBackgroundColor(Color.TRANSPARENT);
        return button;
    }

    private static NumberPicker wheel(Context context, LinearLayout parent, int min, int max, int value, int textSizeSp) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // values change only by scrolling.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // NumberPicker takes a text size only from Android 10 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // NumberPicker.setTextSize takes pixels, so the sp size is converted with the screen's
            // display metrics.
            picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp, context.getResources().getDisplayMetrics()));
        }
        // Zero width with weight 1 gives each of the three wheels an equal share of the row.
        parent.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private void updateDays() {
        // Calendar months are 0-based, hence the minus one; for 2024 and month 2 this builds
        // February 2024, whose actual maximum is 29, while 2023 gives 28. NumberPicker lowers a
        // current value above the new maximum, so 31 becomes 30 when April is chosen.
        Calendar month = new GregorianCalendar(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        dayPicker.setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public void showPopWin(Activity activity) {
        // The decor view only supplies the window to show in; the popup sits at the bottom with no
        // offset.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}
