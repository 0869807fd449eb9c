/*
 * Plays the playing_loader raw resource as a looping animated Movie. All three constructors share
 * init, which decodes the resource once and caches its size and duration. Each onDraw picks a
 * frame from the uptime elapsed since the first draw, modulo the duration, then calls invalidate
 * so the view keeps redrawing while it is shown.
 */
package com.talmetec.voxo.custom_classes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.talmetec.voxo.R;

import java.io.IOException;
import java.io.InputStream;

public class CustomGifView extends View {

    private InputStream gifInputStream;
    private Movie gifMovie;
    private int movieWidth, movieHeight;
    private long movieDuration;
    private long mMovieStart;


    public CustomGifView(Context context) {
        super(context);
        init(context);
    }

    public CustomGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomGifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setFocusable(true);
        gifInputStream = context.getResources().openRawResource(R.drawable.playing_loader);
        gifMovie = Movie.decodeStream(gifInputStream);
        try {
            gifInputStream.close();
        } catch (IOException e) {
            // Nothing more to do if closing the resource stream fails
        }
        movieWidth = gifMovie.width();
        movieHeight = gifMovie.height();
        movieDuration = gifMovie.duration();
    }

    /**
     * Always reports 25 by 25 pixels, regardless of the specs or of the movie's own size.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Fixed size, independent of the measure specs
        setMeasuredDimension(25, 25);
    }

    public int getMovieWidth() {
        return movieWidth;
    }

    public int getMovieHeight() {
        return movieHeight;
    }

    public long getMovieDuration() {
        return movieDuration;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        final long now = SystemClock.uptimeMillis();
        // Zero means the animation has not started, so the first draw sets the time origin.
        if (mMovieStart == 0) {
            mMovieStart = now;
        }
        if (gifMovie != null) {
            int duration = gifMovie.duration();
            // Stands in for a zero duration, which would otherwise make the modulo below divide by
            // zero.
            if (duration == 0) {
                duration = 1000;
            }
            // Wraps the elapsed time into one loop, e.g. 2,500 ms elapsed with a 1,000 ms duration
            // shows the frame at 500 ms.
            final int relTime = (int) ((now - mMovieStart) % duration);
            gifMovie.setTime(relTime);
            gifMovie.draw(canvas, 0, 0);
            // Requests another draw from inside onDraw, which keeps the animation running frame
            // after frame.
            invalidate();
        }
    }
}
