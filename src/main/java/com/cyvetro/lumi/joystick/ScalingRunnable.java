/*
 * Pulses a view's scale back and forth between a start and an end value, moving by one step per
 * run call. It reverses direction at each bound and can flag that it is finished when it first
 * reaches the end.
 */
package com.cyvetro.lumi.joystick;

import com.cyvetro.lumi.draganddrop.ActionView;

public class ScalingRunnable implements Runnable {
    protected ActionView m_imgView;
    protected double m_startFadingValue;
    protected double m_endFadingValue;
    protected double m_stepValue;
    protected boolean m_isRepeat;
    protected boolean m_didFinished;

    public ScalingRunnable() {
    }

    public ScalingRunnable(final ActionView imgView, double startFadingValue, double endFadingValue, double stepValue, boolean isRepeat) {
        m_imgView = imgView;
        m_startFadingValue = startFadingValue;
        m_endFadingValue = endFadingValue;
        m_stepValue = stepValue;
        m_isRepeat = isRepeat;
        m_didFinished = false;
    }

    @Override
    public void run() {
        // Only the X scale is read, and the result is written to both axes. With bounds 1.0 to 1.2
        // and a step of 0.05, 1.15 becomes 1.2, the step flips to -0.05, and the view shrinks back
        // toward 1.0. Without repeat, m_didFinished becomes true on reaching the end, but later
        // calls still move the scale.
        float scale=m_imgView.getScaleX();
        scale+=m_stepValue;
        if (scale >= m_endFadingValue) {
            if (!m_isRepeat) {
                m_didFinished=true;
            }
            m_stepValue = -m_stepValue;
            scale=(float)m_endFadingValue;
        } else if (scale <= m_startFadingValue) {
            m_stepValue = -m_stepValue;
            scale=(float)m_startFadingValue;
        }
        m_imgView.setScaleX(scale);
        m_imgView.setScaleY(scale);
    }

    public boolean IsFinished(){
        return this.m_didFinished;
    }
}
