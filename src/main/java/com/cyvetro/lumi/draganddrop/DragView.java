/*
 * Holds two horizontal palettes of ActionView items, one for trick actions and one for LED
 * actions, of which showTrick and showLed make one visible at a time. defineView must run first:
 * it stores the fragment and both action lists and finds the scroll views and rows that
 * updateHeight, initActionView, showTrick, showLed and setScrollable use. initActionView fills the
 * rows once, one ActionView per action, tagging each by type and image name and sending its
 * touches to the fragment.
 */
package com.cyvetro.lumi.draganddrop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyvetro.lumi.R;
import com.cyvetro.lumi.data.StuntAction;
import com.cyvetro.lumi.fragment.ChoreographyFragment;

import java.util.List;

public class DragView extends RelativeLayout {

    /**
     * Tags are built as prefix + image name + DEFAULT_TAG, e.g. "TRICK_" + "spin" + "_DEFAULT"
     * gives "TRICK_spin_DEFAULT".
     */
    public static final String TRICK_TAG = "TRICK_";
    public static final String LED_TAG = "LED_";
    public static final String DEFAULT_TAG = "_DEFAULT";

    // Views
    private BottomScrollView svTrick;
    private BottomScrollView svLed;
    private LinearLayout layoutTrickActions;
    private LinearLayout layoutLedActions;

    private ChoreographyFragment fragment;
    private List<StuntAction> trickActionList;
    private List<StuntAction> ledActionList;

    /**
     * Guards initActionView so repeated calls do not add the items again.
     */
    private boolean isAddedDragView = false;

    private Context context;

    public DragView(Context context) {
        super(context);
        init(context);
    }

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DragView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        this.context = context;
    }

    public void defineView(ChoreographyFragment fragment, List<StuntAction> trickActionList, List<StuntAction> ledActionList) {
        this.fragment = fragment;
        this.trickActionList = trickActionList;
        this.ledActionList = ledActionList;

        svTrick = (BottomScrollView) findViewById(R.id.sv_trick);
        svLed = (BottomScrollView) findViewById(R.id.sv_led);

        layoutTrickActions = (LinearLayout) findViewById(R.id.layout_trick_actions);
        layoutLedActions = (LinearLayout) findViewById(R.id.layout_led_actions);
    }

    /**
     * Each row gets a third of canvasHeight, e.g. 900 gives 300; the casts need both rows to sit
     * in FrameLayout parents.
     */
    public void updateHeight(int canvasHeight) {

        FrameLayout.LayoutParams params_trick_board = (FrameLayout.LayoutParams) layoutTrickActions.getLayoutParams();
        params_trick_board.height = canvasHeight/3;
        layoutTrickActions.setLayoutParams(params_trick_board);

        FrameLayout.LayoutParams params_led_board = (FrameLayout.LayoutParams) layoutLedActions.getLayoutParams();
        params_led_board.height = canvasHeight/3;
        layoutLedActions.setLayoutParams(params_led_board);

    }
    public void initActionView(int canvasHeight) {

        // The flag is set before the loops, so later calls return at once even with new lists.
        if (!isAddedDragView) {
            isAddedDragView = true;

            int leftMargin = getResources().getDimensionPixelSize(R.dimen.action_scroll_view_item_left_margin);
            for (int i = 0; i < trickActionList.size(); i++) {

                // The first item in each row gets four times the normal left margin, so the row
                // starts further in than the gap between items.
                if (i == 0) {
                    addActionView(trickActionList.get(i), ChoreographyFragment.DRAGGING_VIEW.TRICK, i, leftMargin * 4,canvasHeight);
                } else {
                    addActionView(trickActionList.get(i), ChoreographyFragment.DRAGGING_VIEW.TRICK, i, leftMargin,canvasHeight);
                }
            }

            for (int i = 0; i < ledActionList.size(); i++) {
                if (i == 0) {
                    addActionView(ledActionList.get(i), ChoreographyFragment.DRAGGING_VIEW.LED, i, leftMargin * 4,canvasHeight);
                } else {
                    addActionView(ledActionList.get(i), ChoreographyFragment.DRAGGING_VIEW.LED, i, leftMargin,canvasHeight);
                }
            }
        }
    }

    private void addActionView(StuntAction action, ChoreographyFragment.DRAGGING_VIEW draggingType, int index, int leftMargin, final int canvasHeight) {
        final ActionView dragView = new ActionView(context);
        dragView.setPosition(index);
        dragView.setDraggingType(draggingType);
        // Every palette item starts at one repetition.
        dragView.setActionTimes(1);
        dragView.setStuntAction(action);

        String tag;
        if (draggingType == ChoreographyFragment.DRAGGING_VIEW.TRICK) {
            // Trick icons use the image name with a "_blue" suffix; LED icons use the plain name.
            dragView.setdResource(action.getButtonImage() + "_blue");
            layoutTrickActions.addView(dragView);
            layoutTrickActions.requestLayout();

            tag = TRICK_TAG + action.getButtonImage() + DEFAULT_TAG;
        } else {
            dragView.setdResource(action.getButtonImage());
            layoutLedActions.addView(dragView);
            layoutLedActions.requestLayout();

            tag = LED_TAG + action.getButtonImage() + DEFAULT_TAG;
        }

        dragView.setTag(tag);
        // Touches on the item go to the fragment, while the item's own arrow handle keeps its
        // separate listener.
        dragView.setOnTouchListener(fragment);

        // LinearLayout params match the row layouts the item was added to; they are set after
        // addView and replace the default params.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = leftMargin;
        dragView.setLayoutParams(params);
    }

    public void showTrick() {
        svTrick.setVisibility(View.VISIBLE);
        svLed.setVisibility(View.GONE);
    }

    public void showLed() {
        svTrick.setVisibility(View.GONE);
        svLed.setVisibility(View.VISIBLE);
    }

    /**
     * Applies the same setting to both scroll views, whichever one is shown.
     */
    public void setScrollable(boolean scrollable) {
        svTrick.setScrollingEnabled(scrollable);
        svLed.setScrollingEnabled(scrollable);
    }
}
