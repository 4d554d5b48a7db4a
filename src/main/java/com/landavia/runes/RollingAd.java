/*
 * Scrolls a line of text from the right edge to off the left edge while a tick lies within its
 * start to end window, optionally repeating every 15000 ticks. A tap in its band launches an
 * Intent. init must set the shared activity, paint and canvas width before any instance is built,
 * because setup measures the text with them.
 */
package com.landavia.runes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

public class RollingAd {
  static Activity app;
  static Paint textPaint;
  static float mCanvasWidth;
  
  String text;
  Intent click;
  int start;
  int end;
  float y;
  float x;
  float pathWidth;
  boolean repeat;
  
  RollingAd(String text, Intent click, int start, int end, float y)
  {
	  setup(text, click, start, end, y, false);
  }
  
  RollingAd(String text, Intent click, int start, int end, float y, boolean repeat)
  {
	  setup(text, click, start, end, y, repeat);
  }
  
  private void setup(String text, Intent click, int start, int end, float y, boolean repeat)
  {
	  this.text = text; this.click = click;	  
	  this.start = start; this.end = end; this.y = y;
	  this.repeat = repeat;
	  
	  // The full travel distance: from just off the right edge until the text has wholly left the
	  // left edge.
	  pathWidth = mCanvasWidth + textPaint.measureText(this.text);	  
  }
  
  private boolean draw = false;
  
  static void init(Activity app, Paint textPaint, float mCanvasWidth)
  {
	  RollingAd.app = app;
	  RollingAd.textPaint = textPaint;
	  RollingAd.mCanvasWidth = mCanvasWidth;		  
  }
  
  public void onClick()
  {
	   if (click != null)
	     app.startActivity(click);
  }
  
  public void draw(Canvas canvas)
  {
	  if (draw)
		 canvas.drawText(text, x, y, textPaint);
  }
  
  public void update(float tick)
  {
       if (tick > start && tick < end)
       {
    	   draw = true;
    	   // The text moves linearly over the window. For example, with canvas 1000, text 200, a
    	   // path of 1200 and a window from 0 to 1000: tick 1 gives x ≈ 999, tick 500 gives 400,
    	   // and near tick 1000 x reaches -200.
    	   x = pathWidth * ((end - start - (tick - start)) / (float) (end - start))
    			   - (pathWidth - mCanvasWidth);
       } else
       {
    	 draw = false;
    	 // Once past the end, a repeating ad moves its window 15000 ticks later and shows again
    	 // when the tick reaches it.
    	 if (tick > end && repeat)
    	 {
    		 start += 15000;
    		 end += 15000;
    	 }
       }
  }
  
  public boolean isShowing(float tick)
  {
	  return (tick >= start && tick <= end);
  }
  
  public boolean doClick(MotionEvent e, float tick)
  {
	  // The hit band is vertical only: from half a text size above the baseline y to one and a
	  // half text sizes below it, during the window.
	  if (click != null && tick > start && tick < end
   		     && e.getY() > y - textPaint.getTextSize() * 0.5f
   		      && e.getY() < y - textPaint.getTextSize() * -1.5f)
	     {
	        app.startActivity(click);
	        return true;
	     }
	  else return false;	  
  }
}
