package com.obroria.dzb.weex.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.view.View;

/**
 * A wave of quadratic bezier curves across the whole width, filled below; it runs while the view
 * is attached, each drawn frame asking for the next.
 */
public class BezierWaveView extends View {
    private static final long PERIOD = 1500;    //波形平移一个波长的毫秒数
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public BezierWaveView(Context context) {
        super(context);
        paint.setColor(Color.rgb(0x3d, 0x8b, 0xf2));
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // One wavelength is the view's width and the amplitude a quarter of its height: at height
        // 200 the wave spans y 50 to 150.
        float waveLength = width;
        float center = height / 2f;
        float amplitude = height / 4f;
        // phase runs from 0 to just under 1 every 1500 ms; at 750 ms it is 0.5, shifting the wave
        // half a width right.
        float phase = (SystemClock.uptimeMillis() % PERIOD) / (float) PERIOD;
        // Starts one wavelength left of the view so the shifted wave still covers the whole width.
        float x = -waveLength + phase * waveLength;
        path.reset();
        path.moveTo(x, center);
        while (x < width) {
            // Each pass draws one wavelength: a crest above center at a quarter, center at half, a
            // trough below at three quarters.
            path.quadTo(x + waveLength / 4, center - amplitude, x + waveLength / 2, center);
            path.quadTo(x + waveLength * 3 / 4, center + amplitude, x + waveLength, center);
            x += waveLength;
        }
        // Down to the bottom edge and back, so the area below the wave is what gets filled.
        path.lineTo(x, height);
        path.lineTo(-waveLength, height);
        path.close();
        canvas.drawPath(path, paint);
        // Does nothing once the view is detached, which stops the wave.
        postInvalidateOnAnimation();
    }
}
