package com.cyvetro.lumi.draganddrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.cyvetro.lumi.R;
import com.cyvetro.lumi.data.DataManager;
import com.cyvetro.lumi.utils.AutoScaleScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ActionScrollView extends AutoScaleScrollView {
    /**
     * One second of empty timeline sits before the song starts and after it ends.
     */
    public static final int SECOND_BUFFER = 1;
    public static final int START_TIMER_DELAY = 5000;
    private boolean scrollable = true;
    private Paint paintStraightLine;
    private boolean isShowRuler = false;
    private Paint paintText;
    private boolean isResized = false;

    private static final int RULER_WIDTH = 6;
    private static final int RULER_SHORT_TOP = 90;
    private static final int RULER_LONG_TOP = 60;
    private static final int RULER_BOTTOM = 120;
    private static final int HIGHLIGHT_TOP = 30;
    private static final int HIGHLIGHT_BOTTOM = 150;
    /**
     * Timer period in ms. A 100 ms period gives 10 scrubber steps per second.
     */
    private static final int PLAY_PEROID_UNIT = 100;
    private static final int PLAY_MOVE_UNIT = 10;

    private Paint paintRuler;
    private List<Rect> rulerList;
    private float screenWidth;
    private List<Rect> textList;
    private List<int[]> secondList;

    // Source and destination rects for drawing the timeline highlight bitmap
    private Rect rectHighlightSrc;
    private Rect rectHighlightDst;
    private int mHighlightSource;
    private int bmpHighlightWidth, bmpHighlightHeight;
    private Bitmap bmpHighlight;

    private Bitmap bmpScrubber;
    private int mScrubberSource;
    private int bmpScrubberWidth, bmpScrubberHeight;

    private int oneSecondWidth;
    private int scrubberX;
    private Timer playSongTimer;
    private PlaySongTimerTask playSongTimerTask;

    private int layoutHeight;
    private int densityDpi;

    private int scrubberEndPosition;
    private Rect rectStraightLine;
    private int scrubberLeft;


    public ActionScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;

        // Each bitmap's size comes from a separate bounds-only decode. inJustDecodeBounds fills
        // outWidth and outHeight but returns no bitmap.
        mHighlightSource = getResources().getIdentifier("ui_choreo_timeline", "drawable", getContext().getPackageName());
        bmpHighlight = BitmapFactory.decodeResource(getResources(), mHighlightSource);
        mScrubberSource = getResources().getIdentifier("ui_choreo_scrubber", "drawable", getContext().getPackageName());
        bmpScrubber = BitmapFactory.decodeResource(getResources(), mScrubberSource);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.ui_choreo_timeline, options);
        bmpHighlightWidth = options.outWidth;
        bmpHighlightHeight = options.outHeight;
        BitmapFactory.decodeResource(getResources(), R.drawable.ui_choreo_scrubber, options);
        bmpScrubberWidth = options.outWidth;
        bmpScrubberHeight = options.outHeight;

        DisplayMetrics dm2 = context.getResources().getDisplayMetrics();
        densityDpi = dm2.densityDpi;
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollable = enabled;
    }

    public boolean isScrollable() {
        return scrollable;
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());

        // Calls refreshLayout once, on the first measure after a listener is set.
        if (!isResized && actionScrollViewListener != null) {
            isResized = true;
            actionScrollViewListener.refreshLayout(getMeasuredHeight());
        }
    }

    /**
     * The empty body means the superclass's size-change handling never runs.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        canvas.save();
        // Nothing is drawn until initRuler has set up the paints and rects used below.
        if (isShowRuler) {
            if (rulerList != null) {
                for (Rect rectRuler : rulerList) {
                    canvas.drawRect(rectRuler, paintRuler);
                }
            }

            if (secondList != null) {
                for (int i = 0; i < secondList.size(); i++) {
                    // The k-th long tick is labelled (k+1)*5 seconds. The first long tick is slot
                    // 6, which is second 5 once the one-second buffer is counted.
                    String text = (i + 1) * 5 + "s";
                    canvas.drawText(text, secondList.get(i)[0] * oneSecondWidth - textList.get(i).width() / 2, paintText.getTextSize(), paintText);
                }
            }

            canvas.drawBitmap(bmpHighlight, rectHighlightSrc, rectHighlightDst, null);

            // On TV density only the scrubber bitmap moves 12 px right. The straight line does not
            // move.
            if (densityDpi == DisplayMetrics.DENSITY_TV) {
                canvas.drawBitmap(bmpScrubber, scrubberX + 12, 0, null);
            } else {
                canvas.drawBitmap(bmpScrubber, scrubberX, 0, null);
            }

            canvas.drawRect(rectStraightLine, paintStraightLine);

        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean isDispatch = false;
        switch (ev.getAction()) {
            // Returning false for ACTION_DOWN while scrolling is disabled means no further events
            // of that gesture reach this view.
            case MotionEvent.ACTION_DOWN:
                if (scrollable)
                    isDispatch = super.onTouchEvent(ev);
                break;
            default:
                isDispatch = super.onTouchEvent(ev);
        }
        return isDispatch;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When scrolling is disabled this view never intercepts, so child views get every touch.
        if (!scrollable)
            return false;

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * duration is in seconds and top is the bottom edge of the straight line. rectStraightLine is
     * created here, so stopTimer and the timer task need this call first.
     */
    public void initRuler(int duration, int top) {
        isShowRuler = true;

        paintRuler = new Paint();
        paintRuler.setColor(Color.WHITE);

        paintText = new Paint();
        paintText.setColor(Color.WHITE);
        paintText.setTextSize(getResources().getDimensionPixelSize(R.dimen.drone_selection_text_size));

        paintStraightLine = new Paint();
        paintStraightLine.setColor(getResources().getColor(R.color.ruler_straight_line));

        final int top1 = top;
        layoutHeight = top1;
        oneSecondWidth = DataManager.getInstance().getOneSecondWidth();

        rulerList = new ArrayList<Rect>();
        textList = new ArrayList<Rect>();
        secondList = new ArrayList<int[]>();
        // One slot per second plus one buffer second at each end. Slot 0 keeps an empty Rect, so
        // no tick is drawn there.
        for (int i = 0; i < duration + SECOND_BUFFER * 2; i++) {
            Rect rect = new Rect();
            // Slots 6, 11, 16… get long ticks. These are seconds 5, 10, 15 after the one-second
            // offset.
            if (i >= 5 && i % 5 == 1) {
                rect.set(i * oneSecondWidth, RULER_LONG_TOP, i * oneSecondWidth + RULER_WIDTH, RULER_BOTTOM);
            } else if (i >= 1) {
                rect.set(i * oneSecondWidth, RULER_SHORT_TOP, i * oneSecondWidth + RULER_WIDTH, RULER_BOTTOM);
            }
            rulerList.add(rect);

            if (i >= 5 && i % 5 == 1) {
                int[] second = new int[2];
                second[0] = i;
                second[1] = 0;
                secondList.add(second);

                Rect textRect = new Rect();
                // The label onDraw draws at this tick, e.g. "5s" at slot 6.
                String text = String.valueOf(i - SECOND_BUFFER) + "s";
                paintText.getTextBounds(text, 0, text.length(), textRect);
                textList.add(textRect);
            }
        }

        rectHighlightSrc = new Rect();
        rectHighlightSrc.set(0, 0, bmpHighlightWidth, bmpHighlightHeight);

        rectHighlightDst = new Rect();
        // The highlight stretches over the whole timeline, buffers included. With 30 s and 100 px
        // per second it is 3200 px wide.
        rectHighlightDst.set(0, HIGHLIGHT_TOP, (duration + SECOND_BUFFER * 2) * oneSecondWidth, HIGHLIGHT_BOTTOM);

        // Centres the scrubber on the song start. With 100 px per second and a 40 px scrubber,
        // scrubberLeft is 80.
        scrubberLeft = oneSecondWidth * SECOND_BUFFER - bmpScrubberWidth / 2;
        scrubberX = scrubberLeft;

        // Centred on the end of the song. With 30 s, 100 px and a 40 px scrubber this is 3080.
        scrubberEndPosition = (duration + SECOND_BUFFER) * oneSecondWidth - bmpScrubberWidth / 2;

        rectStraightLine = new Rect();
        rectStraightLine.set(scrubberLeft + bmpScrubberWidth / 2, bmpScrubberHeight / 2, scrubberLeft + bmpScrubberWidth / 2 + RULER_WIDTH, layoutHeight);

        postInvalidate();
    }

    private float getDocumentWidth() {
        // Scales the scroll range to screen pixels. A range of 3000, an extent of 1000 and a 1080
        // px screen give 3240.
        return (float) this.computeHorizontalScrollRange() * this.screenWidth / (float) this.computeHorizontalScrollExtent();
    }

    public float getDistance() {
        // The scroll offset expressed as a fraction of that scaled width.
        float distance = getDocumentWidth() * (float) this.computeHorizontalScrollOffset() / (float) this.computeHorizontalScrollRange();
        return distance;
    }

    public int getOuterSpace() {
        return SECOND_BUFFER * oneSecondWidth + RULER_WIDTH;
    }

    /**
     * Runs on the Timer thread, which is why postInvalidate is used. Listener callbacks also
     * arrive on that thread. The scrubber and the timers are shared with the UI thread, so both
     * take the view's lock.
     */
    public class PlaySongTimerTask extends TimerTask {
        @Override
        public void run() {
            synchronized (ActionScrollView.this) {
                // A tick of a timer already replaced or stopped does nothing.
                if (this != playSongTimerTask)
                    return;
                // At the end the scrubber stays in place. finishSong is called before the timer is
                // cancelled.
                if (scrubberX >= scrubberEndPosition) {
                    if (actionScrollViewListener != null)
                        actionScrollViewListener.finishSong();
                    pauseTimer();
                    return;
                }
                // The integer step is truncated. 100 px per second gives 10 px per tick, and below 10
                // px per second the scrubber never moves.
                scrubberX += (int) (oneSecondWidth / ((float) (1000 / PLAY_PEROID_UNIT))); // frame rate is 10
                rectStraightLine.set(scrubberX + bmpScrubberWidth / 2, bmpScrubberHeight / 2, scrubberX + bmpScrubberWidth / 2 + RULER_WIDTH, layoutHeight);
                ActionScrollView.this.postInvalidate();
                if (actionScrollViewListener != null) {
                    actionScrollViewListener.performActionByPosition(scrubberX);
                }
            }
        }
    }

    public synchronized void startTimer() {
        // Cancels any running timer first so two tasks never advance the scrubber together.
        // Playback resumes from the current scrubberX.
        pauseTimer();
        playSongTimer = new Timer();
        playSongTimerTask = new PlaySongTimerTask();
        // The first step comes after 5 s, then one every 100 ms at a fixed rate. Late ticks run
        // back to back to catch up.
        playSongTimer.scheduleAtFixedRate(playSongTimerTask, START_TIMER_DELAY, PLAY_PEROID_UNIT);
    }

    /**
     * Keeps scrubberX, unlike stopTimer. A cancelled Timer can't be rescheduled, so startTimer
     * builds a new one.
     */
    public synchronized void pauseTimer() {
        if (playSongTimer != null) {
            playSongTimer.cancel();
            playSongTimer.purge();
            playSongTimer = null;
        }
        if (playSongTimerTask != null) {
            playSongTimerTask.cancel();
            playSongTimerTask = null;
        }

        postInvalidate();
    }

    public synchronized void stopTimer() {
        if (playSongTimer != null) {
            playSongTimer.cancel();
            playSongTimer.purge();
            playSongTimer = null;
        }
        if (playSongTimerTask != null) {
            playSongTimerTask.cancel();
            playSongTimerTask = null;
        }

        // Sends the scrubber and its line back to the song start.
        scrubberX = scrubberLeft;
        rectStraightLine.set(scrubberLeft + bmpScrubberWidth / 2, bmpScrubberHeight / 2, scrubberLeft + bmpScrubberWidth / 2 + RULER_WIDTH, layoutHeight);
        postInvalidate();
    }

    private ActionScrollViewListener actionScrollViewListener;

    public interface ActionScrollViewListener {
        void performActionByPosition(int position);

        void refreshLayout(int top);

        void finishSong();
    }

    public void setActionScrollViewListener(ActionScrollViewListener listener) {
        actionScrollViewListener = listener;
    }
}
