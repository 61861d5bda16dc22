package com.tft.wavetrimmer2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for com.tft.wavetrimmer2.WaveTrimmer (no public source or coordinates; names chosen
 * here): the story editor's audio trimmer view. It shows a flat wave bar; it plays no audio.
 */
public class WaveTrimmer extends View {

    private final Paint wavePaint = new Paint();
    private Listener listener;

    public WaveTrimmer(Context context) {
        this(context, null);
    }

    public WaveTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setColor(Color.GRAY);
        setMinimumHeight(Math.round(48 * context.getResources().getDisplayMetrics().density));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Stops playback of the trimmed range; this stand-in plays nothing. */
    public void stop() {
    }

    /** Lets go of the listener when the editor closes the trimmer. */
    public void release() {
        listener = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = getHeight();
        canvas.drawRect(0, h / 3, getWidth(), h * 2 / 3, wavePaint);
    }

    /** The app implements it with no methods. */
    public interface Listener {
    }
}
