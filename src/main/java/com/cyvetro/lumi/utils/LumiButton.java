/*
 * An image view that acts as a touch button with two states, Normal and Highlighted, each mapped
 * to a drawable id. The caller forwards touches through touchesBegan, touchesMoved and
 * touchesEnded; these hit-test the pointer against the view's global visible rectangle, remember
 * the one event and pointer id being tracked, and move the state through setButtonState.
 * setButtonState swaps the image and tells the delegate when the button is pressed or released.
 * The load*Button methods set up arrow buttons from drawables named in the app package.
 */
package com.cyvetro.lumi.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Timer;

/**
 * LumiButton
 *
 *
 */
public class LumiButton extends ImageView {

    protected boolean buttonLoaded = false;

    protected BitmapDrawable bgDrawable;
    protected Paint bgPaint;

    protected Timer buttonHoldTimer;

    /**
     * Receives the press, release and hold callbacks; every call site checks it for null first.
     */
    protected LUMIButtonDelegate delegate = null;
    public void SetLumiButtonDelegate(LUMIButtonDelegate aDelegate){ this.delegate = aDelegate; }

    // Button value for tracking
    protected int id;

    // touch
    protected MotionEvent touchToTrack = null;
    /**
     * Maps a state's ordinal to a drawable id; setButtonState falls back to the Normal entry when
     * a state has none.
     */
    protected HashMap<Integer, Integer> buttonImages = new HashMap<Integer, Integer>();
    protected LumiButtonState buttonState = LumiButtonState.Normal;
    /**
     * When true, a finger that lands elsewhere and slides onto the button can select it in
     * touchesMoved.
     */
    protected boolean selectableFromTouchMoved = true;


    public LumiButton(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        if (!buttonLoaded){
            // Field initializers have already run at this point, so a loadButton override can use
            // buttonImages.
            loadButton();
            buttonLoaded = true;
        }
    }

