/*
 * Contract for each screen the switcher shows: scaled once, drawn onto canvases, given touches,
 * then released.
 */
package com.brarezo.myfirsttangramslite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

public interface Screen {

	abstract public void initScale(Bitmap background, int width, int height);
	
	abstract public void doDraw(Canvas canvas);
	
	abstract public boolean onTouchEvent(MotionEvent event);
	
	abstract public void release();

}
