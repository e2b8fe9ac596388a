/*
 * Holds two timeline lanes, one for tricks and one for LED effects, where dragged ActionViews are
 * dropped, moved and removed, and plays them back as a scrubber position advances. Each lane keeps
 * its placed views as children of a drop layout ordered by start margin, plus a list of position
 * records (left edge, right edge, tag and sequence number, all stored as strings) used for overlap
 * checks and lookups. defineView must run first to bind the child views and create those lists;
 * calculateDropArea then caches the screen bounds that isEnteredDropView tests during a drag. Each
 * add or remove saves both lanes through StaveManager and rebases the playback cursors that
 * performActionByPosition advances; initTrickView and initLedView rebuild the lanes from the saved
 * strings.
 */
package com.cyvetro.lumi.draganddrop;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvetro.lumi.R;
import com.cyvetro.lumi.data.DataManager;
import com.cyvetro.lumi.data.StuntAction;
import com.cyvetro.lumi.fragment.ChoreographyFragment;
import com.cyvetro.lumi.fragment.ChoreographyFragment.DRAGGING_VIEW;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Expects its own children to include the lane layouts, boards and lines whose ids defineView
 * looks up, so it only works once inflated from that layout.
 */
public class DropView extends RelativeLayout {

	/**
	 * Must be an Activity for dragStarted, which casts it to post its animation steps to the UI
	 * thread.
	 */
	private Context context;
	/**
	 * The drop layouts hold the placed ActionViews; the effect layouts hold at most one temporary
	 * copy each while that action plays.
	 */
	private RelativeLayout layoutDropTrick, layoutDropLed, layoutTrickEffect, layoutLedEffect;
	private ImageView imgDropTrick, imgDropLed;
	private View viewTrickLine, viewLedLine;
	/**
	 * Last scrubber position passed to performActionByPosition; the playback cursors are rebased
	 * against it after each edit.
	 */
	private int scrubberX;
	private List<StuntAction> trickActionList, ledActionList;
	private ChoreographyFragment fragment;
	/**
	 * Screen Y bounds of the two drop layouts, cached by calculateDropArea and read by
	 * isEnteredDropView.
	 */
	private int trickLayoutUp, trickLayoutDown, ledLayoutUp, ledLayoutDown;
	/**
	 * Only one timer runs at a time; it is null whenever no board animation is in progress.
	 */
	private Timer timerDropView;

	/**
	 * scale_y is shared by both boards and both animation directions, so a shrink continues from
	 * wherever the last grow stopped.
	 */
	private float scale_x, scale_y;
	/**
	 * Screen position of the item being dragged, filled by isEnteredDropView and zeroed by
	 * dragEnded.
	 */
	private int[] dragLocation = { 0, 0 };
	/**
	 * One record per placed view, in insertion order rather than position order; values are parsed
	 * back with Integer.valueOf on each lookup.
	 */
	private List<HashMap<String, String>> listTrickPosition, listLedPosition;
	private final String KEY_LEFT = "KEY_LEFT";
	private final String KEY_RIGHT = "KEY_RIGHT";
	private final String KEY_TAG = "KEY_TAG";
	private final String KEY_NUM = "KEY_NUM";

	/**
	 * Index of the next child to play in each drop layout; valid only while children stay sorted
	 * by start margin.
	 */
	private int currentTrickIndex = 0;
	private int currentLedIndex = 0;
	private boolean isPlayingTrick = false;
	private boolean isPlayingLed = false;
	/**
	 * Half-width in pixels of the window around the scrubber in which an action counts as reached.
	 */
	private final int PLAY_EFFECT_RANGE = 5;

	public DropView(Context context) {
		super(context);
		init(context);
	}

	public DropView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DropView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public void init(Context context) {
		this.context = context;
	}

