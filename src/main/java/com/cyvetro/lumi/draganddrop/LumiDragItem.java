/*
 * Hosts a draggable ActionView inside a circular frame. SetCenter places the frame around a point,
 * and touchesMoved then moves the child to follow one tracked pointer, kept within the frame
 * radius. A touch is bound with SetTouchToTrack, matched by MotionEvent reference and pointer id,
 * and released by touchesEnded, which also stops any running scale animation. On high-end devices,
 * setupRingAnimations pulses the child's scale with a Timer that posts each step to the UI thread.
 */
package com.cyvetro.lumi.draganddrop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.cyvetro.lumi.R;
import com.cyvetro.lumi.data.StuntAction;
import com.cyvetro.lumi.fragment.ChoreographyFragment;
import com.cyvetro.lumi.joystick.ScalingRunnable;
import com.cyvetro.lumi.utils.Settings;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LumiDragItem extends RelativeLayout {

	private Context context;
	/**
	 * Half the frame width in pixels, used both to place the frame around its center and as the
	 * clamp radius for the dragged child.
	 */
	private float frameRadius;
	private List<StuntAction> trickActionList;
	private List<StuntAction> ledActionList;
	private ActionView actionView;
	/**
	 * Non-null only while a scaling animation runs; it is cleared by the animation itself or by
	 * touchesEnded, which lets setupRingAnimations start a new one.
	 */
	private Timer timerDragItemScaling;
	/**
	 * Compared by reference, so only the exact MotionEvent instance passed to SetTouchToTrack
	 * matches.
	 */
	private MotionEvent touchToTrack = null;
	private int id;
	private Point ptCenter;

	public LumiDragItem(Context context) {
		super(context);
		init(context);
	}

	public LumiDragItem(Context context, AttributeSet attr) {
		super(context, attr);
		init(context);
	}

	public LumiDragItem(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		init(context);
	}

	public void init(Context _context) {
		context = _context;
		// -1 means the radius is taken from the view width on the first SetCenter call
		frameRadius = -1;
	}

	/**
	 * Must run before any method that uses actionView, which is looked up among this layout's
	 * children.
	 */
	public void defineView(List<StuntAction> trickList, List<StuntAction> ledList) {
		trickActionList = trickList;
		ledActionList = ledList;
		actionView = (ActionView) findViewById(R.id.img_drag_item);
	}

	public void setupRingAnimations(boolean show) {
		if (show)
			actionView.setVisibility(View.VISIBLE);
		else
			actionView.setVisibility(View.INVISIBLE);
		if (Settings.IS_HIGH_END_DEVICE) {
			// A timer that is already running is left alone, so repeated calls don't stack
			// animations.
			if (timerDragItemScaling == null) {
				timerDragItemScaling = new Timer();
				final Timer timer = timerDragItemScaling;
				final ScalingRunnable scalingRunnable = new ScalingRunnable(actionView,
						0.8f,
						1.1f,
						0.15f, false);
				// Runs the first step at once and then every 50 ms on the timer thread; each step
				// is handed to the UI thread because views may only be changed there.
				if (timerDragItemScaling != null)
					timerDragItemScaling.scheduleAtFixedRate(new TimerTask() {

						@Override
						public void run() {
							((Activity) context).runOnUiThread(scalingRunnable);
							// Once finished, the timer stops and the scale returns to 1, so the
							// view doesn't stay at the last animated scale. The field is cleared on
							// the UI thread, and only while it still holds this timer.
							if (scalingRunnable.IsFinished()) {
								timer.cancel();
								((Activity) context).runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if (timerDragItemScaling == timer)
											timerDragItemScaling = null;
										actionView.setScaleX(1.0f);
										actionView.setScaleY(1.0f);
									}
								});
							}
						}
					}, 0, 50);
			}
		}

	}

	public boolean IsTouchToTrack() {
		return touchToTrack != null;
	}

	public boolean IsTouchToTrack(MotionEvent event) {
		return touchToTrack == event;
	}

	public boolean IsTouchToTrack(MotionEvent event, int pointerId) {
		return touchToTrack == event && id == pointerId;
	}

	public void SetTouchToTrack(MotionEvent touch, int pointerId) {
		touchToTrack = touch;
		id = pointerId;
	}

	/**
	 * Shifts this layout so its center sits on the given point: with frameRadius 100 and center
	 * (300, 500), the start margin becomes 200 and the top margin 400.
	 */
	public void SetCenter(Point center) {
		if (frameRadius == -1) {
			frameRadius = getWidth() / 2;
		}
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
		layoutParams.setMargins(0, center.y - (int) frameRadius, 0, 0);
		layoutParams.setMarginStart(center.x - (int) frameRadius);
		ptCenter = center;
		setLayoutParams(layoutParams);
		if (actionView != null) {
			RelativeLayout.LayoutParams layoutParamsDragItem = (RelativeLayout.LayoutParams) actionView
					.getLayoutParams();
			layoutParamsDragItem.rightMargin = 0;
			layoutParamsDragItem.topMargin = 0;
			actionView.setLayoutParams(layoutParamsDragItem);
		}
	}

	/**
	 * Must follow SetCenter, since ptCenter is read here; location is the screen offset added to
	 * the event's local coordinates.
	 */
	public boolean touchesMoved(MotionEvent event, int index, int[] location, int heightGridView, int topEdgeView,
			int bottomEdgeView) {
		boolean result = false;
		if (event != null && touchToTrack == event && id == event.getPointerId(index)) {
			Point screenPos = new Point();
			if (event != null && actionView != null) {
				screenPos.x = (int) event.getX(index) + location[0];
				screenPos.y = (int) event.getY(index) + location[1];
				Point translationPt = new Point();
				translationPt.x = screenPos.x - ptCenter.x;
				translationPt.y = screenPos.y - ptCenter.y;
				// Because atan2 takes the x offset first, sin and cos give the x and y shares of
				// the direction: an offset of (30, 40) with frameRadius 25 gives limits (15, 20),
				// both axes are pulled back, and the point lands on the circle, while a point
				// already inside keeps its offset.
				float angle = (float) Math.atan2(translationPt.x, translationPt.y);
				float limitPosX = ((float) Math.sin(angle)) * frameRadius;
				float limitPosY = ((float) Math.cos(angle)) * frameRadius;
				// keep the touch point inside the circle around the center
				if (limitPosX > 0) {
					if (translationPt.x > limitPosX)
						screenPos.x = ptCenter.x + (int) limitPosX;
				} else if (limitPosX < 0) {
					if (translationPt.x < limitPosX)
						screenPos.x = ptCenter.x + (int) limitPosX;
				}
				if (limitPosY > 0) {
					if (translationPt.y > limitPosY)
						screenPos.y = ptCenter.y + (int) limitPosY;
				} else if (limitPosY < 0) {
					if (translationPt.y < limitPosY)
						screenPos.y = ptCenter.y + (int) limitPosY;
				}
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) actionView.getLayoutParams();
				// The top margin raises the child by its own height, so its bottom edge follows
				// the touch, and the left margin centers it on the touch.
				lp.topMargin = (int) frameRadius - actionView.getHeight() + screenPos.y - ptCenter.y;
				int leftMargin = (int) frameRadius - actionView.getWidth() / 2 + screenPos.x - ptCenter.x;
				// Sideways movement only applies while the left edge stays within the passed
				// bounds; outside them, the previous right margin is kept.
				if (leftMargin >= topEdgeView
						&& (leftMargin + heightGridView + actionView.getWidth()) <= bottomEdgeView) {
					lp.rightMargin = getWidth() - leftMargin - actionView.getWidth();
				}
				actionView.setLayoutParams(lp);
				result = true;

			}
		}
		return result;
	}

	public void touchesEnded(MotionEvent event) {
		// Only a release by the tracked pointer, found through the event's action index, ends the
		// drag.
		if (touchToTrack != null && touchToTrack == event && id == event.getPointerId(event.getActionIndex())) {
			touchToTrack = null;
			if (timerDragItemScaling != null)
				timerDragItemScaling.cancel();
			timerDragItemScaling = null;
			id = -1;
		}
	}

	public void setPosition(int frame) {
		actionView.setPosition(frame);
	}

	public void setStuntAction(StuntAction stuntAction) {
		actionView.setStuntAction(stuntAction);
	}

	public void setActionTimes(int actionTimes) {
		actionView.setActionTimes(actionTimes);
	}

	public void setWidth(int width) {
		actionView.updateBarWidth(width);
	}

	/**
	 * TRICK takes the image from the trick list, and any other type takes it from the LED list at
	 * the same position.
	 */
	public void setResourcesByPosition(ChoreographyFragment.DRAGGING_VIEW type, int position) {
		actionView.setdResource(type == ChoreographyFragment.DRAGGING_VIEW.TRICK
				? trickActionList.get(position).getButtonImage()
				: ledActionList.get(position).getButtonImage());
	}

	public void showBar(boolean isUnpullable) {
		actionView.showBar(isUnpullable);
	}

	public void initBarWidth(int width) {
		actionView.initBarWidth(width);
	}

	public ActionView getDragItem() {
		return actionView;
	}
}
