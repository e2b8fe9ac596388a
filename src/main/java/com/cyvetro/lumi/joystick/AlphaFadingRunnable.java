/*
 * Moves an alpha value back and forth between a start and an end value, reversing at each end, and
 * applies it to a red foreground paint once one has been set. Each run takes one step. When a
 * Handler is given, run reposts itself every m_stepTime seconds, and Stop removes the pending post
 * and drops the handler. With neither a timer nor a handler, the paint is set fully opaque
 * instead.
 */
package com.cyvetro.lumi.joystick;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.widget.ImageView;

import java.util.Timer;

public class AlphaFadingRunnable implements Runnable
{
	protected Timer m_timerAlpha;
	protected Paint mPaintForeground;
	protected ImageView  m_imgView;
	protected double m_startFadingValue;
	protected double m_endFadingValue;
	protected double m_stepValue;
	protected boolean m_isRepeat;
	protected boolean m_didFinished;
	protected Handler m_handler;
	protected float m_stepTime;
	// The alpha carries over from run to run; the first run starts from 0.7.
	protected float alpha_t = 0.7f;
	
	public AlphaFadingRunnable()
	{}
	
	public AlphaFadingRunnable(ImageView  imgView, double startFadingValue, double endFadingValue, double stepValue, boolean isRepeat)
	{
		m_imgView = imgView;
		m_startFadingValue = startFadingValue;
		m_endFadingValue = endFadingValue;
		m_stepValue = stepValue;
		m_isRepeat = isRepeat;
		m_didFinished = false;
		m_handler = null;
		m_stepTime = 0;
	}
	
	/**
	 * stepTime is the delay between runs, in seconds, and is used only when a handler is set.
	 */
	public AlphaFadingRunnable(ImageView  imgView, double startFadingValue, double endFadingValue, double stepValue, boolean isRepeat, Handler handler, float stepTime)
	{
		m_imgView = imgView;
		m_startFadingValue = startFadingValue;
		m_endFadingValue = endFadingValue;
		m_stepValue = stepValue;
		m_isRepeat = isRepeat;
		m_didFinished = false;
		m_handler = handler;
		m_stepTime = stepTime;
	}

	@Override
	public void run() 
	{
		// Each run moves the alpha on by the step, e.g. a step of 0.1 takes 0.7 to 0.8, then 0.9.
		alpha_t += m_stepValue;			
		
		// Reaching the end reverses the step and clamps: for example, with an end of 1.0, an alpha
		// of 1.05 becomes 1.0 and the step turns negative.
		if(alpha_t >=m_endFadingValue)
		{
			// Only a non-repeating fade is marked finished, but stepping still goes on afterwards.
			if(m_isRepeat == false)
			{
				m_didFinished = true;
			}
			m_stepValue = -m_stepValue;
			alpha_t =(float)m_endFadingValue;
		}
		else 
		{
			if(alpha_t <=m_startFadingValue)
			{
				m_stepValue = -m_stepValue;
				alpha_t =(float)m_startFadingValue;
			}
		}
		
		m_imgView.setAlpha(1.0f);
				
		if(mPaintForeground!=null)
		{
			if(m_timerAlpha==null&&m_handler==null)
			{
				mPaintForeground.setColor(Color.argb(255, 255, 0, 0));
			}
			else
			{
				// Maps alpha from the 0 to 1 range onto 0 to 255; for example, 0.7 gives 178.
				int alphaValue = (int)(255.0f*alpha_t);
				mPaintForeground.setColor(Color.argb(alphaValue, 255, 0, 0));
			}
		}		
		
		if(m_handler!=null)
		{
			// The delay is converted from seconds to milliseconds, so 0.05 gives 50.
			m_handler.postDelayed(this, (int)(1000.0f*m_stepTime));
		}
	}
	
	public boolean IsFinished()
	{
		return m_didFinished;
	}
	
	public void setHandler(Handler aHandler)
	{
		m_handler = aHandler;
	}
	
	public Handler getHandler()
	{
		return m_handler;
	}
	
	/**
	 * Removes any pending repost and clears the handler, so later runs no longer post again.
	 */
	public void Stop()
	{
		if(m_handler!=null)
			m_handler.removeCallbacks(this);
		
		setHandler(null);
	}

	public Timer getM_timerAlpha() {
		return m_timerAlpha;
	}

	public void setM_timerAlpha(Timer m_timerAlpha) {
		this.m_timerAlpha = m_timerAlpha;
	}
	
	public void setM_PaintForeground(Paint aPaint) {
		this.mPaintForeground = aPaint;
	}
	

}
