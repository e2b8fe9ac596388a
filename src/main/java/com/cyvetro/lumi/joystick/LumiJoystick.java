/*
 * Implements an on-screen virtual joystick: an outer ring image and a core ring image inside a
 * FrameLayout that its RelativeLayout parent positions with margins. UpdateView must run first,
 * because it looks up both rings; the other ring methods use them. SetCenter places the frame
 * under a point and resets the core. touchesBegan or SetTouchToTrack starts tracking a touch.
 * touchesMoved then moves the core ring by margin offsets, kept inside the outer ring, and
 * updateJoystickVector turns those offsets into an X/Y vector in [-1, 1]. A Timer animates the
 * outer ring's scale on the UI thread.
 */
package com.cyvetro.lumi.joystick;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvetro.lumi.R;
import com.cyvetro.lumi.utils.Settings;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The parent must give this view RelativeLayout.LayoutParams, since setScale and SetCenter cast to
 * them.
 */
public class LumiJoystick extends FrameLayout {
    /**
     * Pointer id of the tracked touch; touchesEnded sets it to -1 when tracking stops.
     */
    int id;
    /**
     * Must be an Activity, because the ring animation casts it to post work with runOnUiThread.
     */
    private Context context;
    private ImageView outerRing;
    private ImageView coreRing;

    /**
     * setScale first stores the size factor here; UpdateView then reuses these fields as the outer
     * ring's current display scale for the animation.
     */
    float scale_x;
    float scale_y;

    private Point ptCenter;

    private float joystickVectorX;
    private float joystickVectorY;

    private MotionEvent touchToTrack;
    /**
     * -1 means not yet measured; SetCenter caches half the frame width here on its first call
     * only.
     */
    private float frameRadius;

    private boolean isCoreRingAppearing;

    public LumiJoystick(Context context) {
        super(context);
        init(context);
    }

    public LumiJoystick(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LumiJoystick(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context){
        this.context = context;
        frameRadius = -1;
    }

    /**
     * Multiplies the current layout width and height in place without calling setLayoutParams, so
     * each call compounds on the previous size.
     */
    public void setScale(float x, float y){
        scale_x = x;
        scale_y = y;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();

        params.width  = (int) (params.width * x );
        params.height = (int) (params.height * y);
    }

    //--------------------------------------------------------------
    public void UpdateView(){
        joystickVectorX = 0.0f;
        joystickVectorY = 0.0f;

        outerRing = (ImageCircularProgressView) findViewById(R.id.joystickOuterRing);
        coreRing = (ImageView) findViewById(R.id.joystickCoreRing);
        // Sizes the frame, then both rings, by the same factor; with scaleRatio 2 a 100-pixel ring
        // becomes 200.
        setScale(1.0f * Settings.scaleRatio, 1.0f * Settings.scaleRatio);

        FrameLayout.LayoutParams params_outer = (FrameLayout.LayoutParams) outerRing.getLayoutParams();

        params_outer.width  = (int) (params_outer.width * scale_x );
        params_outer.height  = (int) (params_outer.height * scale_y );
        outerRing.setLayoutParams(params_outer);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) coreRing.getLayoutParams();
        params.width  = (int) (params.width * scale_x );
        params.height  = (int) (params.height * scale_y );
        coreRing.setLayoutParams(params);

        // Starting display scale for the outer ring, from which setupRingAnimations grows it.
        scale_x = 0.45f;
        scale_y = 0.45f;
        outerRing.setScaleX(scale_x);
        outerRing.setScaleY(scale_y);
    }

    //--------------------
    public float getJoystickVectorX ()  {   return joystickVectorX; }
    public float getJoystickVectorY ()  {   return joystickVectorY; }
    //--------------------------------------------------------------
    Timer timerOuterRing;

