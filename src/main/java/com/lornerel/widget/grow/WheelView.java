package com.lornerel.widget.grow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.lornerel.HBPreferences;
import com.lornerel.R;
import com.lornerel.model.UnitOfMeasure;

import io.github.inflationx.calligraphy3.TypefaceUtils;

/**
 * Android view used to draw the measurement scale tick marks.
 */
public class WheelView extends View {
    /**
     * Both tick kinds start at the same radius near the rim, so major ticks differ from minor ones
     * only by reaching further inward (0.925 against 0.95 of the radius).
     */
    private static final float MAJOR_TICK_START = 0.98f; //distance from center of view to start of tick mark measured as a percentage of the radius
    private static final float MAJOR_TICK_END = 0.925f; //distance from center of view to end of tick mark measured as a percentage of the radius
    private static final float MINOR_TICK_START = 0.98f; //distance from center of view to start of tick mark measured as a percentage of the radius
    private static final float MINOR_TICK_END = 0.95f; //distance from center of view to end of tick mark measured as a percentage of the radius
    private static final float MAJOR_TEXT_CENTER = 0.9f; //distance from center of view to the center of the text as a percentage of the radius
    private static final float MINOR_TEXT_CENTER = 0.94f; //distance from center of view to the center of the text as a percentage of the radius
    /**
     * There is one major mark per unit. 44 lb is about 20 kg × 2.2, so a full turn covers roughly
     * the same weight on either scale.
     */
    private static final float MAX_METRIC_WEIGHT = 20f;// max weight to show on the metric scale
    private static final float MAX_IMPERIAL_WEIGHT = 44f;// max weight to show on the imperial scale

    private Paint mWheelPaint; //paint used to fill the wheel
    private Paint mWheelStrokePaint; //paint used to draw a wide line along the wheel's circumference
    private Paint mMinorTickPaint; //paint used to draw the short lines for the wheel's tick marks
    private Paint mMajorTickPaint; //paint used to draw the long lines for the wheel's tick marks
    private Paint mMajorTextPaint; //paint used to draw the text above the long tick marks
    private ViewPropertyAnimator mAnimator; //used to animate the view rotation
    private AnimRunnable mAnimRunnable; //object used to run the animation in the view's thread
    private double mWeight; //double representing the weight to show on the scale

    public WheelView(final Context context) {
        super(context);
        init(context);
    }

