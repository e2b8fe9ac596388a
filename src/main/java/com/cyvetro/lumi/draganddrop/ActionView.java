/*
 * Shows one choreography action as an icon beside a bar whose width stands for the action's
 * length, and lets the user widen or narrow that bar by long-pressing and dragging the arrow
 * handle. Touches on the handle go through onTouch: a down starts a half-second timer, the second
 * tick calls touchesBegan, moves after the long press go to touchesMoved, and up or cancel stops
 * the timer and calls touchesEnded. Each accepted drag step changes the bar by actionWidth pixels
 * and counts actionTimes up or down. The delegate hears of press and release, must approve each
 * new width, and is told to refresh its stave after every step.
 */
package com.cyvetro.lumi.draganddrop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvetro.lumi.R;
import com.cyvetro.lumi.data.DataManager;
import com.cyvetro.lumi.data.StuntAction;
import com.cyvetro.lumi.fragment.ChoreographyFragment;

import java.util.Timer;
import java.util.TimerTask;

public class ActionView extends RelativeLayout implements View.OnTouchListener {

    /**
     * RELEASED is set by init and touchesEnded, READY by touchesBegan, and DRAGGING by every call
     * to touchesMoved.
     */
    public enum ActionViewState {
        READY,
        DRAGGING,
        RELEASED
    }

    /**
     * isAllowScale is the only gate besides the minimum width that can stop a resize step;
     * updateStave is called only after a step succeeds.
     */
    public interface ActionViewDelegate {
        void actionViewPressed(ActionView p);
        void actionViewReleased(ActionView p);
        boolean isAllowScale(ActionView p, int newWidth);
        void updateStave();
    }

    /**
     * Pixels per second of action time, read once in init and multiplied by the summed duration in
     * setStuntAction.
     */
    private int bufferWidth;

    /* Views */
    private ImageView imgBar, imgIcon, imgArrow;
    private RelativeLayout layoutBar, layoutArrow;
    private TextView tvLog;

    /* Tracking */
    protected MotionEvent touchToTrack;
    /**
     * The current ActionViewState.
     */
    protected ActionViewState buttonState;
    protected ActionViewDelegate delegate;
    /**
     * Pointer id recorded by touchesBegan, so touchesEnded releases only for the same finger; it
     * is set to -1 after release.
     */
    protected int id;

    /**
     * Set by the first timer tick, so further downs are ignored until releaseTimer clears it.
     */
    private boolean isStartedLongClickTimer = false;
    /**
     * True after the second tick; until then moves are dropped by onTouch.
     */
    private boolean isLongClicked = false;
    private Timer longClickTimer;
    /**
     * Timer ticks seen in the current press; reset to 0 by releaseTimer.
     */
    private int longClickCount = 0;
    private final int DELAY_HALF_SECOND = 500;

    // Position in the display
    private int index;

    // Scale
    private int touchPoint;
    /**
     * Bar width cached from the layout params; the base from which the next drag step adds or
     * removes actionWidth.
     */
    private int currentViewWidth;
    /**
     * Pixel length of one repetition of the action, set in setStuntAction; 0 when the action has
     * no sequences.
     */
    private int actionWidth;
    /**
     * How many repetitions the bar shows; starts at 1 and moves by one per drag step.
     */
    private int actionTimes = 1;
    /**
     * Makes touchesMoved capture touchPoint on the first move of each drag; touchesEnded clears
     * it.
     */
    private boolean isSetTouchPoint = false;

    // Data
    private StuntAction stuntAction;
    private Context context;

    // Dragging
    private ChoreographyFragment.DRAGGING_VIEW draggingView = ChoreographyFragment.DRAGGING_VIEW.TRICK;

    public ActionView(Context context) {
        super(context);
        init(context);
    }

    public ActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ActionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Only the arrow handle gets this view's touch listener, so drags elsewhere on the view are
     * left to whatever listener is set on the view itself.
     */
    public void init(Context context) {
        this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.action_view, this, true);

        imgBar = (ImageView) findViewById(R.id.img_bar);
        imgIcon = (ImageView) findViewById(R.id.img_icon);
        imgArrow = (ImageView) findViewById(R.id.img_arrow);
        layoutBar = (RelativeLayout) findViewById(R.id.layout_bar);
        layoutArrow = (RelativeLayout) findViewById(R.id.layout_arrow);
        tvLog = (TextView) findViewById(R.id.tv_log);

