/*
 * Runs an on-screen joystick: an inner ring is dragged inside an outer ring, and the drag offset
 * becomes a stick vector in [-1, 1] on each axis. UpdateView sizes both rings once the child views
 * exist. SetCenter must supply the drag origin before any move arrives. Touch events come in
 * through touchesBegan, SetTouchToTrack, touchesMoved and touchesEnded. Each accepted move writes
 * the clamped offset into the inner ring's margins, notifies the listener, and then recomputes the
 * vector from those margins.
 */
package com.cyvetro.lumi.joystick;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvetro.lumi.R;
import com.cyvetro.lumi.utils.Settings;

@SuppressWarnings("deprecation")
public class ManualJoystick extends FrameLayout {

    private Context context;

    /**
     * The followed event is compared by reference, not by contents, and null means no touch is
     * tracked. id is the pointer id checked against it and is set to -1 on release.
     */
    private MotionEvent touchToTrack;
    private int id;

    /**
     * These hold Settings.scaleRatio while UpdateView resizes the rings. UpdateView then
     * overwrites them with 0.45, the outer ring's draw scale.
     */
    private float scale_x;
    private float scale_y;

    private Point ptCenter;

    private float joystickVectorX;
    private float joystickVectorY;

    private ImageView outerRing;
    private ImageView coreRing;

    private ManualJoystickListener manualJoystickListener;

    public ManualJoystick(Context context) {
        super(context);
        init(context);
    }

    public ManualJoystick(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ManualJoystick(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context){
        this.context = context;
    }

    /**
     * Multiplies the current layout size in place and assumes a RelativeLayout parent. Calls
     * compound: two calls with 1.5 give 2.25 times the first size.
     */
    public void setScale(float x, float y){
        scale_x=x;
        scale_y=y;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        lp.width *=x;
        lp.height *=y;
    }

    public void UpdateView(){
        this.joystickVectorX=0.0f;
        this.joystickVectorY=0.0f;
        this.outerRing = (ImageCircularProgressView)findViewById(R.id.manual_outer_ring);
        this.coreRing= (ImageView)findViewById(R.id.manual_ring);

        // Must run before the ring resizing, because it stores the factor in scale_x and scale_y,
        // which the next two blocks read.
        setScale(1.0f * Settings.scaleRatio, 1.0f * Settings.scaleRatio);

        FrameLayout.LayoutParams vLayerParam = (FrameLayout.LayoutParams)this.outerRing.getLayoutParams();
        vLayerParam.width *=this.scale_x;
        vLayerParam.height *=this.scale_y;
        this.outerRing.setLayoutParams(vLayerParam);

        FrameLayout.LayoutParams vCoreLayerParam = (FrameLayout.LayoutParams)this.coreRing.getLayoutParams();
        vCoreLayerParam.width *=this.scale_x;
        vCoreLayerParam.height *=this.scale_y;
        vCoreLayerParam.leftMargin=0;
        // The inner ring rests below its origin, with a top margin of the scaled height divided by
        // 3.3; a height of 99 gives 30.
        vCoreLayerParam.topMargin=(int)(vCoreLayerParam.height/3.3f);

        this.coreRing.setLayoutParams(vCoreLayerParam);

        this.scale_x=0.45f;
        this.scale_y=0.45f;
        this.outerRing.setScaleX(this.scale_x);
        this.outerRing.setScaleY(this.scale_y);

        this.updateJoystickVector();
    }

    /**
     * Puts the inner ring back at its rest margins (left 0, top height/3.3), then recomputes the
     * vector from those margins, which replaces the zeros set above.
     */
    public void resetView(){
        this.joystickVectorX=0.0f;
        this.joystickVectorY=0.0f;
        FrameLayout.LayoutParams vCoreLayerParam = (FrameLayout.LayoutParams)this.coreRing.getLayoutParams();

        vCoreLayerParam.leftMargin=0;
        vCoreLayerParam.topMargin=(int)(vCoreLayerParam.height/3.3f);

        this.coreRing.setLayoutParams(vCoreLayerParam);
        this.updateJoystickVector();
    }

    public float getJoystickVectorX(){
        return this.joystickVectorX;
    }

    public float getJoystickVectorY(){
        return this.joystickVectorY;
    }

    /**
     * Reads the vector from the inner ring's margins rather than from the touch. Each axis is the
     * margin divided by half the ring's measured size, clamped, doubled and clamped again. For a
     * 100 px ring, leftMargin 20 gives 20/50 = 0.4, then 0.8. topMargin 20 gives -0.8, because
     * downward margins count as negative Y.
     */
    public void updateJoystickVector(){
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)this.coreRing.getLayoutParams();

        android.graphics.Point p=new Point();

        p.x=lp.leftMargin;
        p.y=lp.topMargin;

        float valX=(float)p.x/(this.coreRing.getWidth()/2);
        float valY=(float)p.y/(-(float)(this.coreRing.getHeight()/2));

        this.joystickVectorX=Math.max(-1.0f, Math.min(1.0f, valX ));
        this.joystickVectorY=Math.max(-1.0f, Math.min(1.0f, valY ));

        this.joystickVectorX=Math.max(-1.0f, Math.min(1.0f, this.joystickVectorX*2.0f ));
        this.joystickVectorY=Math.max(-1.0f, Math.min(1.0f, this.joystickVectorY*2.0f ));
    }

