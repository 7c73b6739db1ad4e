/*
 * Measures, lays out and draws CustomLoadingView, then advances the main looper so its rotation
 * animation can change the angle. Private fields are read by reflection to check the arc
 * rectangles and the angle.
 */
package com.alrerix.clogic.in.widget.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomLoadingViewTest {

    /**
     * Looks fields up by name, so renaming one in the view breaks this test at run time, not at
     * compile time.
     */
    private static Object field(CustomLoadingView view, String name) throws Exception {
        Field field = CustomLoadingView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(view);
    }

    @Test
    public void measuresASquareDrawsArcsAndRotates() throws Exception {
        CustomLoadingView view = new CustomLoadingView(RuntimeEnvironment.getApplication(), null);
        // An EXACTLY width of 300 with an AT_MOST height of 200 gives 200 by 200, so the view
        // takes the smaller side to stay square.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        assertEquals(200, view.getMeasuredWidth());
        assertEquals(200, view.getMeasuredHeight());
        view.layout(0, 0, 200, 200);
        // With a 200 px side, the small arc rectangle is 20 px wide, a tenth of the side. The big
        // one is centred at 100,100 with a half-width of 200/15, about 13.33.
        assertEquals(20f, ((RectF) field(view, "smallArcRect")).width(), 0.01f);
        assertEquals(new RectF(100 - 200 / 15f, 100 - 200 / 15f, 100 + 200 / 15f, 100 + 200 / 15f), field(view, "bigArcRect"));
        view.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));

        // Any positive angle passes, so the animation's speed and duration are not pinned by this
        // test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The animator reaches the angle through the setter found by name.
        assertTrue((Float) field(view, "rotateAngle") > 0);
    }
}
