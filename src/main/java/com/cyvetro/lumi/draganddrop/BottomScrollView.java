/*
 * A horizontal scroll view that setScrollingEnabled(false) locks: it stops intercepting touches
 * and refuses new touch-downs, and true restores normal scrolling.
 */
package com.cyvetro.lumi.draganddrop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * One palette row of DragView. While an action is dragged out of it the row is locked, so it
 * neither scrolls nor takes the touch away from the dragged item.
 */
public class BottomScrollView extends HorizontalScrollView {
    /**
     * True by default, so the view behaves like a plain HorizontalScrollView until it is locked.
     */
    private boolean scrollable = true;

    public BottomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollable = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean isDispatch = false;
        switch (ev.getAction()) {
            // While locked, ACTION_DOWN is refused, so no further events of that gesture come here.
            case MotionEvent.ACTION_DOWN:
                // Only ACTION_DOWN is gated; every other action always reaches super, so a gesture
                // that began before the lock is still handled to its end.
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
        // While locked the palette items get every touch.
        if (!scrollable)
            return false;

        return super.onInterceptTouchEvent(ev);
    }
}
