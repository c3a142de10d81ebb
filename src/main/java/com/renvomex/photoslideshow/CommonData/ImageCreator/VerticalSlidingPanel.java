/*
 * Lays out a main view and a bottom panel and moves the panel's top between the padding top
 * (expanded) and a point where only the drag view's height is left in view (collapsed).
 * slideOffset is the single position state: onLayout places the panel from it, drags update it
 * through the ViewDragHelper callbacks, and moveTo sets it directly. Touches are intercepted only
 * when they start on the drag view. A release hands the panel to ViewDragHelper to settle frame by
 * frame, and reaching an end flips expanded and notifies the listener.
 */
package com.renvomex.photoslideshow.CommonData.ImageCreator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.customview.widget.ViewDragHelper;

/**
 * Holds two children: the first is the main content, the second a panel docked at the bottom.
 * Collapsed, only the panel's drag view (see setDragView, which should sit at the top of the
 * panel) shows, below the main content; expanded, the panel covers the whole height. Children's
 * margins are ignored.
 *
 * A tap on the drag view, expandPane() and collapsePane() move the panel at once. Dragging the
 * drag view moves the panel with the finger, and on release it slides to the end it is flung
 * towards, or else the nearer one.
 *
 * The slide offset given to PanelSlideListener.onPanelSlide is 1 when collapsed and 0 when fully
 * expanded.
 */
public class VerticalSlidingPanel extends ViewGroup {

    /**
     * Drives the panel's drags and release settles; its callbacks are in DragCallback below.
     */
    private final ViewDragHelper dragHelper;
    /**
     * Used only to tell a tap from a drag when the panel takes the drag view's touches.
     */
    private final int touchSlop;
    private View dragView;
    private boolean enableDragViewTouchEvents;
    private PanelSlideListener panelSlideListener;

    /** 1 = collapsed, 0 = expanded. */
    private float slideOffset = 1f;
    /** Changes only when the panel settles at an end. */
    private boolean expanded;
    /**
     * False until the first layout; before that, moveTo only records the offset and onLayout
     * places the panel.
     */
    private boolean shown;
    /** True while the current touch did not start on the drag view. */
    private boolean unableToDrag;
    /**
     * Where the current gesture went down, in this view's coordinates, for the tap check in
     * onTouchEvent.
     */
    private float downX;
    private float downY;

    /** Steps a settle started on release, one step per frame. */
    private final Runnable settleStep = new Runnable() {
        @Override
        public void run() {
            // continueSettling(true) moves the panel one step and returns false once it has
            // arrived, which ends the loop.
            if (dragHelper.continueSettling(true)) {
                postOnAnimation(this);
            }
        }
    };

    public VerticalSlidingPanel(Context context) {
        this(context, null);
    }