    public WheelView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public WheelView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Initialize the paints
     * @param context the context with which to fetch resources
     */
    private void init(@NonNull final Context context) {
        mWheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mWheelPaint.setColor(ContextCompat.getColor(context, R.color.white));

        mWheelStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mWheelStrokePaint.setStyle(Paint.Style.STROKE);
        mWheelStrokePaint.setColor(ContextCompat.getColor(context, R.color.jagged_ice));
        mWheelStrokePaint.setStrokeWidth(getResources().getDimension(R.dimen.scale_wheel_stroke));

        mMinorTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMinorTickPaint.setStrokeCap(Paint.Cap.ROUND);
        mMinorTickPaint.setColor(ContextCompat.getColor(getContext(), R.color.dim_gray));
        mMinorTickPaint.setStrokeWidth(getResources().getDimension(R.dimen.scale_wheel_minor_tick));

        mMajorTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMajorTickPaint.setStrokeCap(Paint.Cap.ROUND);
        mMajorTickPaint.setColor(ContextCompat.getColor(getContext(), R.color.dim_gray));
        mMajorTickPaint.setStrokeWidth(getResources().getDimension(R.dimen.scale_wheel_major_tick));

        mMajorTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMajorTextPaint.setTypeface(TypefaceUtils.load(getResources().getAssets(), getResources().getString(R.string.gotham_rnd_book)));
        mMajorTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.boulder));
        mMajorTextPaint.setTextSize(getResources().getDimension(R.dimen.scale_wheel_text));
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int desiredWidth = getSuggestedMinimumWidth(); //Minimum width this view should use
        final int desiredHeight = getSuggestedMinimumHeight(); //Minimum height this view should use

        final int width = resolveSizeAndState(desiredWidth, widthMeasureSpec, View.MEASURED_SIZE_MASK);
        final int height = resolveSizeAndState(desiredHeight, heightMeasureSpec, View.MEASURED_SIZE_MASK);

        // The view is square and twice the larger resolved side, e.g. a 300×200 resolve gives
        // 600×600. The radius is half the height, so the wheel fills the square.
        int resolvedSize = (width > height ? width : height) * 2;
        setMeasuredDimension(resolvedSize, resolvedSize);
    }

    @Override
    public void draw(final Canvas canvas) {
        // The background is drawn first so the wheel, ticks and labels land on top of it.
        super.draw(canvas);

        // Order matters: the filled wheel must come first or it would cover the ticks and text.
        drawWheel(canvas);
        drawTickMarks(canvas);
        drawMajorText(canvas);
    }

    /**
     * Draw the wheel or the wide border around the circumference of the view
     * @param canvas the canvas to be drawn onto
     */
    private void drawWheel(@NonNull final Canvas canvas) {
        final float strokeWidth = getResources().getDimension(R.dimen.scale_wheel_stroke);

        canvas.drawCircle(getCenterX(), getCenterY(), getRadius(), mWheelPaint);
        // A stroke is centred on its path, so pulling the radius in by half the width keeps the
        // border inside the view bounds.
        canvas.drawCircle(getCenterX(), getCenterY(), getRadius() - strokeWidth / 2f, mWheelStrokePaint);
    }

    /**
     * Draw the wheels tick marks
     * @param canvas the canvas to be drawn onto
     */
    private void drawTickMarks(@NonNull final Canvas canvas) {
        final float MAX_WEIGHT = getMaxWeight();
        // This is 18° per mark on the metric scale (360/20) and about 8.18° on the imperial scale
        // (360/44).
        final double angle = Math.PI * 2 / MAX_WEIGHT;// the angle between each tick mark
        Double dAngle;
        for (int i=0; i<MAX_WEIGHT; i++) {
            // Subtracting π/2 puts index 0 at the top. Because canvas y grows downward, increasing
            // angles run clockwise.
            dAngle = i * angle - (Math.PI / 2);
            final Double endMajorX = getCenterX() + (Math.cos(dAngle) * getRadius() * MAJOR_TICK_END);
            final Double endMajorY = getCenterY() + (Math.sin(dAngle) * getRadius() * MAJOR_TICK_END);
            final Double startMajorX = getCenterX() + (Math.cos(dAngle) * getRadius() * MAJOR_TICK_START);
            final Double startMajorY = getCenterY() + (Math.sin(dAngle) * getRadius() * MAJOR_TICK_START);
            canvas.drawLine(startMajorX.floatValue(), startMajorY.floatValue(), endMajorX.floatValue(), endMajorY.floatValue(), mMajorTickPaint);
        }

        // There are ten minor marks per major mark, e.g. 200 marks 1.8° apart on the metric scale.
        // Every tenth one falls on a major mark and is drawn over its outer part.
        final double minorAngle = angle / 10; // the angle between each tick mark
        for (int i=0; i<MAX_WEIGHT * 10; i++) {
            dAngle = i * minorAngle - (Math.PI / 2);
            final Double endMinorX = getCenterX() + (Math.cos(dAngle) * getRadius() * MINOR_TICK_END);
            final Double endMinorY = getCenterY() + (Math.sin(dAngle) * getRadius() * MINOR_TICK_END);
            final Double startMinorX = getCenterX() + (Math.cos(dAngle) * getRadius() * MINOR_TICK_START);
            final Double startMinorY = getCenterY() + (Math.sin(dAngle) * getRadius() * MINOR_TICK_START);
            canvas.drawLine(startMinorX.floatValue(), startMinorY.floatValue(), endMinorX.floatValue(), endMinorY.floatValue(), mMinorTickPaint);
        }
    }

    /**
     * Draw the text representing the number above the major tick marks.
     * The text is drawn along the circumference of a circle having a radius less than that of
     * the wheel, meaning that each number will be drawn at an angle so that it aligns
     * with the mark.
     * @param canvas the canvas to be drawn onto
     */
    private void drawMajorText(@NonNull final Canvas canvas) {
        final float MAX_WEIGHT = getMaxWeight();
        final double angle = Math.PI * 2 / MAX_WEIGHT;// the angle between each set {tick mark and text value}
        Double dAngle;
        // Labels run 0 to MAX_WEIGHT - 1, since a label for MAX_WEIGHT would sit on top of 0.
        for (int i=0; i<MAX_WEIGHT; i++) {
            final String text = String.valueOf(i);
            final float textWidth = mMajorTextPaint.measureText(text);

            dAngle = (i * angle) - (Math.PI / 2);
            final float textAngle = dAngle.floatValue();
            // This works out to i × angle in degrees. For example, metric label 5 sits at 3
            // o'clock and is turned 90° so its baseline is tangent to the circle.
            final Double degrees = Math.toDegrees(textAngle + Math.PI / 2);

            final float cx = Double.valueOf(getCenterX() + (Math.cos(textAngle) * getRadius() * MAJOR_TEXT_CENTER)).floatValue();
            final float cy = Double.valueOf(getCenterY() + (Math.sin(textAngle) * getRadius() * MAJOR_TEXT_CENTER)).floatValue();

            // Saving and restoring makes each rotation pivot on its own label point, so rotations
            // never add up across labels.
            canvas.save();
            canvas.rotate(degrees.floatValue(), cx, cy);

            // The text is centred horizontally on the point, and cy is the baseline, so the glyphs
            // extend outward toward the ticks.
            canvas.drawText(text, cx - (textWidth / 2), cy, mMajorTextPaint);

            canvas.restore();
        }
    }

    /**
     * Figure out what the max weight for this scale is
     * @return the max weight that this scale can
     * measure in the user's preferred units
     */
    private float getMaxWeight() {
        return HBPreferences.INSTANCE.getPreferredUnit() == UnitOfMeasure.metric ? MAX_METRIC_WEIGHT : MAX_IMPERIAL_WEIGHT;
    }

    /**
     * @return the view's horizontal center measured in pixels
     */
    private float getCenterX() {
        // The integer division happens before the float conversion, so an odd width drops the half
        // pixel, e.g. 601 gives 300.
        return getWidth() / 2;
    }

    /**
     * @return the view's vertical center measured in pixels
     */
    private float getCenterY() {
        return getHeight() / 2;
    }

    /**
     * @return the radius measured in pixels of the wheel
     */
    private float getRadius() {
        return getCenterY();
    }

    /**
     * Stop any animation (rotating the wheel) that is currently running
     */
    private void stopRunningAnim() {
        // Dropping a posted but not yet run target stops an older weight from starting after a
        // newer one.
        if (mAnimRunnable != null) {
            removeCallbacks(mAnimRunnable);
            mAnimRunnable = null;
        }

        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    /**
     * Used to set the weight to be displayed by the scale
     * @param weight the weight to be displayed
     */
    public void setWeight(double weight) {
        // Repeating the same value does not restart the animation. mWeight starts at 0, so a first
        // call with 0 returns early, which matches the initial rotation of 0.
        if (mWeight == weight) {
            return;
        }

        mWeight = weight;

        stopRunningAnim();

        final float MAX_WEIGHT = getMaxWeight();
        double weightAngle;
        switch (HBPreferences.INSTANCE.getPreferredUnit()) {
            case imperial:
                // The negative angle turns the wheel counterclockwise, bringing higher numbers up
                // to the top.
                weightAngle = -(Math.PI * 2 / MAX_WEIGHT);// the angle between each set {tick mark and text value}
                // The weight divided by 1000 is treated as kilograms, and 2.2 converts that to
                // pounds, i.e. imperial marks.
                weightAngle *= 2.2f; // multiply by one kg worth of pounds
                break;
            default:
                weightAngle = -(Math.PI * 2 / MAX_WEIGHT);// the angle between each set {tick mark and text value}
                break;
        }

        // For example, 3500 gives 3.5 × -18° = -63° on the metric scale, and 3.5 × 2.2 × -8.18° ≈
        // -63° on the imperial scale, so both units rotate by the same amount.
        final Double degrees = Math.toDegrees(weight * (weightAngle / 1000));// the angle in degrees that the scale must rotate for us to be pointing at the correct index mark
        // The reference is kept so stopRunningAnim can unpost the runnable before it runs.
        post(mAnimRunnable = new AnimRunnable(degrees.floatValue()));
    }

    /**
     * Used to animate rotating the wheel
     */
    private class AnimRunnable implements Runnable {
        private final float mAngle;

        private AnimRunnable(float angle) {
            mAngle = angle;
        }

        @Override
        public void run() {
            // rotation() is an absolute target around the view centre, not an increment. The
            // animator is stored so a later weight can cancel it.
            mAnimator = animate().rotation(mAngle)
                    .setDuration(500L)
                    .setInterpolator(new LinearInterpolator());
            mAnimator.start();
        }
    }
}