	/**
	 * Must be called after inflation and before any other method that touches the lanes, since it
	 * binds the views and creates the record lists.
	 */
	public void defineView(ChoreographyFragment fragment, List<StuntAction> trickActionList, List<StuntAction> ledActionList, int songDuration) {
		this.fragment = fragment;
		this.trickActionList = trickActionList;
		this.ledActionList = ledActionList;
		layoutDropTrick = (RelativeLayout) this.findViewById(R.id.layout_drop_trick);
		layoutDropLed = (RelativeLayout) this.findViewById(R.id.layout_drop_led);
		layoutTrickEffect = (RelativeLayout) this.findViewById(R.id.layout_trick_effect);
		layoutLedEffect = (RelativeLayout) this.findViewById(R.id.layout_led_effect);
		imgDropTrick = (ImageView) this.findViewById(R.id.img_drop_trick);
		imgDropLed = (ImageView) this.findViewById(R.id.img_drop_led);
		viewTrickLine = this.findViewById(R.id.view_trick_line);
		viewLedLine = this.findViewById(R.id.view_led_line);
		listTrickPosition = new ArrayList<HashMap<String, String>>();
		listLedPosition = new ArrayList<HashMap<String, String>>();
		initSize(songDuration);
		initScale();
	}

	/**
	 * Every board and line spans songDuration plus two units of oneSecondWidth pixels, e.g. a
	 * duration of 30 with 100 px per unit gives 3200 px.
	 */
	private void initSize(int songDuration) {
		int oneSecondWidth = DataManager.getInstance().getOneSecondWidth();

		RelativeLayout.LayoutParams params_trick_board = (RelativeLayout.LayoutParams) imgDropTrick.getLayoutParams();
		params_trick_board.width = (songDuration + 2) * oneSecondWidth;
		imgDropTrick.setLayoutParams(params_trick_board);

		RelativeLayout.LayoutParams params_led_board = (RelativeLayout.LayoutParams) imgDropLed.getLayoutParams();
		params_led_board.width = (songDuration + 2) * oneSecondWidth;
		imgDropLed.setLayoutParams(params_led_board);

		RelativeLayout.LayoutParams params_trick_line = (RelativeLayout.LayoutParams) viewTrickLine.getLayoutParams();
		params_trick_line.width = (songDuration + 2) * oneSecondWidth;
		viewTrickLine.setLayoutParams(params_trick_line);

		RelativeLayout.LayoutParams params_led_line = (RelativeLayout.LayoutParams) viewLedLine.getLayoutParams();
		params_led_line.width = (songDuration + 2) * oneSecondWidth;
		viewLedLine.setLayoutParams(params_led_line);
	}

	/**
	 * Boards start fully collapsed vertically (scale 0) with only the thin lines showing;
	 * dragStarted grows them from here.
	 */
	public void initScale() {
		scale_x = 1f;
		scale_y = 0f;
		imgDropTrick.setScaleX(scale_x);
		imgDropTrick.setScaleY(scale_y);
		imgDropLed.setScaleX(scale_x);
		imgDropLed.setScaleY(scale_y);
		viewTrickLine.setVisibility(View.VISIBLE);
		viewLedLine.setVisibility(View.VISIBLE);
	}

	/**
	 * Each lane gets half the given height, rounded down by integer division, e.g. 301 gives 150
	 * px per lane.
	 */
	public void updateHeight(int height) {
		RelativeLayout.LayoutParams params_trick_board = (RelativeLayout.LayoutParams) imgDropTrick.getLayoutParams();
		params_trick_board.height = height / 2;
		imgDropTrick.setLayoutParams(params_trick_board);

		RelativeLayout.LayoutParams params_led_board = (RelativeLayout.LayoutParams) imgDropLed.getLayoutParams();
		params_led_board.height = height / 2;
		imgDropLed.setLayoutParams(params_led_board);

		RelativeLayout.LayoutParams params_drop_trick = (RelativeLayout.LayoutParams) layoutDropTrick.getLayoutParams();
		params_drop_trick.height = height / 2;
		layoutDropTrick.setLayoutParams(params_drop_trick);

		RelativeLayout.LayoutParams params_drop_led = (RelativeLayout.LayoutParams) layoutDropLed.getLayoutParams();
		params_drop_led.height = height / 2;
		layoutDropLed.setLayoutParams(params_drop_led);

		RelativeLayout.LayoutParams params_trick_effect = (RelativeLayout.LayoutParams) layoutTrickEffect.getLayoutParams();
		params_trick_effect.height = height / 2;
		layoutTrickEffect.setLayoutParams(params_trick_effect);

		RelativeLayout.LayoutParams params_led_effect = (RelativeLayout.LayoutParams) layoutLedEffect.getLayoutParams();
		params_led_effect.height = height / 2;
		layoutLedEffect.setLayoutParams(params_led_effect);
	}

