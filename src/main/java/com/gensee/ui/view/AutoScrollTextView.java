/*
 * Scrolls one line of text leftward across a TextView and reports when it has scrolled past twice.
 * initScrollTextView resets all scroll state and starts a Timer. The Timer's ticks are posted to
 * the UI thread, where countTx shifts the x offset and invalidates. onDraw sets the per-tick step
 * on the first draw after init and paints the text at that offset, and detaching cancels the
 * timer.
 */
package com.gensee.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class AutoScrollTextView extends TextView
{
  private OnAutoScrollTextViewListener onAutoScrollTextViewListener;
  private float textLength = 0f;
  private float tx = 0f;
  private float ty = 0f;
  private Paint paint=null;
  private String text="";
  
  private boolean bInit=false;

  private final static int SCROLL_TIME=6000;
  private final static int PER_SCROLL_TIME=25;
  private Timer timer;
  private float perMoveLenght=0f;
  private int haveScrollTime=0;
  private int nScrollCount=0;
  private int nTimerCount=0;
  private int nWidth=0;

  
  

  public AutoScrollTextView(Context context,AttributeSet attrs)
  {
      super(context, attrs);
  }
  
  
  public void setOnAutoScrollTextViewListener(OnAutoScrollTextViewListener onAutoScrollTextViewListener)
  {
      this.onAutoScrollTextViewListener = onAutoScrollTextViewListener;
  }

  /**
   * An empty text is ignored and leaves any running scroll untouched. Any earlier timer is
   * cancelled first, so repeated calls never leave two timers moving the same offset.
   */
  public void initScrollTextView(WindowManager wm,String text,int color)
  {

      if (!"".equals(text))
      {
          paint = this.getPaint();
          paint.setColor(color);
          this.text = text;
          bInit = true;
          if (timer != null)
          {
              timer.cancel();
              timer = null;
          }
          perMoveLenght = 0f;
          haveScrollTime = 0;
          nScrollCount = 0;
          textLength = paint.measureText(this.text);
          // Baseline y: text size plus top padding puts the glyphs just inside the top padding.
          ty = getTextSize() + getPaddingTop();
          nTimerCount = 0;
          nWidth = 0;
          tx = 0;
          startTimer();
          this.invalidate();
      }
  }
  
  private void startTimer()
  {
    timer = new Timer();
    // The first tick comes after 2000 ms, then one every 25 ms. post() moves each tick onto the UI
    // thread, where onDraw reads the fields it changes.
    timer.schedule( new TimerTask()
    {
      @Override
      public void run()
      {
        post(new Runnable() 
        {
          @Override
          public void run()
          {
    
            countTx();
          }
        });
        }
    },2000,PER_SCROLL_TIME);
  }
  
    @Override
    protected void onDraw(Canvas canvas)
    {
        if (bInit)
        {
            nWidth = this.getWidth();
            bInit = false;
             // Step per 25 ms tick, so the text moves the width of "000000" each second. For
             // example, a 60 px width gives 60 / 1000 * 25 = 1.5 px per tick. Until this runs the
             // step is 0, so ticks do not move the text.
             perMoveLenght = paint.measureText("000000") / 1000.0f * PER_SCROLL_TIME;
        }
        canvas.drawText(text, tx, ty, paint);
        super.onDraw(canvas);
    }
    
    private void countTx()
    {
      tx=tx-perMoveLenght;
      nTimerCount++;
      invalidate();
      // The text's right edge has passed x = 0, so the text is fully off the left side. The first
      // time, the offset resets and a new timer starts with another 2 s pause. The second time
      // ends the scroll and calls the listener.
      if(tx+textLength<=0)
      {
        nScrollCount++;
        if(nScrollCount>=2)
        {
          close();
        }
        else
        {
          haveScrollTime=0;
          nTimerCount=0;
          tx=0;
          invalidate();
          _close();
          startTimer();
        }
      }
    }
    
    @Override
    protected void onDetachedFromWindow()
    {
      super.onDetachedFromWindow();
      _close();
    }

    private void _close()
    {
      if(timer!=null)
      {
        timer.cancel();
        timer=null;
      }
      
    }
    
    private void close()
    {
      _close();
      if(onAutoScrollTextViewListener!=null)
      {
        onAutoScrollTextViewListener.scrollClose();
      }
    }
    
    public interface OnAutoScrollTextViewListener
    {
      public void scrollClose();
    }

}
