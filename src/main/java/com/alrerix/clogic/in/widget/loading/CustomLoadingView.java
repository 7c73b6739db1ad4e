/*
 * Draws an endlessly spinning loading indicator made of two concentric pairs of grey arcs. The
 * constructor starts an ObjectAnimator that calls setRotateValue with angles from 0 to 360 every
 * 1200 ms. Each call stores the angle and invalidates, and onDraw rotates the canvas about the
 * centre by that angle before stroking the arcs. onMeasure fixes the square size that
 * onSizeChanged uses to build the arc rectangles, so drawing depends on measurement and a size
 * change having happened first.
 */
package com.alrerix.clogic.in.widget.loading;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class CustomLoadingView extends View {
    /**
     * Shared by all four arcs; only its colour changes between the inner and outer pairs.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private RectF smallArcRect;
    private RectF bigArcRect;
    private int centerX;
    private int centerY;
    private int viewSize;

    private int primaryColor = Color.parseColor("#BDBDBD");
    private int secondaryColor = Color.parseColor("#E0E0E0");
    private float rotateAngle = 0;

    public CustomLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(dpToPx(3));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);

        // The animator finds the setter by the property name "rotateValue", so renaming
        // setRotateValue stops the spin without any compile error.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "rotateValue", 0f, 360f);
        animator.setDuration(1200);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }

    @Keep
    public void setRotateValue(float rotateValue) {
        rotateAngle = rotateValue;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Uses the smaller of the two offered sizes, so a 300x200 spec gives a 200x200 view.
        viewSize = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(viewSize, viewSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        centerY = h / 2;

        // Half-widths of the arc boxes, taken from the size stored in onMeasure; for a 300 px view
        // the inner arcs get radius 15 and the outer arcs radius 20.
        float smallArcPadding = viewSize / 20f;
        float bigArcPadding = viewSize / 15f;
        smallArcRect = new RectF(centerX - smallArcPadding, centerY - smallArcPadding, centerX + smallArcPadding, centerY + smallArcPadding);
        bigArcRect = new RectF(centerX - bigArcPadding, centerY - bigArcPadding, centerX + bigArcPadding, centerY + bigArcPadding);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
// 旋转
        canvas.translate(centerX, centerY);
        canvas.rotate(rotateAngle);
        canvas.translate(-centerX, -centerY);

        // 每段圆弧两端各留15度间隙
        int spacePadding = 15;

        paint.setColor(primaryColor);
        // Each arc sweeps 180 - 30 = 150 degrees, so the inner pair starts at 195 and 15 degrees,
        // and the outer pair, shifted by 90, starts at 285 and 105.
        canvas.drawArc(smallArcRect, spacePadding + 180, 180 - spacePadding * 2, false, paint);
        canvas.drawArc(smallArcRect, spacePadding + 0, 180 - spacePadding * 2, false, paint);

        paint.setColor(secondaryColor);
        canvas.drawArc(bigArcRect, spacePadding + 270, 180 - spacePadding * 2, false, paint);
        canvas.drawArc(bigArcRect, spacePadding + 90, 180 - 2 * spacePadding, false, paint);
    }

    private float dpToPx(float targetDpValue) {
        return TypedValue.applyDimension
                (TypedValue.COMPLEX_UNIT_DIP, targetDpValue, getResources().getDisplayMetrics());
    }
}