	/**
	 * Needs the layouts to have been laid out, otherwise getHeight is 0 and each band collapses to
	 * a single Y value.
	 */
	public void calculateDropArea() {
		int trickLocation[] = new int[2];
		int ledLocation[] = new int[2];
		layoutDropTrick.getLocationOnScreen(trickLocation);
		layoutDropLed.getLocationOnScreen(ledLocation);
		trickLayoutUp = trickLocation[1];
		trickLayoutDown = trickLocation[1] + layoutDropTrick.getHeight();
		ledLayoutUp = ledLocation[1];
		ledLayoutDown = ledLocation[1] + layoutDropLed.getHeight();
	}

	/**
	 * While dragging, only the target lane's board is tinted; ending the drag clears both boards.
	 */
	public void changeBgColor(boolean isDragging, DRAGGING_VIEW draggingView) {
		if (isDragging) {
			ImageView imgView = (draggingView == DRAGGING_VIEW.TRICK) ? imgDropTrick : imgDropLed;
			imgView.setBackgroundColor(context.getResources().getColor(R.color.alpha_gray));
		} else {
			imgDropTrick.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			imgDropLed.setBackgroundColor(context.getResources().getColor(R.color.transparent));
		}
	}

	/**
	 * Animates the target board's vertical scale in steps of 0.25 every 50 ms, growing when
	 * isTouching is true and shrinking otherwise. A call made while a timer is already running is
	 * ignored, so the current animation finishes first.
	 */
	public void dragStarted(final boolean isTouching, final DRAGGING_VIEW draggingView) {
		if (timerDropView == null) {
			timerDropView = new Timer();
			if (timerDropView != null) {
				timerDropView.scheduleAtFixedRate(new TimerTask() {
					public void run() {
						((Activity) context).runOnUiThread(new Runnable() {
							public void run() {
								// Growing from 0 sets 0.25, 0.5, 0.75 and 1.0, then reaches 1.25
								// and stops with the board left at 1.0; shrinking from 1.25 then
								// sets 1.0 down to 0.0 and stops at -0.25. Each step hides the
								// lane's line, which only initScale shows again.
								if (isTouching) {
									scale_y += 0.25f;
									if (scale_y > 1) {
										if (timerDropView != null)
											timerDropView.cancel();
										timerDropView = null;
									} else {
										if (draggingView == DRAGGING_VIEW.TRICK) {
											imgDropTrick.setScaleY(scale_y);
											viewTrickLine.setVisibility(View.INVISIBLE);
										} else {
											imgDropLed.setScaleY(scale_y);
											viewLedLine.setVisibility(View.INVISIBLE);
										}
									}
								} else {
									scale_y -= 0.25f;
									if (scale_y < 0) {
										if (timerDropView != null)
											timerDropView.cancel();
										timerDropView = null;
									} else {
										if (draggingView == DRAGGING_VIEW.TRICK) {
											imgDropTrick.setScaleY(scale_y);
											viewTrickLine.setVisibility(View.INVISIBLE);
										} else {
											imgDropLed.setScaleY(scale_y);
											viewLedLine.setVisibility(View.INVISIBLE);
										}
									}
								}
							}
						});
					}
				}, 0L, 50L);
			}
		}
	}

	/**
	 * Stops any board animation where it is, leaving the current scale in place, and clears the
	 * stored drag position read by getViewX.
	 */
	public void dragEnded() {
		if (timerDropView != null)
			timerDropView.cancel();
		timerDropView = null;
		dragLocation[0] = 0;
		dragLocation[1] = 0;
	}

	private boolean isDropViewOverlap(DRAGGING_VIEW draggingView, int leftX, int rightX, String tag) {
		// A negative left edge counts as overlap, so drops left of the board's start are rejected.
		// A span that fully encloses a record overlaps it too.
		return (leftX < 0) || (getDropItemIndex(draggingView, leftX, rightX, tag) >= 0) || isOverlapOverView(draggingView, leftX, rightX, tag);
	}

