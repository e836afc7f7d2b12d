/*
 * Shows the level picker. Every level is a case in a two-row grid drawn onto one wide off-screen
 * bitmap, and only a window of it between a left and a right arrow is shown; the window scrolls
 * horizontally by dragging, flinging or tapping the arrows. The static decorations and the grid
 * are rebuilt lazily by redraw on the next doDraw whenever initScale, reset, setCompleted or
 * restoreState sets mRedrawNeeded. A tap on a case reports its index to the MenuListener, the
 * more-games image reports -1, and the back image calls onBackPressed. Completion flags are saved
 * to and restored from SharedPreferences as one boolean per level.
 */
package com.brarezo.myfirsttangramslite;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.Scroller;

public class LevelSelectScreen implements Screen {
	
	/**
	 * Key prefix for the saved flags; level 3 is stored under puzzleCompleted3.
	 */
	private static final String COMPLETED_PREF_PUZZLE_PREFIX = "puzzleCompleted";

	/**
	 * Name of the field in R.array, looked up by reflection, that lists one completed-state
	 * drawable per level.
	 */
	private static final String MENU_COMPLETED_RES_NAME = "menuItemsCompleted";

	private final ScreenSwitcher mParent;
	
	private final Paint mPaint;
	private final MenuItem[] mItems;
	private Scroller mScroller;
	/**
	 * Current horizontal scroll of the menu bitmap in design units, kept between 0 and the menu
	 * width minus the window width.
	 */
	private int mScrollX;
	private int mDeltaX;
	private int mDeltaY;
	private Rect mMenuCoords;
	private Rect mLeftCoords;
	private Rect mRightCoords;
	
	private float m_scale;
	private Bitmap mInheritedBackground;
	private Bitmap mStaticBackground;
	private Canvas mStaticBackgroundCanvas;
	private Bitmap mMenu;
	private Canvas mMenuCanvas;
	private MenuListener mListener;
	private final Bitmap mCase;
	private final Bitmap mUncompleted;
	private VelocityTracker mVelocityTracker;
	private float mLastMotionX;
	private boolean mIsBeingDragged;
	/**
	 * Set whenever static content or completion flags change; doDraw then calls redraw before it
	 * draws.
	 */
	private boolean mRedrawNeeded;
	private Rect mBackCoords;
	private Rect mMoreCoords;

	public LevelSelectScreen(ScreenSwitcher parent) throws Exception {
		mParent = parent;
		mPaint = mParent.mPaint;
		
		Resources res = mParent.getResources();
		// getField throws when no field of that name exists, which is why the constructor declares
		// Exception.
		TypedArray menuItemCompleted = res.obtainTypedArray(
				R.array.class.getField(MENU_COMPLETED_RES_NAME).getInt(null));

		// The array length sets the number of levels, and each entry is the drawable shown inside
		// a completed case.
		mItems = new MenuItem[menuItemCompleted.length()];
		mCase = BitmapFactory.decodeResource(res, R.drawable.case_select_level);
		mUncompleted = BitmapFactory.decodeResource(res, R.drawable.case_select_level_vide);
		for (int i = 0; i < mItems.length; i++) {
			mItems[i] = new MenuItem(BitmapFactory.decodeResource(res, menuItemCompleted.getResourceId(i, -1)));
		}
		menuItemCompleted.recycle();
	}

	@Override
	public void initScale(Bitmap background, int width, int height) {
		mInheritedBackground = background;

		int cvWidth = mParent.getActualWidth();
		int cvHeight = mParent.getActualHeight();
		
		mStaticBackground = Bitmap.createBitmap(cvWidth, cvHeight, Bitmap.Config.RGB_565);
		mStaticBackgroundCanvas = new Canvas(mStaticBackground);
		
		// Fit-and-centre scale; mDeltaX and mDeltaY are margins in design units that redraw reuses
		// to place every decoration.
		m_scale = Math.min((float) cvWidth / width, (float) cvHeight / height);
		mDeltaX = Math.round((cvWidth / m_scale - width) / 2f);
		mDeltaY = Math.round((cvHeight / m_scale - height) / 2f);
		
		//Menu bitmap holds all items in two rows; only a part of it is shown and scrolled horizontally
		mMenu = Bitmap.createBitmap(mCase.getWidth() * (mItems.length / 2), mCase.getHeight() * 2, Bitmap.Config.ARGB_8888);
		mMenuCanvas = new Canvas(mMenu);
		
		mScroller = new Scroller(mParent.getContext());
		// The freshly created bitmaps are still empty, so the next doDraw must fill them through
		// redraw.
		mRedrawNeeded = true;
	}

