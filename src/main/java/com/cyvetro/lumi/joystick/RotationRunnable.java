/*
 * Each run call turns an image view by a fixed step added to its current rotation, so repeated
 * runs give an open-ended spin.
 */
package com.cyvetro.lumi.joystick;

import android.widget.ImageView;

public class RotationRunnable implements Runnable {
    protected ImageView m_imgView;
    protected double m_startFadingValue;
    protected double m_endFadingValue;
    protected double m_stepValue;
    protected boolean m_didFinished;


    public RotationRunnable() {
    }

    public RotationRunnable(final ImageView imgView, double stepValue) {
        m_imgView = imgView;
        m_startFadingValue = 0;
        m_endFadingValue = 360;
        m_stepValue = stepValue;
        m_didFinished = false;
    }

    @Override
    public void run() {
        // The angle is not wrapped: a rotation of 350 with a step of 15 becomes 365.
        float rotation_t=this.m_imgView.getRotation();
        rotation_t+=this.m_stepValue;
        this.m_imgView.setRotation(rotation_t);
    }

    public boolean IsFinished(){
        return this.m_didFinished;
    }
}