	/**
	 * Returns the position in the record list of the first record whose span holds leftX or rightX
	 * (edges inclusive) or whose tag equals tag, else -1. For example, with a record from 100 to
	 * 200, a span 150 to 250 matches by its left edge and 50 to 120 by its right edge.
	 */
	private int getDropItemIndex(DRAGGING_VIEW draggingView, int leftX, int rightX, String tag) {
		int index = 0;
		for (HashMap<String, String> itemPosition : (draggingView == DRAGGING_VIEW.TRICK ? listTrickPosition : listLedPosition)) {
			if (((leftX >= Integer.valueOf(itemPosition.get(KEY_LEFT))) && (leftX <= Integer.valueOf(itemPosition.get(KEY_RIGHT)))) || ((rightX >= Integer.valueOf(itemPosition.get(KEY_LEFT))) && (rightX <= Integer.valueOf(itemPosition.get(KEY_RIGHT)))) || tag.equals(itemPosition.get(KEY_TAG))) {
				return index;
			}
			index += 1;
		}
		return -1;
	}

	/**
	 * Unlike getDropItemIndex, skips the record carrying the given tag, so a view being moved is
	 * not blocked by its own old position.
	 */
	public boolean isOverlapOverView(DRAGGING_VIEW draggingView, int leftX, int rightX, String tag) {
		for (HashMap<String, String> itemPosition : (draggingView == DRAGGING_VIEW.TRICK ? listTrickPosition : listLedPosition)) {
			int itemLeft = Integer.valueOf(itemPosition.get(KEY_LEFT));
			int itemRight = Integer.valueOf(itemPosition.get(KEY_RIGHT));
			if (!tag.equals(itemPosition.get(KEY_TAG)) && (((leftX >= itemLeft) && (leftX <= itemRight)) || ((rightX >= itemLeft) && (rightX <= itemRight)) || ((leftX <= itemLeft) && (rightX >= itemRight)))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Changes only the right edge of the matching record; the left edge, tag and number stay as
	 * they were.
	 */
	public void updateViewInfo(DRAGGING_VIEW draggingView, int leftX, int rightX, String tag) {

		int index = getDropItemIndex(draggingView, leftX, rightX, tag);

		if (draggingView == DRAGGING_VIEW.TRICK) {
			if (listTrickPosition == null || listTrickPosition.size() <= index || index < 0)
				return;
			listTrickPosition.get(index).put(KEY_RIGHT, String.valueOf(rightX));
		} else {
			if (listLedPosition == null || listLedPosition.size() <= index || index < 0)
				return;
			listLedPosition.get(index).put(KEY_RIGHT, String.valueOf(rightX));
		}
	}

	/**
	 * Returns the button image of the first action in the lane's list whose image name is
	 * contained in the tag, so list order decides when one name is part of another; returns an
	 * empty string when none match.
	 */
	private String findResourceIdByTag(DRAGGING_VIEW draggingView, String tag) {
		String defaultTag;
		for (StuntAction stuntAction : (draggingView == DRAGGING_VIEW.TRICK ? trickActionList : ledActionList)) {
			defaultTag = stuntAction.getButtonImage();
			if (tag.contains(defaultTag))
				return stuntAction.getButtonImage();
		}
		return "";
	}

	/**
	 * The dragged view must be an ActionView whose tag holds an underscore, because the text after
	 * the last underscore is replaced by a fresh number. The drop is ignored when it overlaps a
	 * placed view, shares a tag with one or starts left of zero.
	 */
	public void addView(DRAGGING_VIEW draggingView, int dropX, View v) {

		String tag = (String) v.getTag();
		int newNumber;
		int leftX = dropX;
		int rightX = leftX + v.getWidth();

		if (isDropViewOverlap(draggingView, leftX, rightX, tag))
			return;

		// The number is one more than that of the last record in the list, e.g. records numbered 1
		// and 2 give 3 and a tag "spin_0" becomes "spin_3"; an empty lane starts at 1.
		if ((draggingView == DRAGGING_VIEW.TRICK) && (listTrickPosition.size() > 0)) {
			newNumber = Integer.valueOf(listTrickPosition.get(listTrickPosition.size() - 1).get(KEY_NUM)) + 1;
		} else if ((draggingView == DRAGGING_VIEW.LED) && (listLedPosition.size() > 0)) {
			newNumber = Integer.valueOf(listLedPosition.get(listLedPosition.size() - 1).get(KEY_NUM)) + 1;
		} else {
			newNumber = 1;
		}
		String newTag = tag.substring(0, tag.lastIndexOf("_"));
		newTag += "_" + newNumber;

		// Builds a new view for the lane rather than moving the dragged one, copying its position,
		// repeat count and action.
		ActionView dropView = new ActionView(context);
		dropView.setPosition(((ActionView) v).getPosition());
		dropView.setDraggingType(draggingView);
		dropView.setActionTimes(((ActionView) v).getActionTimes());
		dropView.setStuntAction(((ActionView) v).getStuntAction());
		dropView.setdResource(findResourceIdByTag(draggingView, newTag));
		if (draggingView == DRAGGING_VIEW.TRICK) {
			// The view is added before its layout params are read below, because addView assigns
			// the default RelativeLayout params that the margin is then set on. Playback goes
			// through a lane's children in order, so the view goes before those starting later.
			layoutDropTrick.addView(dropView, getChildIndexAt(layoutDropTrick, leftX));
			layoutDropTrick.requestLayout();
		} else {
			layoutDropLed.addView(dropView, getChildIndexAt(layoutDropLed, leftX));
			layoutDropLed.requestLayout();
		}
		dropView.setTag(newTag);
		dropView.setOnTouchListener(fragment);
		dropView.setActionViewDelegate(fragment);
		// The bar width comes from the dragged view, which is also the width recorded as the span
		// from leftX to rightX.
		dropView.updateBarWidth(v.getWidth());
		dropView.showBar(((ActionView) v).getStuntAction().getUnpullable() != null);

		RelativeLayout.LayoutParams params_drop = (RelativeLayout.LayoutParams) dropView.getLayoutParams();
		params_drop.setMarginStart(leftX);
		// Centres the action vertically in its lane.
		params_drop.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		dropView.setLayoutParams(params_drop);

		// The record keeps the same span and new tag as the view, so later overlap checks and
		// lookups match this view.
		HashMap<String, String> dropPosition = new HashMap<String, String>();
		dropPosition.put(KEY_LEFT, String.valueOf(leftX));
		dropPosition.put(KEY_RIGHT, String.valueOf(rightX));
		dropPosition.put(KEY_TAG, newTag);
		dropPosition.put(KEY_NUM, String.valueOf(newNumber));

		(draggingView == DRAGGING_VIEW.TRICK ? listTrickPosition : listLedPosition).add(dropPosition);

		// recalculate tricks/Led stave
		updateAllStave(fragment.getBeatName());
		// update child index
		updateChildIndex();
	}

	/**
	 * Checks the new span against every other view first, ignoring the record tagged tag, so a
	 * move onto another action leaves the old view in place.
	 */
	public void moveView(DRAGGING_VIEW draggingView, int dropX, View previousView, View v, String tag) {
		int leftX = dropX;
		int rightX = leftX + v.getWidth();

		if (isOverlapOverView(draggingView, leftX, rightX, tag))
			return;

		// The old view is removed before adding so its record can't block the new drop; addView
		// then assigns a new number and tag.
		removeView(draggingView, dropX, previousView, tag);
		addView(draggingView, dropX, v);
	}

	/**
	 * When no record matches, the view is left in its layout, though the staves and cursors are
	 * still refreshed.
	 */
	public void removeView(DRAGGING_VIEW draggingView, int dropX, View v, String tag) {
		// The view's own edges, not dropX, so the record of another action whose span holds dropX
		// can't match first. With the tag passed in, the record is found even when its stored
		// edges differ.
		int leftX = ((RelativeLayout.LayoutParams) v.getLayoutParams()).getMarginStart();
		int rightX = leftX + v.getWidth();
		int index = getDropItemIndex(draggingView, leftX, rightX, tag);

		if (index >= 0) {
			if ((draggingView == DRAGGING_VIEW.TRICK) && (listTrickPosition.size() > index)) {
				listTrickPosition.remove(index);
				layoutDropTrick.removeView(v);
				layoutDropTrick.requestLayout();
			} else if ((draggingView == DRAGGING_VIEW.LED) && (listLedPosition.size() > index)) {
				listLedPosition.remove(index);
				layoutDropLed.removeView(v);
				layoutDropLed.requestLayout();
			}
		}
		// recalculate tricks/Led stave
		updateAllStave(fragment.getBeatName());
		// update child index
		updateChildIndex();
	}

	/**
	 * Drops every placed view and record in both lanes and clears the saved staves for the beat,
	 * without resetting playback state.
	 */
	public void clearAllViews(String beatName) {
		layoutDropTrick.removeAllViews();
		layoutDropLed.removeAllViews();
		layoutDropTrick.requestLayout();
		layoutDropLed.requestLayout();
		listTrickPosition.clear();
		listLedPosition.clear();
		// clear trick/led stave
		StaveManager.getInstance().clearAllStave(context, beatName);
	}

	/**
	 * Tests the dragged item's vertical centre against the cached lane bounds, e.g. a top of 500
	 * and height 80 give 540, inside a band from 400 to 600. Also fills dragLocation, which
	 * getViewX reads.
	 */
	public boolean isEnteredDropView(DRAGGING_VIEW draggingView, ActionView dragItem) {
		dragItem.getLocationOnScreen(dragLocation);
		int dragViewCenter = dragLocation[1] + dragItem.getHeight() / 2;
		if (draggingView == DRAGGING_VIEW.TRICK) {
			return (dragViewCenter >= trickLayoutUp) && (dragViewCenter <= trickLayoutDown);
		} else {
			return (dragViewCenter >= ledLayoutUp) && (dragViewCenter <= ledLayoutDown);
		}
	}

	public void entered(DRAGGING_VIEW draggingView) {
		ImageView imgView = (draggingView == DRAGGING_VIEW.TRICK) ? imgDropTrick : imgDropLed;
		imgView.setBackgroundColor(context.getResources().getColor(R.color.alpha_red));
	}

	public void exited(DRAGGING_VIEW draggingView) {
		ImageView imgView = (draggingView == DRAGGING_VIEW.TRICK) ? imgDropTrick : imgDropLed;
		imgView.setBackgroundColor(context.getResources().getColor(R.color.alpha_gray));
	}

	/**
	 * Screen X of the dragged item as last measured by isEnteredDropView, or 0 after dragEnded.
	 */
	public int getViewX() {
		return dragLocation[0];
	}

	/**
	 * Measured width of the trick board, which initSize set to the song's full length in pixels.
	 */
	public int getEndPosition() {
		return imgDropTrick.getWidth();
	}

	/**
	 * Rewinds both cursors and the scrubber to the start and removes any effect copy still
	 * showing.
	 */
	public void resetPlayingStatus() {
		isPlayingTrick = false;
		isPlayingLed = false;
		currentTrickIndex = 0;
		currentLedIndex = 0;
		scrubberX = 0;
		layoutTrickEffect.removeAllViews();
		layoutTrickEffect.requestLayout();
		layoutLedEffect.removeAllViews();
		layoutLedEffect.requestLayout();
	}

	/**
	 * For each lane, checks only the child at that lane's cursor. When its X lies strictly within
	 * PLAY_EFFECT_RANGE of the scrubber (for a child at 300, scrubber 296 to 304), an effect copy
	 * is shown and the action is performed once, because later frames find the effect layout
	 * non-empty. When the scrubber leaves that window after playing, the cursor moves to the next
	 * child and the copy is removed.
	 */
	public void performActionByPosition(int scrubberX) {
		this.scrubberX = scrubberX;
		if ((layoutDropTrick != null) && (layoutDropTrick.getChildCount() > currentTrickIndex)) {
			ActionView currentView = (ActionView) layoutDropTrick.getChildAt(currentTrickIndex);
			if ((currentView.getX() > (scrubberX - PLAY_EFFECT_RANGE)) && (currentView.getX() < (scrubberX + PLAY_EFFECT_RANGE))) {
				isPlayingTrick = true;
				if (layoutTrickEffect.getChildCount() == 0) {
					ActionView dropView = new ActionView(context);
					dropView.setdResource(findResourceIdByTag(DRAGGING_VIEW.TRICK, (String) currentView.getTag()));
					dropView.updateBarSize(currentView.getViewWidth());
					dropView.showBar(currentView.getStuntAction().getUnpullable() != null);
					layoutTrickEffect.addView(dropView);
					layoutTrickEffect.requestLayout();
					RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) dropView.getLayoutParams();
					// The copy starts a quarter of its own width left of the placed view.
					parms.setMarginStart((int) currentView.getX() - dropView.getViewWidth() / 4);
					dropView.setLayoutParams(parms);
					fragment.performStuntByName(currentView.getStuntAction(), currentView.getActionTimes());
				}
			} else if (isPlayingTrick) {
				isPlayingTrick = false;
				currentTrickIndex++;
				layoutTrickEffect.removeAllViews();
				layoutTrickEffect.requestLayout();
			}
		}

		// Same steps as the trick lane, except the LED copy never shows its bar.
		if ((layoutDropLed != null) && (layoutDropLed.getChildCount() > currentLedIndex)) {
			ActionView currentView = (ActionView) layoutDropLed.getChildAt(currentLedIndex);
			if ((currentView.getX() > (scrubberX - PLAY_EFFECT_RANGE)) && (currentView.getX() < (scrubberX + PLAY_EFFECT_RANGE))) {
				isPlayingLed = true;
				if (layoutLedEffect.getChildCount() == 0) {
					ActionView dropView = new ActionView(context);
					dropView.setdResource(findResourceIdByTag(DRAGGING_VIEW.LED, (String) currentView.getTag()));
					dropView.updateBarSize(currentView.getViewWidth());
					dropView.showBar(false);
					layoutLedEffect.addView(dropView);
					layoutLedEffect.requestLayout();
					RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) dropView.getLayoutParams();
					parms.setMarginStart((int) currentView.getX() - dropView.getViewWidth() / 4);
					dropView.setLayoutParams(parms);
					fragment.performStuntByName(currentView.getStuntAction(), currentView.getActionTimes());
				}
			} else if (isPlayingLed) {
				isPlayingLed = false;
				currentLedIndex++;
				layoutLedEffect.removeAllViews();
				layoutLedEffect.requestLayout();
			}
		}
	}

	/**
	 * Returns the index of the first child starting at or after leftX, so inserting there keeps
	 * children sorted, e.g. children at 0 and 400 with leftX 200 give index 1.
	 */
	private int getChildIndexAt(RelativeLayout layoutDrop, int leftX) {
		int index = 0;
		while (index < layoutDrop.getChildCount() && ((RelativeLayout.LayoutParams) layoutDrop.getChildAt(index).getLayoutParams()).getMarginStart() < leftX)
			index++;
		return index;
	}

	/**
	 * Points each cursor at the first child starting at or after the scrubber, so playback resumes
	 * correctly after an edit mid-song.
	 */
	private void updateChildIndex() {
		currentTrickIndex = getTrickChildIndex();
		currentLedIndex = getLedChildIndex();
	}

	/**
	 * Returns the child count when every child starts before the scrubber, which leaves nothing
	 * more to play in that lane.
	 */
	private int getTrickChildIndex() {
		int index = 0;
		if ((layoutDropTrick != null) && (layoutDropTrick.getChildCount() > 0)) {
			for (int i = 0; i < layoutDropTrick.getChildCount(); i++) {
				ActionView actionView = (ActionView) layoutDropTrick.getChildAt(i);
				RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) actionView.getLayoutParams();
				if (parms.getMarginStart() >= scrubberX) {
					return index;
				}
				index += 1;
			}
		}
		return index;
	}