	private void redraw() {
		Resources res = mParent.getResources();

		mStaticBackgroundCanvas.drawBitmap(mInheritedBackground, 0, 0, null);
		// Decorations are drawn in design units, while the inherited background above is drawn
		// unscaled at canvas size.
		int sc = mStaticBackgroundCanvas.save(); 
		mStaticBackgroundCanvas.scale(m_scale, m_scale);
		
		Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.lite);
		mStaticBackgroundCanvas.drawBitmap(bitmap, Math.round(mParent.getActualWidth() / m_scale) - bitmap.getWidth(), 0, mPaint);
		bitmap.recycle();
		bitmap = BitmapFactory.decodeResource(res, R.drawable.level);
		mStaticBackgroundCanvas.drawBitmap(bitmap, mDeltaX, mDeltaY, mPaint);
		// The level title is kept until the end of redraw because its size positions the arrows,
		// the window and the buttons below.
		Bitmap title = bitmap;
		
		bitmap = BitmapFactory.decodeResource(res, R.drawable.left);
		int menuLeft = bitmap.getWidth();
		// The menu window is centred vertically two thirds of the way down the title.
		int menuCentreY = mDeltaY + title.getHeight() * 2 / 3;
		mLeftCoords = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		mLeftCoords.offset(0, menuCentreY - bitmap.getHeight() / 2);
		mStaticBackgroundCanvas.drawBitmap(bitmap,  mLeftCoords.left, mLeftCoords.top, mPaint);
		bitmap.recycle();
		bitmap = BitmapFactory.decodeResource(res, R.drawable.shadow_left);
		mStaticBackgroundCanvas.drawBitmap(bitmap, menuLeft, menuCentreY - bitmap.getHeight() / 2, mPaint);
		bitmap.recycle();

		bitmap = BitmapFactory.decodeResource(res, R.drawable.right);
		// menuRight is the left edge of the right arrow, placed so the arrow ends at the title
		// width plus twice the horizontal margin.
		int menuRight = title.getWidth() + mDeltaX * 2 - bitmap.getWidth();
		// The visible menu window sits between the left arrow and the right arrow and is two cases
		// tall, centred on menuCentreY.
		mMenuCoords = new Rect(menuLeft, menuCentreY - mCase.getHeight(), menuRight, mCase.getHeight() + menuCentreY);
		mRightCoords = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		mRightCoords.offset(menuRight, menuCentreY - bitmap.getHeight() / 2); 
		mStaticBackgroundCanvas.drawBitmap(bitmap, mRightCoords.left, mRightCoords.top, mPaint);
		bitmap.recycle();
		bitmap = BitmapFactory.decodeResource(res, R.drawable.shadow_right);
		mStaticBackgroundCanvas.drawBitmap(bitmap, menuRight - bitmap.getWidth(), menuCentreY - bitmap.getHeight() / 2, mPaint);
		bitmap.recycle();
		
		bitmap = BitmapFactory.decodeResource(res, R.drawable.backlevel);
		mBackCoords = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The back button is centred horizontally over the title at the top of the visible area.
		mBackCoords.offset((title.getWidth() - bitmap.getWidth()) / 2 + mDeltaX, 0);
		mStaticBackgroundCanvas.drawBitmap(bitmap, mBackCoords.left, mBackCoords.top, mPaint);
		bitmap.recycle();
		
		bitmap = BitmapFactory.decodeResource(res, R.drawable.moregames);
		mMoreCoords = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The more-games button is bottom-aligned at the title height plus twice the vertical
		// margin, and the credit image is stacked just above it.
		mMoreCoords.offset((title.getWidth() - bitmap.getWidth()) / 2 + mDeltaX,
				title.getHeight() - bitmap.getHeight() + mDeltaY * 2);
		mStaticBackgroundCanvas.drawBitmap(bitmap, mMoreCoords.left, mMoreCoords.top, mPaint);
		bitmap.recycle();
		
		bitmap = BitmapFactory.decodeResource(res, R.drawable.ar_entertainment);
		mStaticBackgroundCanvas.drawBitmap(bitmap, mDeltaX + (title.getWidth() - bitmap.getWidth()) / 2,
				mMoreCoords.top - bitmap.getHeight(), mPaint);
		bitmap.recycle();
		title.recycle();
		
		mStaticBackgroundCanvas.restoreToCount(sc);

