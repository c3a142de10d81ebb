/*
 * Draws one three-point stroke whose middle point moves vertically with a fraction between 0 and
 * 1, so the chevron turns over as the fraction changes. setFraction either sets the fraction at
 * once or runs a ValueAnimator that updates it and redraws each frame. onDraw rebuilds the path
 * from the fraction and the view's size every time, and onMeasure offers a square of 24 dp by
 * default.
 */
package com.renvomex.photoslideshow.CommonData.ImageCreator;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A white chevron that morphs between pointing down (fraction 0) and pointing up (fraction 1),
 * flat in between. Fed with the sliding panel's offset, it points up while the panel is collapsed
 * (offset 1, "pull up") and down when it is expanded (offset 0). It starts at 1.
 */
public class ExpandIconView extends View {

    private static final long ANIMATION_DURATION = 200;
    private static final int DEFAULT_SIZE_DP = 24;

    /**
     * The stroke width is set in onDraw, since it scales with the view's size.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float fraction = 1f;
    /**
     * Null while no animation runs; setFraction cancels a running one first, so two animators
     * never write the fraction together.
     */
    private ValueAnimator animator;

    public ExpandIconView(Context context) {
        this(context, null);
    }

    public ExpandIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    /** Clamped to 0..1. With animate the chevron turns over a short ValueAnimator, else at once. */
    public void setFraction(float fraction, boolean animate) {
        fraction = Math.max(0f, Math.min(1f, fraction));
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Compared with the current, possibly mid-animation value, so asking for the position the
        // chevron already has only redraws.
        if (!animate || fraction == this.fraction) {
            this.fraction = fraction;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(this.fraction, fraction);
        // The duration scales with the distance: 0 to 1 takes 200 ms and 1 to 0.75 takes 50 ms, so
        // partial turns run at the same speed.
        animator.setDuration((long) (ANIMATION_DURATION * Math.abs(fraction - this.fraction)));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ExpandIconView.this.fraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            // end() rather than cancel() jumps to the target fraction, so the chevron is left
            // where it was headed when the view is detached.
            animator.end();
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrap_content gets a usual icon size instead of all the room offered.
        int defaultSize = Math.round(DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        // resolveSize keeps an exact spec's size, takes the smaller value under an at-most spec
        // and the default when unspecified; for example, 24 dp at density 2 is 48 px.
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec), resolveSize(defaultSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Sized by the shorter side, so the chevron keeps its shape inside a view that is not
        // square.
        float size = Math.min(width, height);
        if (size <= 0) {
            return;
        }
        float centerX = getPaddingLeft() + width / 2;
        float centerY = getPaddingTop() + height / 2;
        // Example for size 48: the ends sit 16.8 px either side of the centre. At fraction 1 the
        // rise is 7.2, so the tip is 7.2 px above the centre and the ends are 7.2 px below it; at
        // 0.5 the rise is 0 and the line is flat.
        float halfWidth = size * 0.35f;
        // Positive puts the tip above the ends (pointing up), negative below (pointing down).
        float rise = size * 0.15f * (2 * fraction - 1);

        // A tenth of the size: 4.8 px at size 48.
        paint.setStrokeWidth(size / 10f);
        path.reset();
        path.moveTo(centerX - halfWidth, centerY + rise);
        path.lineTo(centerX, centerY - rise);
        path.lineTo(centerX + halfWidth, centerY + rise);
        canvas.drawPath(path, paint);
    }
}
