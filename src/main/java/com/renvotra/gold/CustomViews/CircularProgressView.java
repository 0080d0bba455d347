/*
 * Draws a circular progress ring: a full background circle, then a foreground arc that starts at
 * the top and sweeps clockwise by progress over max. Stroke widths, colours and range come from
 * XML attributes in init and can be changed through setters, which redraw. Stroke changes also
 * request a layout, because onMeasure fits both rectangles into a square inset by half the thicker
 * stroke. setProgressWithAnimation drives setProgress through an ObjectAnimator.
 */
package com.renvotra.gold.CustomViews;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.renvotra.gold.R;

public class CircularProgressView extends View {

    /**
     * Widths are in pixels, and the larger of the two decides how far the ring is inset.
     */
    private float mProgressStrokeWidth = 4;
    private float mBgStrokeWidth = 4;
    private Paint mBackgroundPaint;
    private float mProgress = 0;
    private int mMin = 0;
    private int mMax = 100;
    private Paint mForegroundPaint;
    private RectF mForegroundRectF;
    private RectF mBackgroundRectF;
    /**
     * On the Android canvas, -90 degrees points to twelve o'clock.
     */
    private int mStartAngle = -90;
    private int mProgressColor = Color.DKGRAY;
    private int mProgressBgColor = Color.LTGRAY;

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public float getStrokeWidth() {
        return mProgressStrokeWidth;
    }

    /**
     * The ring rectangles are derived from the thicker stroke in onMeasure, so a layout pass is
     * needed as well as a redraw.
     */
    public void setStrokeWidth(float progressW, float bgW) {
        this.mProgressStrokeWidth = progressW;
        this.mBgStrokeWidth = bgW;
        mBackgroundPaint.setStrokeWidth(bgW);
        mForegroundPaint.setStrokeWidth(progressW);
        invalidate();
        requestLayout();//Because it should recalculate its bounds
    }

    public float getProgress() {
        return mProgress;
    }

    /**
     * Values are stored without clamping, and this setter is what the animator calls on each
     * frame.
     */
    public void setProgress(float progress) {
        this.mProgress = progress;
        invalidate();
    }

    public int getMin() {
        return mMin;
    }

    public void setMin(int min) {
        this.mMin = min;
        invalidate();
    }

    public int getMax() {
        return mMax;
    }

    public void setMax(int max) {
        this.mMax = max;
        invalidate();
    }

    public int getProgressColor() {
        return mProgressColor;
    }

    public void setColor(int progressColor, int bgColor) {
        mProgressColor = progressColor;
        mProgressBgColor = bgColor;

        mBackgroundPaint.setColor(mProgressBgColor);
        mForegroundPaint.setColor(mProgressColor);
        invalidate();
        requestLayout();
    }

    private void init(Context context, AttributeSet attrs) {

        //The rectangle for our ellipse
        mForegroundRectF = new RectF();
        mBackgroundRectF = new RectF();


        // Load attributes
        final TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.CircularProgressView, 0, 0);

        try {
            // Attributes are read by index in the styleable array, each defaulting to the field's
            // initial value; the array is recycled in finally even if a read throws.
            mProgressStrokeWidth = attributes.getDimension(6, this.mProgressStrokeWidth);
            mBgStrokeWidth = attributes.getDimension(4, this.mBgStrokeWidth);

            mProgress = attributes.getFloat(2, this.mProgress);
            mProgressColor = attributes.getInt(5, this.mProgressColor);
            mProgressBgColor = attributes.getInt(3, this.mProgressBgColor);

            mMin = attributes.getInt(1, this.mMin);
            mMax = attributes.getInt(0, this.mMax);
        } finally {
            attributes.recycle();
        }

        // Set up the paint objects
        mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundPaint.setColor(this.mProgressBgColor);
        mBackgroundPaint.setStyle(Paint.Style.STROKE);
        mBackgroundPaint.setStrokeWidth(mBgStrokeWidth);

        mForegroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mForegroundPaint.setColor(mProgressColor);
        mForegroundPaint.setStyle(Paint.Style.STROKE);
        mForegroundPaint.setStrokeWidth(mProgressStrokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawOval(mBackgroundRectF, mBackgroundPaint);

        // With progress 25 and max 100 the sweep is 90 degrees, a quarter ring.
        float angle = 360 * mProgress / mMax;
        // Passing false draws only the stroked arc, with no wedge to the centre.
        canvas.drawArc(mForegroundRectF, mStartAngle, angle, false, mForegroundPaint);
    }

    /**
     * @see android.view.View#measure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int min = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int measuredWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // A 200 x 300 slot becomes a 200 x 200 square, so the ring is always round.
        measuredWidth = Math.min(measuredWidth, min);
        setMeasuredDimension(measuredWidth, measuredWidth); //Must be a square
        final float hPadding = 0;

        //This is the available space that the ellipse can have
        final float w = measuredWidth;
        final float h = measuredWidth;

        final float max = Math.max(mBgStrokeWidth, mProgressStrokeWidth);

        // With strokes of 4 and 8, the inset is 4, giving a rectangle from 4 to 196 in a 200 px
        // square.
        mForegroundRectF.set(hPadding + max / 2, 0 + max / 2, w - max / 2, h - max / 2);
        mBackgroundRectF.set(hPadding + max / 2, 0 + max / 2, w - max / 2, h - max / 2);
    }

    /**
     * Scales each RGB channel by fraction, caps it at 255 and keeps alpha; red 200 gives 240 at
     * 1.2 and 255 at 1.5, and a fraction below 1 darkens.
     */
    public int lightenColor(int color, float fraction) {
        float r = Color.red(color) * fraction;
        float g = Color.green(color) * fraction;
        float b = Color.blue(color) * fraction;

        int redInt = Math.min(255, (int) r);
        int greenInt = Math.min(255, (int) g);
        int blueInt = Math.min(255, (int) b);

        return Color.argb(Color.alpha(color), redInt, greenInt, blueInt);
    }

    public int adjustAlpha(int color, float fraction) {
        // Alpha 255 at 0.5 gives 127.5, which rounds to 128; the RGB channels are kept as they
        // are.
        int alpha = Math.round(Color.alpha(color) * fraction);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    public void setProgressWithAnimation(float progress) {
        // With one target value, ObjectAnimator starts from getProgress and calls setProgress on
        // each frame for 1.5 s, slowing toward the end.
        ObjectAnimator animation = ObjectAnimator.ofFloat(this, "progress", progress);
        animation.setDuration(1500);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
    }
}