		//Redraw the menu
		mMenuCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
		// Items fill the grid column by column. For example, item 5 goes to column 2, row 1, at (2
		// * case width, case height). The clear just above wipes the earlier drawing, so changed
		// completion states replace the old ones.
		for (int i = 0; i < mItems.length; i++) {
			mItems[i].setPosition(i / 2 * mCase.getWidth(), i % 2 * mCase.getHeight());
			mItems[i].draw(mMenuCanvas);
		}
		
		mRedrawNeeded = false;
	}

	@Override
	public void doDraw(Canvas canvas) {
		if (mRedrawNeeded) {
			redraw();
		}
		
		canvas.drawBitmap(mStaticBackground, 0, 0, null);
		
		// computeScrollOffset advances a running fling or arrow scroll and returns false once it
		// has finished, which leaves mScrollX where dragging put it.
		if (mScroller.computeScrollOffset()) {
			mScrollX = mScroller.getCurrX();
		}
		
		int sc = canvas.save(); 
 		canvas.scale(m_scale, m_scale);
		// The source rectangle is a window-sized slice of the menu bitmap starting at mScrollX,
		// drawn into the window in design units.
		canvas.drawBitmap(mMenu, 
				new Rect(mScrollX, 0, mMenuCoords.width() + mScrollX, mMenuCoords.height()), 
				mMenuCoords, 
				mPaint);
		canvas.restoreToCount(sc);
	}

	public void setListener(MenuListener listener) {
		this.mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Masking removes the pointer index bits from the action code before comparing.
		final int eventaction = event.getAction() & MotionEvent.ACTION_MASK;

		// Touch coordinates are converted to design units to match the stored rectangles.
		int x = Math.round(event.getX() / m_scale);
		int y = Math.round(event.getY() / m_scale);
		
		// Largest allowed scroll offset, reached when the window shows the last columns.
		int max = mMenu.getWidth() - mMenuCoords.width();
		if (mMenuCoords.contains(x, y)) {
			if (mVelocityTracker == null) {
				mVelocityTracker = VelocityTracker.obtain();
			}
			// The tracker records only the movements that happen inside the window.
			mVelocityTracker.addMovement(event);
			
			switch (eventaction) {
			case MotionEvent.ACTION_DOWN:
				// A touch during a running scroll stops it and goes straight into dragging, so the
				// user can catch a fling.
				if (!mScroller.isFinished()) {
					mIsBeingDragged = true;
					mScroller.abortAnimation();
				}
				mLastMotionX = x;
				return true;
				
			case MotionEvent.ACTION_MOVE:
				if (mIsBeingDragged) {
					// Moving the finger left scrolls right. With mLastMotionX 300, x 280 and
					// mScrollX 100, the new offset is 120, which is then clamped to 0..max.
					int scrollX = (int) (mLastMotionX - x) + mScrollX;
					mLastMotionX = x;
					mScrollX = Math.max(0, Math.min(max, scrollX));
				} else {
					final int xDiff = (int) Math.abs(x - mLastMotionX);
					// A touch turns into a drag only after it moves more than 16 design units, so
					// small jitter during a tap still counts as a tap.
					if (xDiff > 16) {
						mIsBeingDragged = true;
					}
				}
				return true;
			}
		} else {
			if (eventaction == MotionEvent.ACTION_DOWN) {
				if (mLeftCoords.contains(x, y)) {
					if (!mScroller.isFinished()) {
						mScroller.abortAnimation();
					}
					// Scrolls back by one window width or to the start, whichever is nearer. At
					// mScrollX 150 with a 400-wide window, dx is max(-150, -400) = -150.
					mScroller.startScroll(mScrollX, 0, Math.max(-mScrollX, -mMenuCoords.width()), 0);
					return true;
				} else if (mRightCoords.contains(x, y)) {
					if (!mScroller.isFinished()) {
						mScroller.abortAnimation();
					}
					// Scrolls forward by one window width, limited so the offset never goes past
					// max.
					mScroller.startScroll(mScrollX, 0,
							Math.min(mMenu.getWidth() - mMenuCoords.width() - mScrollX, mMenuCoords.width()), 0);
					return true;
				} else if (mBackCoords.contains(x, y)){
					if (mListener != null) {
						mListener.onBackPressed();
					}
					return true;
				} else if (mMoreCoords.contains(x, y)){
					if (mListener != null) {
						mListener.onMenuItemActivated(-1);
					}
					return true;
				}
			}
		}
		
		// A release is handled even outside the window, so a drag that leaves the window still
		// ends and frees the tracker.
		if (eventaction == MotionEvent.ACTION_UP) {
			if (mIsBeingDragged) {
				final VelocityTracker velocityTracker = mVelocityTracker;
				// Velocity is in pixels per second, capped at 4000. Only releases faster than 750
				// start a fling; the velocity is negated for the same reason as in dragging, and
				// the end is bounded to 0..max.
				velocityTracker.computeCurrentVelocity(1000, 4000);
				int initialVelocity = (int) velocityTracker.getXVelocity();
				
				if (Math.abs(initialVelocity) > 750) {
					mScroller.fling(mScrollX, 0, -initialVelocity, 0, 0, max, 0, 0);
				}
				if (mVelocityTracker != null) {
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}
				mIsBeingDragged = false;
			} else if (mMenuCoords.contains(x, y)) {
				// The tap is mapped into menu bitmap coordinates by subtracting the window origin
				// and adding the scroll offset.
				x -= mMenuCoords.left;
				x += mScrollX;
				y -= mMenuCoords.top;
				// Cases tile without overlap and matching is strict, so at most one item fires,
				// and a tap on a shared border fires none.
				for (int i = 0; i < mItems.length; i++) {
					if (mItems[i].matches(x, y)) {
						if (mListener != null) {
							mListener.onMenuItemActivated(i);
						}
					}
				}
			}
			// Every release returns true, even when nothing was hit.
			return true;
		}
		return false;
	}

	/**
	 * Clears every completion flag, which is not persisted until saveState is called.
	 */
	public void reset() {
		for (int i = 0; i < mItems.length; i++) {
			mItems[i].setCompleted(false);
		}
		mRedrawNeeded = true;
	}
	
	public void setCompleted(int menuItemIdx) {
		// The index must be below the level count, otherwise the array access throws.
		mItems[menuItemIdx].setCompleted(true);
		mRedrawNeeded = true;
	}

	public void saveState(SharedPreferences prefs) {
		SharedPreferences.Editor editor = prefs.edit();
		for (int i = 0; i < mItems.length; i++) {
			editor.putBoolean(COMPLETED_PREF_PUZZLE_PREFIX + i, mItems[i].isCompleted());
		}
		// commit writes synchronously on the calling thread before it returns.
		editor.commit();
	}

	public void restoreState(SharedPreferences prefs) {
		for (int i = 0; i < mItems.length; i++) {
			// Levels with no saved key default to uncompleted.
			mItems[i].setCompleted(prefs.getBoolean(COMPLETED_PREF_PUZZLE_PREFIX + i, false));
		}
		mRedrawNeeded = true;
	}
	
	@Override
	public void release() {
		for (int i = 0; i < mItems.length; i++) {
			mItems[i].release();
		}
		mCase.recycle();
		mUncompleted.recycle();
		mMenu.recycle();
		mStaticBackground.recycle();
	}

	/**
	 * Its position is in menu bitmap coordinates and is set by redraw; each item owns and recycles
	 * only its own completed bitmap.
	 */
	private final class MenuItem {
		private Bitmap mCompleted;
		private int m_posX;
		private int m_posY;
		private boolean m_isCompleted;

		/**
		 * Create a new menu item with a bitmap for completed state
		 * The bitmap for uncompleted state is shared with all items, so it is loaded only once during initialization
		 */
		public MenuItem(Bitmap completed) {
			this.mCompleted = completed;
		}
		
		public boolean matches(int x, int y) {
			return x > m_posX && y > m_posY 
				&& x < (m_posX + mCase.getWidth())
				&& y < (m_posY + mCase.getHeight());
		}

		public void setPosition(int x, int y) {
			this.m_posX = x;
			this.m_posY = y;
		}
		
		public boolean isCompleted() {
			return m_isCompleted;
		}
		
		public void setCompleted(boolean completed) {
			this.m_isCompleted = completed;					
		}
		
		public void draw(Canvas canvas) {
			// The frame is always drawn. A completed image is centred inside it, so a 60-wide
			// image in a 100-wide case gets an offset of 20, while the uncompleted overlay is
			// drawn at the case origin.
			canvas.drawBitmap(mCase, m_posX, m_posY, mPaint);

			if (m_isCompleted) {
				canvas.drawBitmap(mCompleted,
						m_posX + (mCase.getWidth() - mCompleted.getWidth()) / 2,
						m_posY + (mCase.getHeight() - mCompleted.getHeight()) / 2, mPaint);
			} else {
				canvas.drawBitmap(mUncompleted, m_posX, m_posY, mPaint);
			}
		}

		public void release() {
			mCompleted.recycle();
		}
	}

	/**
	 * itemId is the level index, or -1 for the more-games button.
	 */
	public interface MenuListener {
		void onMenuItemActivated(int itemId);
		void onBackPressed();
	}
}