        delegate = null;
        touchToTrack = null;
        buttonState = ActionViewState.RELEASED;

        bufferWidth = DataManager.getInstance().getOneSecondWidth();

        LayoutParams params = (LayoutParams) imgBar.getLayoutParams();
        // The bar starts at the minimum width, the same bound updateBarWidth and touchesMoved
        // enforce.
        params.width = DataManager.getInstance().getMinBarWidth();
        imgBar.setLayoutParams(params);

        layoutArrow.setOnTouchListener(this);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning true for every event consumes the down, which keeps the rest of the gesture
        // coming to the handle.
        if (view.getId() == R.id.layout_arrow) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    // ACTION DOWN ACTION POINTER DOWN
                    touchStarted(event);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL:
                    // ACTION UP ACTION POINTER UP ACTION CANCEL
                    releaseTimer();
                    touchesEnded(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // ACTION_MOVE (Assume the event not null)
                    if (this.isLongClicked) {
                        touchesMoved(event);
                    }
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    public void setPosition(int position) {
        this.index = position;
    }

    public int getPosition() {
        return this.index;
    }

    public void setStuntAction(StuntAction stuntAction) {
        this.stuntAction = stuntAction;

        int duration = 0;

        // A null action, null list or empty list leaves duration at 0, so actionWidth becomes 0.
        if (stuntAction == null || stuntAction.getSequenceList() == null || stuntAction.getSequenceList().size() <= 0) {
            // Do nothing
        } else {
            for (int i = 0; i < stuntAction.getSequenceList().size(); i++) {
                StuntAction.Sequence sequence = stuntAction.getSequenceList().get(i);

                // Each sequence adds its duration plus its cooldown; e.g. sequences (2, 1) and (1,
                // 0) give 4, and with a bufferWidth of 50 actionWidth is 200.
                duration = (int) ((int) (duration + sequence.getActionDuration()) + sequence.getActionColdDown());
            }
        }

        this.actionWidth = bufferWidth * duration;
        // Refreshes the debug text so it shows the new actionWidth.
        displayLog();
    }

    public StuntAction getStuntAction() {
        return this.stuntAction;
    }

    public void setActionTimes(int times) {
        this.actionTimes = times;
    }

    public int getActionTimes() {
        return this.actionTimes;
    }

    public void setDraggingType(ChoreographyFragment.DRAGGING_VIEW draggingView) {
        this.draggingView = draggingView;
    }

    public ChoreographyFragment.DRAGGING_VIEW getDraggingType() {
        return draggingView;
    }

    public void setdResource(String resourceName) {
        // getIdentifier returns 0 for an unknown name, and getDrawable then throws
        // Resources.NotFoundException.
        int resID = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
        Drawable drawable = context.getResources().getDrawable(resID);
        imgIcon.setImageDrawable(drawable);
    }

    public void showBar(boolean isUnPullable) {
        layoutBar.setVisibility(VISIBLE);

        // An unpullable bar hides the handle, so it cannot be resized, and gets the blue
        // background.
        if (isUnPullable) {
            layoutArrow.setVisibility(GONE);
            imgBar.setBackground(getResources().getDrawable(R.drawable.round_corner_choreography_blue_bar));
        } else {
            layoutArrow.setVisibility(VISIBLE);
            imgBar.setBackground(getResources().getDrawable(R.drawable.round_corner_choreography_bar));
        }

        // postInvalidate may be called from any thread; it schedules a redraw.
        postInvalidate();
    }

    /**
     * Unlike updateBarWidth this sets any width without the minimum check; the new params keep
     * only the old height, dropping any rules or margins.
     */
    public void initBarWidth(int width) {
        RelativeLayout.LayoutParams params_current = (RelativeLayout.LayoutParams) imgBar.getLayoutParams();
        RelativeLayout.LayoutParams parms_new = new RelativeLayout.LayoutParams(width, params_current.height);
        imgBar.setLayoutParams(parms_new);
    }

    public void updateBarWidth(int width) {
        // Widths below the minimum are ignored and the bar keeps its old size.
        if (width >= DataManager.getInstance().getMinBarWidth()) {
            RelativeLayout.LayoutParams params_current = (RelativeLayout.LayoutParams) imgBar.getLayoutParams();
            RelativeLayout.LayoutParams parms_new = new RelativeLayout.LayoutParams(width, params_current.height);
            imgBar.setLayoutParams(parms_new);
        }
    }

    public void updateBarSize(int currentWidth) {
        // Both the bar container and the bar become a square of twice currentWidth, e.g. 40 gives
        // 80 by 80.
        LayoutParams parms_new_bar_layout = new LayoutParams(currentWidth * 2, currentWidth * 2);
        layoutBar.setLayoutParams(parms_new_bar_layout);

        LayoutParams parms_new_bar = new LayoutParams(currentWidth * 2, currentWidth * 2);
        imgBar.setLayoutParams(parms_new_bar);

        LayoutParams params_current_Icon = (LayoutParams) imgIcon.getLayoutParams();
        // The icon doubles from its current size, so each call doubles it again.
        LayoutParams parms_new_icon = new LayoutParams(params_current_Icon.width * 2, params_current_Icon.height * 2);
        imgIcon.setLayoutParams(parms_new_icon);
    }

    /**
     * Reports the width last set in the bar's layout params, not a measured width.
     */
    public int getViewWidth() {
        RelativeLayout.LayoutParams params_current_bar = (RelativeLayout.LayoutParams) imgBar.getLayoutParams();
        return params_current_bar.width;
    }

    public void setActionViewDelegate(ActionViewDelegate dele) {
        delegate = dele;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Starts a repeating timer that first fires at once and then every 500 ms; each tick is handled
     * on the UI thread. The second tick, at about 500 ms, marks the long press. Later presses are
     * ignored while a timer is pending.
     */
    private void touchStarted(final MotionEvent event) {
        if (!isStartedLongClickTimer) {
            if (longClickTimer == null) {
                // The event is recycled once dispatched, so the press is kept as a copy.
                final MotionEvent pressed = MotionEvent.obtain(event);
                longClickTimer = new Timer();
                final Timer timer = longClickTimer;
                if (longClickTimer != null) {
                    longClickTimer.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    // A tick still queued when the touch was released counts
                                    // for nothing.
                                    if (longClickTimer != timer) {
                                        return;
                                    }
                                    isStartedLongClickTimer = true;

                                    longClickCount++;
                                    if (longClickCount >= 2) {
                                        isLongClicked = true;

                                        if (longClickTimer != null) {
                                            longClickTimer.cancel();
                                        }
                                        longClickTimer = null;
                                        // This runs on the UI thread with the copy of the press.
                                        touchesBegan(pressed);
                                    }
                                }
                            });
                        }
                    }, 0, DELAY_HALF_SECOND);
                }
            }
        }
    }

    /**
     * Accepted only when this view is not INVISIBLE, no other touch is tracked, and the event
     * point, given in the arrow handle's coordinates, lies inside this view's visible rect. The
     * event and pointer id are recorded so touchesEnded can match them.
     */
    public boolean touchesBegan(MotionEvent event) {
        // Visibility
        if (this.getVisibility() == View.INVISIBLE) {
            return false;
        }

        if (touchToTrack != null) {
            return false;
        }

        Rect r = new Rect();
        this.getLocalVisibleRect(r);

        // The event coordinates are relative to the handle, so adding the handle's left and top
        // moves them into this view's coordinates before checking the visible rect.
        if (r.contains(layoutArrow.getLeft() + (int) event.getX(event.getActionIndex()), layoutArrow.getTop() + (int) event.getY(event.getActionIndex()))) {
            buttonState = ActionViewState.READY;
            // This is the copy made in touchStarted, not the dispatched event.
            touchToTrack = event;
            id = event.getPointerId(event.getActionIndex());

            if (delegate != null) {
                delegate.actionViewPressed(this);
            }
            // Caches the bar width as the base for the first drag step.
            retriveLatestViewWidth();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Steps are measured against touchPoint in handle coordinates minus the handle width. E.g.
     * handle width 40, actionWidth 100, bar 200: a first move at x=60 sets touchPoint 20; x=100
     * gives scaleValue 60, above 50, so the bar grows to 300, touchPoint becomes 60 and
     * actionTimes goes to 2. Shrinking needs scaleValue below -100, i.e. x below -60, and gives
     * 200.
     */
    public boolean touchesMoved(MotionEvent event) {
        buttonState = ActionViewState.DRAGGING;

        if (!isSetTouchPoint) {
            isSetTouchPoint = true;
            touchPoint = (int) event.getX() - layoutArrow.getWidth();
        }

        int scaleValue = (int) event.getX() - layoutArrow.getWidth();

        if (scaleValue - touchPoint > 0) {
            // Add action
            if (scaleValue > this.actionWidth / 2) {
                RelativeLayout.LayoutParams params_current = (RelativeLayout.LayoutParams) imgBar.getLayoutParams();

                int height = params_current.height;
                // The new width must exceed the minimum and be approved by the delegate, or the
                // bar and actionTimes stay unchanged.
                int width = currentViewWidth + actionWidth;

                // Greater than min view width
                if (width > DataManager.getInstance().getMinBarWidth()) {
                    // Check distance
                    if (delegate != null && delegate.isAllowScale(this, width)) {
                        displayLog();
                        Log.d("", String.format("SCALE_UP currentViewWidth:%d actionWidth:%d", currentViewWidth, actionWidth));

                        RelativeLayout.LayoutParams parms_new = new RelativeLayout.LayoutParams(width, height);
                        imgBar.setLayoutParams(parms_new);

                        retriveLatestViewWidth();
                        // Moving touchPoint to the current point makes the next step count from
                        // here, so one drag can add several repetitions.
                        touchPoint = scaleValue;

                        actionTimes++;
                        Log.d("", "ACTION TIMES: " + actionTimes);

                        // delegate was checked for null in the condition above.
                        delegate.updateStave();
                    }
                }
            }
        } else if (scaleValue - touchPoint < 0) {
            // Remove action
            if (scaleValue < -this.actionWidth) {
                RelativeLayout.LayoutParams params_current = (RelativeLayout.LayoutParams) imgBar.getLayoutParams();

                int height = params_current.height;
                // A width equal to the minimum is rejected, because the check is strictly greater.
                int width = currentViewWidth - actionWidth;

                // Greater than min view width
                if (width > DataManager.getInstance().getMinBarWidth()) {
                    // Check distance
                    if (delegate != null && delegate.isAllowScale(this, width)) {
                        displayLog();
                        Log.d("", String.format("SCALE_DOWN currentViewWidth:%d actionWidth:%d", currentViewWidth, actionWidth));

                        RelativeLayout.LayoutParams parms_new = new RelativeLayout.LayoutParams(width, height);
                        imgBar.setLayoutParams(parms_new);

                        retriveLatestViewWidth();
                        touchPoint = scaleValue;

                        actionTimes--;
                        Log.d("", "ACTION TIMES: " + actionTimes);

                        delegate.updateStave();
                    }
                }
            }
        }

        return true;
    }

    /**
     * Releases only if a touch is tracked and the event's pointer id is the one recorded in
     * touchesBegan. Otherwise state stays DRAGGING or READY.
     */
    public boolean touchesEnded(MotionEvent event) {
        // Visibility
        if (this.getVisibility() == View.INVISIBLE) {
            return false;
        }
        // A lift of a different pointer, or any lift with nothing tracked, returns false and
        // leaves the state as it was.
        if (touchToTrack != null && id == event.getPointerId(event.getActionIndex())) {
            buttonState = ActionViewState.RELEASED;
            touchToTrack = null;
            id = -1;

            if (delegate != null) {
                delegate.actionViewReleased(this);
            }

            // Cleared so the next drag captures a fresh touchPoint.
            isSetTouchPoint = false;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Keeps currentViewWidth in step with the layout params after each change.
     */
    private void retriveLatestViewWidth() {
        LayoutParams params_bar = (LayoutParams) imgBar.getLayoutParams();
        currentViewWidth = params_bar.width;
    }

    private void displayLog() {
        // Debug text: cvw is currentViewWidth, at is actionTimes, aw is actionWidth.
        tvLog.setText(String.format("cvw: %d at: %d\naw: %d", currentViewWidth, actionTimes, actionWidth));
    }

    /**
     * Nulling longClickTimer also makes any tick the old timer already posted fail its identity
     * check and return.
     */
    private void releaseTimer() {
        isLongClicked = false;
        isStartedLongClickTimer = false;
        longClickCount = 0;
        if (longClickTimer != null) {
            longClickTimer.cancel();
        }
        longClickTimer = null;
    }
}
