/*
 * Tests the "wave" component's host view by drawing it into 400×200 bitmaps under Robolectric's
 * native graphics, so pixels are really painted. setUp builds the component with no parent, sets
 * its view as the activity's content at 400×200 and runs the main looper so layout happens before
 * any draw.
 */
package com.obroria.dzb.weex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.obroria.dzb.weex.ui.widget.BezierWaveView;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * NATIVE mode makes Canvas drawing actually fill bitmap pixels, which both tests read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WaveComponentTest {
    private View wave;

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WXComponent<?> component = WXSDKEngine.getComponent("wave")
            .getConstructor(WXSDKInstance.class, WXDomObject.class, WXVContainer.class)
            .newInstance(new WXSDKInstance(activity), new WXDomObject(), null);
        wave = component.getHostView();
        activity.setContentView(wave, new ViewGroup.LayoutParams(400, 200));
        // Runs the pending layout so the view is 400 pixels wide before drawing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Bitmap draw() {
        // A new ARGB_8888 bitmap is fully transparent, with every pixel 0, so any nonzero pixel
        // was painted by the view.
        Bitmap frame = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        wave.draw(new Canvas(frame));
        return frame;
    }

    @Test
    public void theWaveIsPaintedBelowAndClearAbove() {
        assertTrue(wave instanceof BezierWaveView);
        assertEquals(400, wave.getWidth());
        Bitmap frame = draw();
        // Samples every 10 px across the width: row 5 near the top must be untouched and row 195
        // near the bottom painted.
        for (int x = 0; x < 400; x += 10) {
            assertEquals(0, frame.getPixel(x, 5));
            assertNotEquals(0, frame.getPixel(x, 195));
        }
    }

    @Test
    public void theWaveMoves() {
        Bitmap first = draw();
        // 300 ms of looper time lets the view redraw as it animates, so the next frame differs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(first.sameAs(draw()));
    }
}