    public LumiButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!buttonLoaded){
            loadButton();
            buttonLoaded = true;
        }
    }

    public LumiButton(Context context) {
        super(context);
        if (!buttonLoaded){
            loadButton();
            buttonLoaded = true;
        }
    }

    /**
     * Empty hook for subclasses, run from each constructor.
     */
    protected void loadButton() {
    }

    public void loadLeftButton(){
        // getIdentifier returns 0 when the app package has no drawable of that name.
        int offImage = getResources().getIdentifier("drive_left", "drawable", getContext().getPackageName());
        int onImage = 0;

        setButtonImage(offImage, LumiButtonState.Normal);
        // The highlighted image is 0; setButtonState still passes it to setImageResource, because
        // only -1 means "no image".
        setButtonImage(onImage, LumiButtonState.Highlighted);
        setImageResource(offImage);
    }


    public void loadRightButton(){
        int offImage = getResources().getIdentifier("drive_right", "drawable", getContext().getPackageName());
        int onImage = 0;

        setButtonImage(offImage, LumiButtonState.Normal);
        setButtonImage(onImage, LumiButtonState.Highlighted);
        setImageResource(offImage);

    }


    public void loadUpButton(){
        int offImage = getResources().getIdentifier("drive_up", "drawable", getContext().getPackageName());
        int onImage = 0;

        setButtonImage(offImage, LumiButtonState.Normal);
        setButtonImage(onImage, LumiButtonState.Highlighted);
        setImageResource(offImage);

    }


    public void loadDownButton(){
        int offImage = getResources().getIdentifier("drive_down", "drawable", getContext().getPackageName());
        int onImage = 0;

        setButtonImage(offImage, LumiButtonState.Normal);
        setButtonImage(onImage, LumiButtonState.Highlighted);
        setImageResource(offImage);
    }


    /**
     * Forwards a hold to the delegate, if one is set.
     */
    void buttonHoldTimerCallback() {
        // LUMIButton button hold handler
        if (delegate != null){
            delegate.lumiButtonHold(this);
        }
    }


    public void setButtonImage(final int idImg, final LumiButtonState aState){
        if (buttonImages==null){
            buttonImages = new HashMap<Integer, Integer>();
        }

        buttonImages.put(aState.ordinal(), idImg);
        // Only the Normal image is shown right away; the view's context must be an Activity, since
        // the update is posted with runOnUiThread.
        if (aState == LumiButtonState.Normal){
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                public void run() {
                    LumiButton.this.setImageResource(idImg);
                }
            });
        }
    }


    public void setButtonState(LumiButtonState aState){

        LumiButtonState lastState = buttonState;
        // Setting the current state again returns here, so the delegate hears only real
        // transitions.
        if (aState==buttonState){
            return;
        }

        buttonState = aState;

        int idImg = -1;
        if (buttonImages!=null){
            if (buttonImages.containsKey(aState.ordinal())){
                // Example: after loadLeftButton, going to Highlighted finds key 1 mapped to 0, so
                // idImg becomes 0 and is applied.
                idImg = buttonImages.get(aState.ordinal());
            }
            else if (buttonImages.containsKey(LumiButtonState.Normal.ordinal())){
                idImg = buttonImages.get(LumiButtonState.Normal.ordinal());
            }
        }

        if (idImg!=-1){
            setImageResource(idImg);
        }
        // Entering Highlighted reports a press; leaving Highlighted for another state reports a
        // release. Either way any hold timer is cancelled and cleared.
        if (aState==LumiButtonState.Highlighted){

            if (delegate != null){
                delegate.lumiButtonPressed(this);
            }

            if (buttonHoldTimer!=null){
                buttonHoldTimer.cancel();
                buttonHoldTimer = null;
            }
        }
        else{
            if(lastState == LumiButtonState.Highlighted){

                if (delegate != null){
                    delegate.lumiButtonReleased(this);
                }

                if (buttonHoldTimer!=null){
                buttonHoldTimer.cancel();
                buttonHoldTimer = null;
            }
            }
        }
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }


    public boolean touchesBegan(MotionEvent aMotion){

        // Only INVISIBLE is rejected; other visibility values go on to the hit test.
        if (getVisibility()==View.INVISIBLE){
            return false;
        }

        // Only one touch is tracked at a time; another finger is ignored until the tracked one
        // ends.
        if (touchToTrack != null){
            return false;
        }

        Rect r = new Rect();
        getGlobalVisibleRect(r);
        // The pointer that raised the event is tested, and its coordinates must be in the same
        // global space as the rectangle.
        if (r.contains((int) aMotion.getX(aMotion.getActionIndex()), (int) aMotion.getY(aMotion.getActionIndex()) )) {
            setButtonState(LumiButtonState.Highlighted);
            // The event object itself is stored; touchesEnded later compares against it by
            // identity.
            touchToTrack = aMotion;
            id = aMotion.getPointerId(aMotion.getActionIndex());
            return true;
        }
        return false;
    }

    // do if self is active and aTouch has row and column that within the bounds of 'self'
    public boolean touchesMoved(MotionEvent aMotion, int index){

        if (getVisibility()==View.INVISIBLE){
            return false;
        }


        Rect r = new Rect();
        getGlobalVisibleRect(r);

        // With no touch tracked, the moving pointer can claim the button if sliding selection is
        // allowed and the pointer is inside.
        if (touchToTrack == null) {
            if (!selectableFromTouchMoved){
                return false;
            }
            if( !r.contains((int) aMotion.getX(index), (int) aMotion.getY(index) )){
                return false;
            }

            // newly selected
            setButtonState(LumiButtonState.Highlighted);
            touchToTrack = aMotion;
            id = aMotion.getPointerId(index);
            return true;

        } else if ( id == aMotion.getPointerId(index) ) {
            if(r.contains((int) aMotion.getX(index), (int) aMotion.getY(index) )){
                setButtonState(LumiButtonState.Highlighted);
                return true;
            }
            setButtonState(LumiButtonState.Normal);
            return false;
        }

        
        // Moves of any other pointer are ignored.
        return false;
    }


    public boolean touchesEnded(MotionEvent aMotion){
        // if this is the touch we're tracking...
        if(getVisibility() == View.INVISIBLE){
            return false;
        }
        // Matches only when the very event object stored earlier is passed back and the ending
        // pointer has the tracked id.
        if((touchToTrack == aMotion) && (id ==  aMotion.getPointerId(aMotion.getActionIndex()))){
            // make this button normal and not tracking touches anymore
            this.setButtonState(LumiButtonState.Normal);
            touchToTrack = null;
            // -1 marks that no pointer is tracked.
            id = -1;
            return true;
        }
        return false;
    }


    public static enum LumiButtonState{
        Normal,
        Highlighted
    }

    /**
     * Callbacks for button events: pressed and released come from setButtonState, hold from
     * buttonHoldTimerCallback.
     */
    public interface LUMIButtonDelegate {
        public void lumiButtonPressed(LumiButton aButton);
        public void lumiButtonReleased(LumiButton aButton);
        public void lumiButtonValueChanged(LumiButton aButton);
        public void lumiButtonHold(LumiButton aButton);
    }
}