    /**
     * Starts an animation only when no timer is running. isTouching is captured when scheduling,
     * so a call made during a running animation cannot reverse it.
     */
    public void setupRingAnimations(final boolean isTouching) {
        outerRing.setVisibility(View.VISIBLE);
        if (Settings.IS_HIGH_END_DEVICE) {
            if (timerOuterRing == null) {
                timerOuterRing = new Timer();
                if (timerOuterRing != null) {
                    timerOuterRing.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Every 50 ms the scale steps by 0.1. Growing from 0.45 it
                                    // stops after about six ticks at roughly 1.05; shrinking from
                                    // there it stops at roughly 0.45, the start value.
                                    if (isTouching) {
                                        scale_x += 0.1f;
                                        scale_y += 0.1f;

                                        outerRing.setScaleX(scale_x);
                                        outerRing.setScaleY(scale_y);

                                        if (scale_x >= 1.f) {
                                            if (timerOuterRing != null) {
                                                timerOuterRing.cancel();
                                            }
                                            timerOuterRing = null;
                                        }
                                    } else {
                                        scale_x -= 0.1f;
                                        scale_y -= 0.1f;
                                        outerRing.setScaleX(scale_x);
                                        outerRing.setScaleY(scale_y);
                                        if (scale_x <= .5f) {
                                            if (timerOuterRing != null) {
                                                timerOuterRing.cancel();
                                            }
                                            timerOuterRing = null;
                                        }
                                    }
                                }
                            });
                        }
                    }, 0, 50);
                }
            }
        }
        // Runs whether or not an animation was started.
        updateJoystickVector();
    }

    //--------------------------------------------------------------
    public void updateJoystickVector(){
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) coreRing.getLayoutParams();

        Point coreRingCenter = new Point();
        coreRingCenter.x = params.leftMargin;
        coreRingCenter.y = params.topMargin;

        // Margins hold the core's offset from its rest position, which SetCenter resets to zero.
        // Dividing by half the core size gives a fraction; Y is negated so that upward is
        // positive.
        float dx =  (float) coreRingCenter.x / (coreRing.getWidth() / 2);
        float dy = coreRingCenter.y / -(float)(coreRing.getHeight() / 2);

        joystickVectorX= Math.max(-1F, Math.min(1f, dx));
        joystickVectorY = Math.max(-1F, Math.min(1f, dy));

        // Doubling means half of the core's half-size already reaches full deflection. For
        // example, core width 80 and leftMargin 20 give 20/40 = 0.5, then 1.0.
        joystickVectorX = Math.max(-1F, Math.min(1f, joystickVectorX * 2.0f));
        joystickVectorY = Math.max(-1F, Math.min(1f, joystickVectorY * 2.0f));
    }

    //--------------------------------------------------------------
    public boolean IsTouchToTrack ()            {    return touchToTrack != null;             }
    /**
     * These overloads compare MotionEvent references, not coordinates.
     */
    public boolean IsTouchToTrack (MotionEvent evt)    {  return touchToTrack == evt;      }
    public boolean IsTouchToTrack (MotionEvent evt, int ID) {
        return (touchToTrack == evt && id == ID);
    }
    /**
     * The vector is zeroed only when both the event is null and the id is -1.
     */
    public void    SetTouchToTrack (MotionEvent tt, int anID)   {  touchToTrack  = tt; id = anID; if(touchToTrack == null && id == -1) {joystickVectorX = 0.0f; joystickVectorY = 0.0f;}}
    public void SetCenter (Point pt)    {
        if(frameRadius == -1)
            frameRadius = getWidth() / 2;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();

        // Puts the frame's center at pt. Width 200 and pt (500, 300) give a top margin of 200 and
        // a start margin of 400.
        params.setMargins( 0, pt.y - (int)frameRadius, 0, 0);
        params.setMarginStart(pt.x - (int) frameRadius);
        // touchesMoved measures offsets from this point, so SetCenter must be called before it.
        ptCenter = pt;
        setLayoutParams(params);

        if(coreRing != null) {
            FrameLayout.LayoutParams paramsCoreRing = (FrameLayout.LayoutParams) coreRing.getLayoutParams();
            paramsCoreRing.leftMargin = 0;
            paramsCoreRing.topMargin = 0;

            coreRing.setLayoutParams(paramsCoreRing);
        }
    }

    //--------------------------------------------------------------
    public boolean touchesBegan(MotionEvent event)
    {
        if(touchToTrack == null) {
            Rect rect = new Rect();
            getGlobalVisibleRect(rect);

            // Checks the pointer that caused this action against the view's global visible
            // rectangle. The id is not set here.
            if (rect.contains((int) event.getX(event.getActionIndex()), (int) event.getY(event.getActionIndex()))) {
                touchToTrack = event;
                return true;
            }
        }

        return false;
    }

    //------------------------------------------------------------------------
    public boolean touchesMoved (MotionEvent event, int index)
    {
        boolean isHandled = false;

        // Only the tracked event with the matching pointer id moves the core.
        if(event == null || touchToTrack != event || id != event.getPointerId(index))
            return false;

        Point location = new Point();

        if (event!=null) {
            if(coreRing == null)
                return false;

            location.x = (int) (event.getX(index));
            location.y = (int) (event.getY(index));

            Point locationZeroed = new Point();
            locationZeroed.x = location.x - ptCenter.x;
            locationZeroed.y = location.y - ptCenter.y;

            // Passing x before y makes sin(angle) the X share and cos(angle) the Y share of the
            // touch direction.
            float angle = (float) Math.atan2((float)locationZeroed.x, (float) locationZeroed.y) ;

            // Uses layout sizes, which the setScaleX animation does not change. With outer 200 and
            // core 80, the clamp radius is 100 - 20 = 80.
            float clampRadiusX = (outerRing.getWidth() / 2.0f) - (coreRing.getWidth() / 4.0f);
            float clampRadiusY = (outerRing.getHeight() / 2.0f) - (coreRing.getHeight() / 4.0f);

            float maxX = (float) Math.sin(angle) * clampRadiusX;
            float maxY = (float) Math.cos(angle) * clampRadiusY;

            // Keep the core ring inside the outer ring along the touch direction
            if(((maxX > 0.0f) && (locationZeroed.x > maxX)) || ((maxX < 0.0f) && (locationZeroed.x < maxX))) {
                // Each axis is clamped on its own. A touch 120 px straight right yields maxX = 80,
                // so the core stops at leftMargin 80.
                location.x = (int) maxX + ptCenter.x ;
            }

            if(((maxY > 0.0f) && (locationZeroed.y > maxY)) || ((maxY < 0.0f) && (locationZeroed.y < maxY))) {
                location.y = (int) maxY + ptCenter.y ;
            }

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) coreRing.getLayoutParams();
            params.leftMargin = location.x - ptCenter.x;
            params.topMargin = location.y - ptCenter.y;

            coreRing.setLayoutParams(params);

            updateJoystickVector();
            isHandled = true;
        }

        return isHandled;
    }

    //------------------------------------------------------------------------
    public void touchesEnded (MotionEvent event)
    {
        // Only the matching event and pointer end tracking. The vector and the core position are
        // left as they are.
        if(touchToTrack != null && touchToTrack == event && id == event.getPointerId(event.getActionIndex())) {
            touchToTrack = null;
            // Cancelling stops any running animation at its current scale.
            if (timerOuterRing != null)
                timerOuterRing.cancel();

            timerOuterRing = null;
            id = -1;
        }
    }

    public void showOuterRing(boolean isShow){
        if(isShow)
            outerRing.setVisibility(View.VISIBLE);
        else
            outerRing.setVisibility(View.INVISIBLE);
    }

    public int getOuterRingWidth(){
        return getWidth();
    }
    /**
     * Derived from the frame width, not measured from the core ring view.
     */
    public int getCoreRingWidth(){
        return getWidth()/2;
    }
}
//end of LumiJoystick
