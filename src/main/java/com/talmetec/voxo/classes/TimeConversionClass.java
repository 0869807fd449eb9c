/*
 * Turns a past timestamp into a short relative-time phrase built from localized string resources.
 * Values below 10^12 are taken as seconds and scaled to milliseconds. Future or non-positive times
 * give null. The difference from now is then matched against falling thresholds: minutes, hours,
 * yesterday, days, roughly 29-day months, one year, and a final catch-all. Each call stores the
 * given context in the static field and reads every string through it.
 */
package com.talmetec.voxo.classes;

import android.content.Context;

import com.talmetec.voxo.R;

public class TimeConversionClass {

    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS   = 60 * MINUTE_MILLIS;
    /**
     * 86,400,000 ms, which still fits in an int, so the products here do not overflow.
     */
    private static final int DAY_MILLIS    = 24 * HOUR_MILLIS;

    /**
     * Overwritten on every getTimeAgo call before any lookup, so it holds whichever context was
     * passed last.
     */
    public static Context activity;

    public static String getTimeAgo(long time, Context context) {

        activity = context;
        // Separates seconds from milliseconds, e.g. 1,500,000,000 is below the threshold and
        // becomes 1,500,000,000,000 ms.
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= SECOND_MILLIS;
        }

        long now = System.currentTimeMillis();

        // Checked after scaling, so callers must handle null for any future, zero or negative
        // input.
        if(time > now || time <= 0) {
            return null;
        }

        final long diff = now - time;
        // A diff of zero, when time equals now, also lands here.
        if (diff < MINUTE_MILLIS) {
            return activity.getResources().getString(R.string.just_now);
        } else if (diff < 2* MINUTE_MILLIS) {
            return activity.getResources().getString(R.string.a_minute_ago);
        } else if (diff < 50 * MINUTE_MILLIS) {
            // Covers 2 to 49 minutes; integer division truncates, e.g. a diff of 150,000 ms gives
            // 2.
            return  activity.getResources().getString(R.string.before) + " "+ diff / MINUTE_MILLIS + " "+activity.getResources().getString(R.string.minutes);
        } else if (diff < 90 * MINUTE_MILLIS) {
            // Covers 50 to 89 minutes, and the text is preceded by a space.
            return  " "+activity.getResources().getString(R.string.an_hour_ago);
        } else if (diff < 24 * HOUR_MILLIS) {
            // Covers 90 minutes up to 24 hours with truncated hours, e.g. 100 minutes gives 1.
            return  activity.getResources().getString(R.string.before) + " "+diff / HOUR_MILLIS + " "+activity.getResources().getString(R.string.hours);
        } else if (diff < 48 * HOUR_MILLIS) {
            // Covers 24 up to 48 hours.
            return  activity.getResources().getString(R.string.yesterday);
        } else {
            // Always at least 2 here, since diff is at least 48 hours.
            long days = diff / DAY_MILLIS;
            if(days <= 29)
            {
                // Covers 2 to 29 days.
                return activity.getResources().getString(R.string.before) +" "+ days + " "+activity.getResources().getString(R.string.days);
            }
            else if( (days > 29 ) && (days <=58))
            {
                // From here each month bucket is 29 days wide: 30–58 days is 1, 59–87 is 2, and so
                // on. For example, 100 days falls in 88–116 and gives 3.
                return activity.getResources().getString(R.string.before) + " 1 "+activity.getResources().getString(R.string.month);
            }
            else if((days > 58)  && (days <= 87))
            {
                return activity.getResources().getString(R.string.before)+" 2 "+activity.getResources().getString(R.string.months);
            }
            else if((days > 87)  && (days <= 116) )
            {
                return activity.getResources().getString(R.string.before)+" 3 "+activity.getResources().getString(R.string.months);
            }
            else if(( days > 116) && (days <=145))
            {
                return activity.getResources().getString(R.string.before)+" 4 "+activity.getResources().getString(R.string.months);
            }
            else if(( days > 145) && (days<=174))
            {
                return activity.getResources().getString(R.string.before)+" 5 "+activity.getResources().getString(R.string.months);
            }
            else if( (days > 174) && (days<=203))
            {
                return activity.getResources().getString(R.string.before)+" 6 "+activity.getResources().getString(R.string.months);
            }
            else if((days > 203) && (days<=232))
            {
                return activity.getResources().getString(R.string.before)+" 7 "+activity.getResources().getString(R.string.months);
            }
            else if((days > 232) && (days<=261))
            {
                return activity.getResources().getString(R.string.before)+" 8 "+activity.getResources().getString(R.string.months);
            }
            else if((days > 261) && (days<=290))
            {
                return activity.getResources().getString(R.string.before)+" 9 "+activity.getResources().getString(R.string.months);
            }
            else if((days > 290) && (days<=319))
            {
                return activity.getResources().getString(R.string.before)+" 10 "+activity.getResources().getString(R.string.months);
            }
            else if((days > 319) && (days<=348))
            {
                return activity.getResources().getString(R.string.before)+" 11 "+activity.getResources().getString(R.string.months);
            }
            else if((days > 348) && (days<=360))
            {
                // This bucket covers only 349–360 days, 12 days wide rather than 29.
                return activity.getResources().getString(R.string.before)+" 12 "+activity.getResources().getString(R.string.months);
            }
            else if((days > 360) && ( days <= 720))
            {
                // Covers 361–720 days; anything larger falls to the more-than-a-year text.
                return activity.getResources().getString(R.string.before)+" 1 "+activity.getResources().getString(R.string.year);
            }
            else
            return activity.getResources().getString(R.string.more_than_year);
        }
    }
}