    public VerticalSlidingPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalSlidingPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The panel's header: the part left showing when collapsed, and the handle to move it. */
    public void setDragView(View view) {
        dragView = view;
        if (view != null) {
            // This listener fires only when the drag view gets its touches, that is with
            // setEnableDragViewTouchEvents(true); otherwise onTouchEvent detects the tap.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePane();
                }
            });
        }
        // A new layout is needed because the collapsed height, and with it the main content's
        // height, is the drag view's measured height.
        requestLayout();
    }

    /**
     * With true, touches on the drag view still reach it and its children (e.g. buttons), and the
     * panel only takes over once the finger moves past the touch slop. With false (the default)
     * the panel takes every touch that starts on the drag view.
     */
    public void setEnableDragViewTouchEvents(boolean enable) {
        enableDragViewTouchEvents = enable;
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        panelSlideListener = listener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expandPane() {
        moveTo(0f);
    }

    public void collapsePane() {
        moveTo(1f);
    }

    /**
     * Decides by the last end the panel settled at, not by its current offset.
     */
    private void togglePane() {
        if (expanded) {
            collapsePane();
        } else {
            expandPane();
        }
    }

    private View getPanel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int collapsedHeight() {
        View panel = getPanel();
        // With no panel, a hidden panel or no drag view, no room is kept, so the main content gets
        // the full height.
        if (panel == null || panel.getVisibility() == GONE || dragView == null) {
            return 0;
        }
        return dragView.getMeasuredHeight();
    }

    /** How far the panel's top travels between expanded and collapsed. */
    private int slideRange() {
        // Example: a height of 1000 with no padding and a 100 px drag view gives a range of 900.
        return Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom() - collapsedHeight());
    }

    private int panelTop(float offset) {
        // Continuing that example, offset 1 puts the top at 900, leaving the drag view's 100 px in
        // view, and offset 0.5 puts it at 450.
        return getPaddingTop() + Math.round(offset * slideRange());
    }

    private void moveTo(float offset) {
        View panel = getPanel();
        if (panel == null) {
            return;
        }
        // A drag or settle in progress is stopped first so it cannot move the panel after the
        // jump.
        dragHelper.abort();
        if (offset != slideOffset) {
            slideOffset = offset;
            if (shown) {
                // offsetTopAndBottom shifts the laid-out panel by the difference without a new
                // layout pass; onLayout would put it in the same place from slideOffset.
                panel.offsetTopAndBottom(panelTop(offset) - panel.getTop());
                invalidate();
            }
            dispatchSlide(panel);
        }
        // Runs even when the offset did not change, but it only fires when expanded disagrees with
        // an end offset, so repeated calls at one end stay silent.
        updateSettledState(panel);
    }

    private void dispatchSlide(View panel) {
        if (panelSlideListener != null) {
            panelSlideListener.onPanelSlide(panel, slideOffset);
        }
    }

    private void updateSettledState(View panel) {
        // Only exact end offsets count; a panel held partway leaves expanded and the callbacks as
        // they were.
        if (slideOffset == 0f && !expanded) {
            expanded = true;
            if (panelSlideListener != null) {
                panelSlideListener.onPanelExpanded(panel);
            }
        } else if (slideOffset == 1f && expanded) {
            expanded = false;
            if (panelSlideListener != null) {
                panelSlideListener.onPanelCollapsed(panel);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The offered sizes are taken whatever the spec mode, so under an at-most spec
        // wrap_content fills the room like match_parent.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int childHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());

        // The panel first, since the main content leaves room for the drag view measured with it.
        View panel = getPanel();
        if (panel != null && panel.getVisibility() != GONE) {
            // The panel gets the whole inner height so that, when expanded, it covers the main
            // content.
            panel.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
        }
        View main = getChildCount() > 0 ? getChildAt(0) : null;
        if (main != null && main.getVisibility() != GONE) {
            // Example: 1000 px of inner height and a 100 px drag view give the main content 900
            // px, so it ends where the collapsed panel begins.
            main.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, childHeight - collapsedHeight()), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        View main = getChildCount() > 0 ? getChildAt(0) : null;
        if (main != null && main.getVisibility() != GONE) {
            main.layout(left, top, left + main.getMeasuredWidth(), top + main.getMeasuredHeight());
        }
        View panel = getPanel();
        if (panel != null && panel.getVisibility() != GONE) {
            // slideOffset follows every drag step, so this keeps a moving panel where it is.
            int panelTop = panelTop(slideOffset);
            // The panel keeps its full measured height, so when it is collapsed most of it lies
            // below this view's bounds.
            panel.layout(left, panelTop, left + panel.getMeasuredWidth(), panelTop + panel.getMeasuredHeight());
        }
        // Happens on the first layout that has a panel, even a hidden one.
        if (!shown && panel != null) {
            shown = true;
            if (panelSlideListener != null) {
                panelSlideListener.onPanelShown(panel);
            }
        }
    }

    private boolean isDragViewUnder(int x, int y) {
        if (dragView == null || !dragView.isShown()) {
            return false;
        }
        // The drag view may be nested inside the panel, so its own position is not relative to
        // this view; screen coordinates put both in one space.
        int[] viewLocation = new int[2];
        dragView.getLocationOnScreen(viewLocation);
        int[] parentLocation = new int[2];
        getLocationOnScreen(parentLocation);
        int screenX = parentLocation[0] + x;
        int screenY = parentLocation[1] + y;
        return screenX >= viewLocation[0] && screenX < viewLocation[0] + dragView.getWidth()
                && screenY >= viewLocation[1] && screenY < viewLocation[1] + dragView.getHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getPanel() == null || !isEnabled()) {
            return false;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Decided once per gesture, on DOWN; every later event of the gesture uses it.
            unableToDrag = !isDragViewUnder((int) ev.getX(), (int) ev.getY());
            downX = ev.getX();
            downY = ev.getY();
            if (!unableToDrag && !enableDragViewTouchEvents) {
                // onTouchEvent gets the whole gesture, starting with this DOWN.
                return true;
            }
        }
        // Touches that began elsewhere, and the end of any gesture, reset the helper so no drag
        // carries over.
        if (unableToDrag || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragHelper.cancel();
            return false;
        }
        // With drag view touch events enabled, this returns true only once the helper has captured
        // the panel after a move past its slop; until then the children keep the touches.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A gesture that began outside the drag view is refused here too, so it never moves the
        // panel.
        if (getPanel() == null || !isEnabled() || unableToDrag) {
            return false;
        }
        dragHelper.processTouchEvent(ev);
        // Without drag view touch events its click listener never fires, so a tap is found here.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && !enableDragViewTouchEvents
                && Math.abs(ev.getX() - downX) < touchSlop && Math.abs(ev.getY() - downY) < touchSlop) {
            togglePane();
        }
        // Returning true keeps the rest of the gesture coming here.
        return true;
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the panel can be picked up, and only in a gesture that began on the drag view.
            return child == getPanel() && !unableToDrag;
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE && getPanel() != null) {
                // IDLE comes when a drag or settle ends; the panel's final offset decides whether
                // expanded flips.
                updateSettledState(getPanel());
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            int range = slideRange();
            // A zero range, when there is no room or no layout yet, would divide by zero, so the
            // offset is left as it was.
            if (range > 0) {
                // Example: a top of 450 with a range of 900 and no padding gives 0.5.
                slideOffset = Math.max(0f, Math.min(1f, (float) (top - getPaddingTop()) / range));
                dispatchSlide(changedView);
            }
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // ViewDragHelper reports slow releases as 0, which settle at the nearer end.
            boolean expand = yvel < 0 || (yvel == 0 && slideOffset < 0.5f);
            // A negative velocity is an upward fling, so the panel expands; released with no
            // velocity at offset 0.3 it expands, and at 0.7 it collapses. settleCapturedViewAt
            // returns false when the panel is already there, so no step is posted.
            if (dragHelper.settleCapturedViewAt(releasedChild.getLeft(), panelTop(expand ? 0f : 1f))) {
                // A pending step is dropped first, so each settle has only one stepping loop.
                removeCallbacks(settleStep);
                postOnAnimation(settleStep);
            }
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A non-zero range lets ViewDragHelper treat vertical moves as drags when it checks
            // the slop.
            return slideRange();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Keeps the top between the expanded and collapsed positions, so a drag cannot pull
            // the panel past either end.
            return Math.max(getPaddingTop(), Math.min(top, panelTop(1f)));
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Returning the current left rules out any sideways movement.
            return child.getLeft();
        }
    }

    /**
     * Told about the panel's movement. onPanelSlide gets the offset (1 collapsed, 0 expanded) at
     * every step; onPanelExpanded and onPanelCollapsed come when it settles at an end;
     * onPanelShown comes once, at the first layout. This panel has no anchor point, so
     * onPanelAnchored is never called.
     */
    public static interface PanelSlideListener {

        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);

        void onPanelShown(View panel);
    }
}