	private int getLedChildIndex() {
		int index = 0;
		if ((layoutDropLed != null) && (layoutDropLed.getChildCount() > 0)) {
			for (int i = 0; i < layoutDropLed.getChildCount(); i++) {
				ActionView actionView = (ActionView) layoutDropLed.getChildAt(i);
				RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) actionView.getLayoutParams();
				if (parms.getMarginStart() >= scrubberX) {
					return index;
				}
				index += 1;
			}
		}
		return index;
	}

	/**
	 * Saves both lanes from their current children, so it must run after the layouts have been
	 * changed.
	 */
	public void updateAllStave(String beatName) {
		StaveManager.getInstance().updateTrickStave(context, layoutDropTrick, beatName);
		StaveManager.getInstance().updateLedStave(context, layoutDropLed, beatName);
	}

	/**
	 * Rebuilds the trick lane from the saved stave: items separated by commas, each holding seven
	 * fields split on "|" (action index, repeat count, position, left edge, right edge, number,
	 * tag). A missing or non-numeric field throws, and an index outside trickActionList throws as
	 * well.
	 */
	public void initTrickView() {
		String trickStave = StaveManager.getInstance().retrieveTrickStave(fragment.getActivity(), fragment.getBeatName());
		if (trickStave.length() == 0) {
			return;
		}

		String[] trickStaveList = trickStave.split(",");
		if (trickStaveList.length == 0) {
			return;
		}

		// Views are appended in saved order without sorting, and neither the staves nor the
		// cursors are refreshed here.
		for (String trickStaveItem : trickStaveList) {

			String[] trickStaveParams = trickStaveItem.split("\\|");
			int trickIndex = Integer.valueOf(trickStaveParams[0]);
			int actionTimes = Integer.valueOf(trickStaveParams[1]);
			int actionPosition = Integer.valueOf(trickStaveParams[2]);
			int leftX = Integer.valueOf(trickStaveParams[3]);
			int rightX = Integer.valueOf(trickStaveParams[4]);
			int newNumber = Integer.valueOf(trickStaveParams[5]);
			String newTag = trickStaveParams[6];

			ActionView dropView = new ActionView(context);
			dropView.setPosition(actionPosition);
			dropView.setDraggingType(DRAGGING_VIEW.TRICK);
			dropView.setActionTimes(actionTimes);
			dropView.setStuntAction(trickActionList.get(trickIndex));
			dropView.setdResource(findResourceIdByTag(DRAGGING_VIEW.TRICK, newTag));

			layoutDropTrick.addView(dropView);
			layoutDropTrick.requestLayout();
			dropView.setTag(newTag);
			dropView.setOnTouchListener(fragment);
			dropView.setActionViewDelegate(fragment);
			// The bar width is rebuilt from the saved edges, e.g. 120 to 300 gives 180 px.
			dropView.updateBarWidth(rightX - leftX);
			dropView.showBar(trickActionList.get(trickIndex).getUnpullable() != null);

			RelativeLayout.LayoutParams params_drop = (RelativeLayout.LayoutParams) dropView.getLayoutParams();
			params_drop.setMarginStart(leftX);
			params_drop.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			dropView.setLayoutParams(params_drop);

			HashMap<String, String> dropPosition = new HashMap<String, String>();
			dropPosition.put(KEY_LEFT, String.valueOf(leftX));
			dropPosition.put(KEY_RIGHT, String.valueOf(rightX));
			dropPosition.put(KEY_TAG, newTag);
			dropPosition.put(KEY_NUM, String.valueOf(newNumber));

			listTrickPosition.add(dropPosition);
		}
	}

	/**
	 * Same format and steps as initTrickView, applied to the LED lane and ledActionList.
	 */
	public void initLedView() {
		String ledStave = StaveManager.getInstance().retrieveLedStave(fragment.getActivity(), fragment.getBeatName());
		if (ledStave.length() == 0) {
			return;
		}

		String[] ledStaveList = ledStave.split(",");
		if (ledStaveList.length == 0) {
			return;
		}

		for (String ledStaveItem : ledStaveList) {

			String[] ledStaveParams = ledStaveItem.split("\\|");
			int ledIndex = Integer.valueOf(ledStaveParams[0]);
			int actionTimes = Integer.valueOf(ledStaveParams[1]);
			int actionPosition = Integer.valueOf(ledStaveParams[2]);
			int leftX = Integer.valueOf(ledStaveParams[3]);
			int rightX = Integer.valueOf(ledStaveParams[4]);
			int newNumber = Integer.valueOf(ledStaveParams[5]);
			String newTag = ledStaveParams[6];

			ActionView dropView = new ActionView(context);
			dropView.setPosition(actionPosition);
			dropView.setDraggingType(DRAGGING_VIEW.LED);
			dropView.setActionTimes(actionTimes);
			dropView.setStuntAction(ledActionList.get(ledIndex));
			dropView.setdResource(findResourceIdByTag(DRAGGING_VIEW.LED, newTag));

			layoutDropLed.addView(dropView);
			layoutDropLed.requestLayout();
			dropView.setTag(newTag);
			dropView.setOnTouchListener(fragment);
			dropView.setActionViewDelegate(fragment);
			dropView.updateBarWidth(rightX - leftX);
			// Unlike playback, which always hides the LED bar, a restored LED view shows its bar
			// when its action has an unpullable value.
			dropView.showBar(ledActionList.get(ledIndex).getUnpullable() != null);

			RelativeLayout.LayoutParams params_drop = (RelativeLayout.LayoutParams) dropView.getLayoutParams();
			params_drop.setMarginStart(leftX);
			params_drop.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			dropView.setLayoutParams(params_drop);

			HashMap<String, String> dropPosition = new HashMap<String, String>();
			dropPosition.put(KEY_LEFT, String.valueOf(leftX));
			dropPosition.put(KEY_RIGHT, String.valueOf(rightX));
			dropPosition.put(KEY_TAG, newTag);
			dropPosition.put(KEY_NUM, String.valueOf(newNumber));

			listLedPosition.add(dropPosition);
		}
	}
}
