/*
 * Draws one line of text that, when wider than the view, scrolls right to left in a loop driven by
 * a Timer. initScrollTextView stores the text and colour, stops any running timer and sets a flag.
 * The next onDraw sees the flag and starts the timer. Each tick posts countTx to the view's thread
 * to shift the x position and redraw.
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

public class QaScrollTextView extends TextView{
	private float textLength = 0f;//文本长度
	private float tx = 0f;//开始绘制位移显示文本的位置
	private float ty = 0f;//开始绘制位移显示文本的位置
	private Paint paint = null;//画笔
	private String text = "";//滚动显示的文本
	private boolean bInit = false;
	private Timer timer;
	private int perMoveLenght = 0;
	private static final int PER_SCROLL_TIME = 150;
	private static final int SCROLL_TIME = 6000;
	private int haveScrollTime = 0;//已经显示了多少时间
	public QaScrollTextView(Context context,AttributeSet attributeSet){
		super(context, attributeSet);
	}
	
	public void initScrollTextView(WindowManager windowManager, String text,int color) {
		paint = getPaint();
		paint.setColor(color); 
		this.text = text;
		bInit = true;
		if(null != timer) {
			timer.cancel();
			timer = null;
		}
		perMoveLenght = 0;
		haveScrollTime = 0;

		textLength = paint.measureText(text);
		// Baseline for drawText: one text size below the top padding.
		ty = this.getTextSize() + getPaddingTop();
		invalidate();
	}
    @Override
    protected void onDraw(Canvas canvas) { 
    	//获得当前要显示文本的开始滚动的位置
    	if(textLength <= this.getWidth()) {
    		canvas.drawText(text, 0,ty, paint); 
    	} else {
    		if(bInit) {
        		tx = getWidth();//开始绘制位移显示文本
	    		 bInit = false;
	    		 int moveLength = (int) (textLength + getWidth());
	    		 // The full travel, text length plus view width, is split over 6000/150 = 40
	    		 // ticks. Text 800 px long in a 400 px view moves 1200/40 = 30 px per tick.
	    		 perMoveLenght = moveLength / (SCROLL_TIME / PER_SCROLL_TIME);
	    		 if(null != timer) {
	    			 timer.cancel();
	    			 timer = null;
	    		 }
	    		 timer = new Timer();
	    		 timer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						// The Timer runs on its own thread, so the position change and invalidate
						// are posted to the view's thread.
						QaScrollTextView.this.post(new Runnable() {
							
							@Override
							public void run() {
								countTx();
							}
						});
					}
				}, PER_SCROLL_TIME, PER_SCROLL_TIME);
	    	 }
	    	 canvas.drawText(text, tx, ty, paint);
    	}
    	
    	super.onDraw(canvas);
    }

	private void countTx() {
		
		haveScrollTime += PER_SCROLL_TIME;
		tx -= perMoveLenght;
		invalidate();
		// After 40 ticks the text jumps back to the right edge and the cycle restarts.
		if(haveScrollTime >= SCROLL_TIME) {
			haveScrollTime = 0;
			tx= getWidth();
		}
	}

	public void close() {
		if(null != timer) {
			timer.cancel();
			timer = null;
		}
	}
}