    public boolean IsTouchToTrack() {
        return touchToTrack != null;
    }

    public boolean IsTouchToTrack(MotionEvent evt) {
        return touchToTrack == evt;
    }

    public boolean IsTouchToTrack(MotionEvent evt, int anID) {
        return touchToTrack == evt && id == anID;
    }

    public void SetTouchToTrack(MotionEvent touchToTrack, int anID) {
        this.touchToTrack = touchToTrack;
        id = anID;
    }

    public void SetCenter(Point pt){
        this.ptCenter=pt;
    }

    /**
     * Recentres only horizontally: topMargin stays, and so does the Y component.
     */
    public void SetCenterEnd(){
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)this.coreRing.getLayoutParams();
        lp.leftMargin=0;
        this.coreRing.setLayoutParams(lp);
        this.updateJoystickVector();
    }

    /**
     * Claims a touch only when none is tracked and the action-index point lies inside this view's
     * global visible rectangle, so event coordinates must be in that screen space. The pointer id
     * is not set here; SetTouchToTrack supplies it.
     */
    public boolean touchesBegan(MotionEvent event) {
        if (touchToTrack == null) {
            Rect globalRect= new Rect();
            this.getGlobalVisibleRect(globalRect);
            if ( globalRect.contains((int)event.getX(event.getActionIndex()),
                    (int)event.getY(event.getActionIndex())) ) {
                touchToTrack = event;
                return true;
            }
        }

        return false;
    }

    public boolean touchesMoved(MotionEvent event, int pointerIndex) {
        if (event != null && touchToTrack == event && id == event.getPointerId(pointerIndex)) {

            Point location = new Point();
            if (event != null && coreRing != null) {
                location.x = (int)event.getX(pointerIndex);
                location.y = (int)event.getY(pointerIndex);

                Point locationZeroed = new Point();
                locationZeroed.x = location.x - this.ptCenter.x;
                locationZeroed.y = location.y - this.ptCenter.y;

                // Each axis is clamped on its own to the view width divided by 3.3, so the
                // reachable area is a square. With a 330 px view the limit is 100, and a touch 150
                // px right of centre is held at 100.
                float maxX = getOuterRingWidth() / 3.3f;
                float maxY = maxX;

                if (locationZeroed.x < -maxX) {
                    locationZeroed.x = (int)(-maxX);
                } else if (locationZeroed.x > maxX) {
                    locationZeroed.x = (int)maxX;
                }

                if (locationZeroed.y < -maxY) {
                    locationZeroed.y = (int)(-maxY);
                } else if (locationZeroed.y > maxY) {
                    locationZeroed.y = (int)maxY;
                }

                location.x = (locationZeroed.x + this.ptCenter.x);
                location.y = (locationZeroed.y + this.ptCenter.y);

                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)this.coreRing.getLayoutParams();
                lp.leftMargin  = locationZeroed.x;
                lp.topMargin  = locationZeroed.y;

                this.coreRing.setLayoutParams(lp);
                if(this.manualJoystickListener != null) {
                    this.manualJoystickListener.readPosition((int)event.getX(pointerIndex), (int)event.getY(pointerIndex),
                            this.ptCenter.x, this.ptCenter.y,
                            location.x, location.y,
                            locationZeroed.x, locationZeroed.y);
                }
                this.updateJoystickVector();

                return true;
            }
        }

        return false;
    }

    public void touchesEnded(MotionEvent event) {
        // Releases only when the pointer at the action index is the tracked one; other pointers
        // lifting leave tracking as it is.
        if (touchToTrack != null && touchToTrack == event && id == event.getPointerId(event.getActionIndex())) {
            touchToTrack = null;
            id = -1;
        }
    }

    /**
     * Both widths come from this view's measured width, so they read 0 until layout has run.
     */
    public int getOuterRingWidth() {
        return getWidth();
    }

    public int getCoreRingWidth() {
        return getWidth() / 2;
    }

    public void setManualJoystickListener(ManualJoystickListener manualJoystickListener) {
        this.manualJoystickListener = manualJoystickListener;
    }

    public interface ManualJoystickListener {
        public abstract void readPosition(int x, int y, int ptCenterX, int ptCenterY, int locationX, int locationY, int locationZeroedX, int locationZeroedY);
    }
}
