package com.obroria.dzb.weex.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A wave of quadratic bezier curves across the whole width, filled below, that runs while the
 * view is attached.
 */
public class BezierWaveView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private ValueAnimator animator;
    private float phase;    //0到1，波形平移的比例

    public BezierWaveView(Context context) {
        super(context);
        paint.setColor(Color.rgb(0x3d, 0x8b, 0xf2));
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float waveLength = width;
        float center = height / 2f;
        float amplitude = height / 4f;
        // Starts one wavelength left of the view so the shifted wave still covers the whole width.
        float x = -waveLength + phase * waveLength;
        path.reset();
        path.moveTo(x, center);
        while (x < width) {
            path.quadTo(x + waveLength / 4, center - amplitude, x + waveLength / 2, center);
            path.quadTo(x + waveLength * 3 / 4, center + amplitude, x + waveLength, center);
            x += waveLength;
        }
        path.lineTo(x, height);
        path.lineTo(-waveLength, height);
        path.close();
        canvas.drawPath(path, paint);
    }
}
