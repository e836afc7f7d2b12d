/*
 * Runs one tangram puzzle on screen. setPuzzle chooses a puzzle id, initScale fits the design size
 * to the canvas, and the next doDraw loads piece images and positions from resources and builds
 * PuzzlePiece objects. It then pulses the target outlines one after another and slides the pieces
 * in from the right. Touch events drag the topmost unlocked piece and lock it once it comes within
 * PRECISION of a free target of the same shape. m_pieces keeps locked pieces first, and its order
 * is the drawing order, so the last element is on top.
 */
package com.brarezo.myfirsttangramslite;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TangramScreen implements Screen {
	/**
	 * Both durations are in milliseconds; a lock pulse plays twice (forward then reversed), so it
	 * lasts 500 ms in all.
	 */
	private final static long LOCK_ANIM_DURATION = 250;
	private final static long RESET_ANIM_DURATION = 700;
	
	/**
	 * Measured in unscaled design pixels, and both the x and the y distance must be below it.
	 */
	private final static int PRECISION = 30;
	
	/**
	 * Joined with the puzzle id to give R.array field names that are looked up by reflection.
	 */
	private final static String PIECE_IDX_RES_PREFIX = "pieceIdx";
	private final static String LOCKED_COORD_RES_PREFIX = "pieceCompleted";
	private final static String UNLOCKED_COORD_RES_PREFIX = "pieceUncompleted";
	
	public interface PuzzleStatusListener {
		public void onPuzzleCompleted();
		public void onBackPressed();
	}
	
	/**
	 * Holds one placed shape with three bitmaps (free, locked and target outline), a start
	 * position, a target position and the position it is currently dragged to, plus the animation
	 * being played.
	 */
	private final class PuzzlePiece {
		// set by reset(); the moving position snaps back once the reset animation ends
		private boolean m_reset = false;
		
		/**
		 * This is the slide-in, reset or lock pulse; draw applies it until it has ended.
		 */
		private Animation m_anim;
		private Animation m_animHolder;
		private boolean m_isLocked = false;
		/**
		 * Reused for both animations, since a piece evaluates them one after the other within a
		 * frame.
		 */
		private Transformation m_lockAnimTrans = new Transformation();
		private final int m_index;
		private final Bitmap mUnlocked;
		private final Bitmap mLocked;
		private final Bitmap mHolder;
		private final Paint mUnlockedPaint;
		private int mLockedX;
		private int mLockedY;
		private int mUnlockedX;
		private int mUnlockedY;
		private int mMovingX;
		private int mMovingY;
		
		
		public PuzzlePiece(int index) {
			m_index = index;
			// The image set is indexed 0 free, 1 locked, 2 outline, and it must already be in
			// mPieceImages; redraw adds it before building the piece.
			Bitmap[] imgset = mPieceImages.get(m_index);
			mUnlocked = imgset[0];
			mLocked = imgset[1];
			mHolder = imgset[2];
			mUnlockedPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		}
		
		public void setLockedPosition(int x, int y) {
			mLockedX = x;
			mLockedY = y;
		}
		
		public void setUnlockedPosition(int x, int y) {
			mUnlockedX = x;
			mUnlockedY = y;
			// Setting the start position also puts the piece there.
			mMovingX = x;
			mMovingY = y;
		}
		
		public int getPositionX() {
			return mMovingX;
		}
		
		public int getPositionY() {
			return mMovingY;
		}
		
		public int getWidth() {
			return mUnlocked.getWidth();
		}
		
		public int getHeight() {
			return mUnlocked.getHeight();
		}
		
		/**
		 * Moves all three positions by the same offset; it is used to centre the design area on
		 * the canvas.
		 */
		public void shift(int dx, int dy) {
			mUnlockedX += dx;
			mUnlockedY += dy;
			mLockedX += dx;
			mLockedY += dy;
			mMovingX += dx;
			mMovingY += dy;
		}
		
		public void move(int x, int y) {
			mMovingX = x;
			mMovingY = y;
		}
		
		/**
		 * Compares the dragged position with the target of every unlocked piece of the same shape,
		 * this one included. If another piece's target matches, the two swap targets: with
		 * identical triangles aimed at A and B, dragging the first near B leaves it aiming at B
		 * and the second at A.
		 */
		public boolean matches(int precision) {

			for (PuzzlePiece p : mPiecesByIdx.get(m_index)) {
				if (p.isLocked())
					continue;
				if (Math.abs(mMovingX - p.mLockedX) < precision && Math.abs(mMovingY - p.mLockedY) < precision) {
					if (p != this) {
						// switch locked positions
						int temp = this.mLockedX;
						this.mLockedX = p.mLockedX;
						p.mLockedX  = temp;
						temp = this.mLockedY;
						this.mLockedY = p.mLockedY;
						p.mLockedY  = temp;
					}
					return true;
				}
			}
			
			return false;
		}
		
		public boolean isLocked() {
			return m_isLocked;
		}
		
		/**
		 * The translation runs from the dragged position back to the start. m_reset makes draw
		 * move the stored position there once the animation ends, so the piece does not jump back.
		 */
		public synchronized void reset() {
			m_isLocked = false;
			m_reset = true;
			m_anim = new TranslateAnimation(0, mUnlockedX - mMovingX, 0, mUnlockedY - mMovingY);
			m_anim.setDuration(RESET_ANIM_DURATION);
			// All values are absolute pixels, so zero sizes are enough to initialise the
			// animation.
			m_anim.initialize(0, 0, 0, 0);
		}
		
		/**
		 * Slides the piece from xDelta pixels to the right back to where it is.
		 */
		public void init(int xDelta) {
			m_anim = new TranslateAnimation(xDelta, 0, 0, 0);
			m_anim.setDuration(RESET_ANIM_DURATION);
			m_anim.initialize(0, 0, 0, 0);
		}
		
		public synchronized void lock() {
			lock(null);
		}
		
		/**
		 * Snaps the piece onto its target, then grows it to double size around the target's centre
		 * and shrinks it back. The listener lets callers chain the next step.
		 */
		public synchronized void lock(AnimationListener listener) {
			m_isLocked = true;
			
			mMovingX = mLockedX;
			mMovingY = mLockedY;
			m_anim = new ScaleAnimation(1.f, 2.f, 1.f, 2.f, mLockedX + mLocked.getWidth() / 2, mLockedY + mLocked.getHeight() / 2);
			m_anim.setRepeatMode(Animation.REVERSE);
			m_anim.setRepeatCount(1);
			
			m_anim.setDuration(LOCK_ANIM_DURATION);
			
			if (listener != null)
				m_anim.setAnimationListener(listener);

			m_anim.initialize(0, 0, 0, 0);
		}
		
		/**
		 * Gives the target outline a quick pulse to 1.5 times its size and back, 80 ms each way.
		 */
		public synchronized void animHolder(AnimationListener listener) {
			m_animHolder = new ScaleAnimation(1.f, 1.5f, 1.f, 1.5f, mLockedX + mLocked.getWidth() / 2, mLockedY + mLocked.getHeight() / 2);
			m_animHolder.setRepeatMode(Animation.REVERSE);
			m_animHolder.setRepeatCount(1);
			
			m_animHolder.setDuration(80);
			
			if (listener != null)
				m_animHolder.setAnimationListener(listener);

			m_animHolder.initialize(0, 0, 0, 0);
		}
		
		/**
		 * Only affects free, non-animating drawing; locked and animated pieces are drawn with the
		 * shared mPaint.
		 */
		public void setTransparent(boolean fade) {
			if (fade) {
				mUnlockedPaint.setAlpha(127);
			}
			else {
				mUnlockedPaint.setAlpha(255);
			}
		}
		
		public void drawHolder(Canvas canvas) {
			if (m_animHolder != null && ! m_animHolder.hasEnded()) {
				int sc = canvas.save();
				m_animHolder.getTransformation(AnimationUtils.currentAnimationTimeMillis(), m_lockAnimTrans);
				canvas.concat(m_lockAnimTrans.getMatrix());
				canvas.drawBitmap(mHolder, mLockedX, mLockedY, mPaint);
				canvas.restoreToCount(sc);
			}
			else {
				canvas.drawBitmap(mHolder, mLockedX, mLockedY, mPaint);
			}
		}
		
		public synchronized void draw(Canvas canvas) {
			// While any animation runs, the free bitmap is drawn at the dragged position under the
			// animation's transform. During a lock pulse that position equals the target.
			if (m_anim != null && ! m_anim.hasEnded()) {
				int sc = canvas.save();
				m_anim.getTransformation(AnimationUtils.currentAnimationTimeMillis(), m_lockAnimTrans);
				canvas.concat(m_lockAnimTrans.getMatrix());
				canvas.drawBitmap(mUnlocked, mMovingX, mMovingY, mPaint);
				canvas.restoreToCount(sc);
			}
			else if (m_isLocked) {
				canvas.drawBitmap(mLocked, mLockedX, mLockedY, mPaint);
			}
			else {
				if (m_reset) {
					m_reset = false;
					mMovingX = mUnlockedX;
					mMovingY = mUnlockedY;
				}
				canvas.drawBitmap(mUnlocked, mMovingX, mMovingY, mUnlockedPaint);
			}
		}
	}

	/**
	 * Image sets keyed by shape index; pieces of the same shape share one set.
	 */
	private final Map<Integer, Bitmap[]> mPieceImages;
	/**
	 * Groups pieces by shape so matches can look for interchangeable targets.
	 */
	private Map<Integer, List<PuzzlePiece>> mPiecesByIdx;
	private final ScreenSwitcher m_parent;
	private final Paint mPaint;
	
	/**
	 * -1 means no puzzle has been set yet.
	 */
	private int m_puzzleId = -1;
	private PuzzlePiece[] m_pieces;
	private final int m_pieceLockedSnd;
	private final int m_puzzleCompletedSnd;
	private PuzzlePiece m_movingPiece;
	/**
	 * Offset of the touch inside the piece at grab time, so that dragging does not jump the
	 * piece's corner to the finger.
	 */
	private int m_movingPiecePadX;
	private int m_movingPiecePadY;
	private Bitmap m_back;
	private PuzzleStatusListener m_listener;
	
	/**
	 * Stays false until the outline pulse chain ends; until then only the outlines are drawn.
	 */
	private boolean mDisplayPieces;

	private Bitmap mInheritedBackground;
	/**
	 * Cached frame holding the background, the back button and, once the pieces are shown, the
	 * target outlines.
	 */
	private Bitmap mStaticBackground;
	private Canvas mStaticBackgroundCanvas;
	private boolean mRedrawNeeded;
	private boolean mRedrawHolderNeeded;

	private float mScale;

	/**
	 * Offsets in design units that centre the design area; they are added to every piece position.
	 */
	private int mDeltaX;

	private int mDeltaY;
	
	/**
	 * The first sound load here also sets up SoundManager.
	 */
	public TangramScreen(ScreenSwitcher parent) throws Exception {
		m_parent = parent;
		m_pieceLockedSnd = SoundManager.load(m_parent.getContext(), R.raw.succeed);
		m_puzzleCompletedSnd = SoundManager.load(m_parent.getContext(), R.raw.applaud);
		mPieceImages = new HashMap<Integer, Bitmap[]>();
		mPiecesByIdx = new HashMap<Integer, List<PuzzlePiece>>();
		mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	}
	
	public int getPuzzleId() {
		return m_puzzleId;
	}
	
	/**
	 * Recycles the previous puzzle's bitmaps and defers all loading to the next doDraw through
	 * mRedrawNeeded.
	 */
	public synchronized void setPuzzle(int puzzleId) throws Exception {
		if (m_puzzleId != -1) {
			for (Bitmap[] bitmaps : mPieceImages.values()) {
				for (int i=0; i<bitmaps.length; i++)
					bitmaps[i].recycle();
			}
			mPieceImages.clear();
			mPiecesByIdx.clear();
		}
		m_puzzleId = puzzleId;
		this.mDisplayPieces = false;
		mRedrawNeeded = true;
	}
	
	public void setListener(PuzzleStatusListener listener) {
		m_listener = listener;
	}
	
	/**
	 * For example, a 1280x720 canvas and an 800x480 design give scales 1.6 and 1.5, so mScale is
	 * 1.5. mDeltaX is round((853.33 - 800) / 2) = 27 and mDeltaY is 0, which centres the design
	 * horizontally.
	 */
	@Override
	public void initScale(Bitmap background, int width, int height) {
		mInheritedBackground = background;
		mStaticBackground = Bitmap.createBitmap(m_parent.getActualWidth(), m_parent.getActualHeight(), Config.RGB_565);
		mStaticBackgroundCanvas = new Canvas(mStaticBackground);
		
		int cvWidth = m_parent.getActualWidth();
		int cvHeight = m_parent.getActualHeight();

		// <scale, deltax, deltay>
		mScale	= Math.min((float)cvWidth / width, (float)cvHeight / height);
		mDeltaX = Math.round((cvWidth / mScale - width) / 2);
		mDeltaY = Math.round((cvHeight / mScale - height) / 2);
	}
	
	/**
	 * Paints the background unscaled and the back button in scaled design coordinates, then builds
	 * the puzzle and starts the outline pulse chain.
	 */
	private void redraw() {
		mStaticBackgroundCanvas.drawBitmap(mInheritedBackground, 0, 0, null);
		int sc = mStaticBackgroundCanvas.save();
		mStaticBackgroundCanvas.scale(mScale, mScale);
		m_back = BitmapFactory.decodeResource(m_parent.getResources(), R.drawable.back); 
		mStaticBackgroundCanvas.drawBitmap(m_back, 0, 0, mPaint);
		m_back.recycle();
		
		Resources res = m_parent.getResources();
		
		// get positions
		try {
			// For puzzle 3 this reads pieceIdx3, pieceCompleted3 and pieceUncompleted3. The
			// coordinate arrays interleave x and y, so they must be twice as long as the piece
			// array.
			int[] pieces = res.getIntArray(R.array.class.getField(PIECE_IDX_RES_PREFIX + m_puzzleId).getInt(null));
			int[] lockedCoords = res.getIntArray(R.array.class.getField(LOCKED_COORD_RES_PREFIX + m_puzzleId).getInt(null));
			int[] unlockedCoords = res.getIntArray(R.array.class.getField(UNLOCKED_COORD_RES_PREFIX + m_puzzleId).getInt(null));
		
			m_pieces = new PuzzlePiece[pieces.length];
			for (int i=0; i<m_pieces.length; i++) {
				// load images
				String baseName = "piece_" + (pieces[i] > 9 ? Integer.valueOf(pieces[i]) : "0" + pieces[i]);
				Integer pieceIdx = new Integer(pieces[i]);
				
				// Each shape is decoded once, even when several pieces use it.
				if (! mPieceImages.containsKey(pieceIdx)) {
					Bitmap[] imgsetForPiece = new Bitmap[] {
							BitmapFactory.decodeResource(res, R.drawable.class.getField(baseName + "_a").getInt(null)),
							BitmapFactory.decodeResource(res, R.drawable.class.getField(baseName + "_b").getInt(null)),
							BitmapFactory.decodeResource(res, R.drawable.class.getField(baseName + "_c").getInt(null))
					};
					mPieceImages.put(pieceIdx, imgsetForPiece);
				}

				// prepare puzzle piece
				List<PuzzlePiece> similar = mPiecesByIdx.get(pieceIdx);
				if (similar == null) {
					similar = new ArrayList<PuzzlePiece>();
					mPiecesByIdx.put(pieceIdx, similar);
				}
				
				m_pieces[i] = new PuzzlePiece(pieces[i]);
				m_pieces[i].setUnlockedPosition(unlockedCoords[i * 2], unlockedCoords[i * 2 + 1]);
				m_pieces[i].setLockedPosition(lockedCoords[i * 2], lockedCoords[i * 2 + 1]);
				similar.add(m_pieces[i]);
				m_pieces[i].shift(mDeltaX, mDeltaY);
			}
			
			// calculate the delta to get the pieces off screen
			int leftmostX = mInheritedBackground.getWidth();
			for (int i=0; i<m_pieces.length; i++) {
				leftmostX = Math.min(leftmostX, m_pieces[i].getPositionX());
			}
			final int deltaX = mInheritedBackground.getWidth() - leftmostX;
			
			// This innermost listener runs last: it starts every slide-in and turns on piece
			// drawing.
			AnimationListener listener = new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					for (int i=0; i<m_pieces.length; i++)
						m_pieces[i].init(deltaX);
					mDisplayPieces = true;
				}
			};
			
			// Builds the listeners backwards so the pulses run from the last piece to the first,
			// one at a time. Each listener moves its piece into the last slot and pulses it. With
			// pieces P0, P1 and P2, P2 pulses first, then P1, then P0, and then everything slides
			// in.
			for (int i=0; i<m_pieces.length - 1; i++) {
				final int localIdx = i;
				final PuzzlePiece localPiece = m_pieces[i];
				final AnimationListener localListener = listener;
				listener = new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						m_pieces[localIdx] = m_pieces[m_pieces.length-1];
						m_pieces[m_pieces.length-1] = localPiece;
						
						localPiece.animHolder(localListener);
					}
				};
			}
			
			m_pieces[m_pieces.length-1].animHolder(listener);
		}
		catch (Exception ex) {
			Log.e(this.getClass().getName(), "Could not load resources for puzzle " + m_puzzleId, ex);
		}
		
		mStaticBackgroundCanvas.restoreToCount(sc);
		mRedrawNeeded = false;
		mRedrawHolderNeeded = true;
	}

	@Override
	public synchronized void doDraw(Canvas canvas) {
		// Loading happens here, on the draw path, after setPuzzle and initScale have run.
		if (mRedrawNeeded) redraw();

		
		canvas.drawBitmap(mStaticBackground, 0, 0, null);
		
		int sc = canvas.save();
		canvas.scale(mScale, mScale);
		
		// Outlines are drawn every frame while the pulse chain runs, so the pulses animate.
		if (! mDisplayPieces){
			for (int i=0; i<m_pieces.length; i++)
				m_pieces[i].drawHolder(canvas);
		}
		else {
			// Done once: the outlines go into the cached background so later frames skip them.
			// They are also drawn on this frame, because the cache was copied to it before they
			// were added.
			if (mRedrawHolderNeeded) {
				int sc2 = mStaticBackgroundCanvas.save();
				mStaticBackgroundCanvas.scale(mScale, mScale);
				for (int i=0; i<m_pieces.length; i++)
					m_pieces[i].drawHolder(mStaticBackgroundCanvas);
				mStaticBackgroundCanvas.restoreToCount(sc2);
				mRedrawHolderNeeded = false;
				for (int i=0; i<m_pieces.length; i++)
					m_pieces[i].drawHolder(canvas);
			}
			
			for (int i=0; i<m_pieces.length; i++)
				m_pieces[i].draw(canvas);
		}
		
		canvas.restoreToCount(sc);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int eventaction = event.getAction(); 
		 
		// Converts screen pixels to design units; piece positions already include the centring
		// offset.
		int x = Math.round(event.getX() / mScale);
		int y = Math.round(event.getY() / mScale);
		 
		switch (eventaction ) { 
			case MotionEvent.ACTION_DOWN:
				if (m_movingPiece == null) {
					// Scans from the top of the stack and stops at the first locked piece, since
					// locked pieces sit at the front.
					for (int i=m_pieces.length - 1; i >= 0; i--) {
						if (m_pieces[i].isLocked())
							break;
						int pieceX = m_pieces[i].getPositionX();
						int pieceY = m_pieces[i].getPositionY();
						if (x > pieceX && y > pieceY && x < pieceX + m_pieces[i].getWidth() && y < pieceY + m_pieces[i].getHeight() ) {
							m_movingPiece = m_pieces[i];
							m_movingPiecePadX = x - pieceX;
							m_movingPiecePadY = y - pieceY;
							
							// Moves the grabbed piece to the end so it draws on top, and shifts
							// the pieces above it down one slot.
							if (i != m_pieces.length-1) {
								// on top of stack
								for (int j=i; j<m_pieces.length-1; j++)
									m_pieces[j] = m_pieces[j+1];
								m_pieces[m_pieces.length-1] = m_movingPiece;
							}
							
							for (int j=0; j<m_pieces.length-1; j++) {
								m_pieces[j].setTransparent(true);
							}
							
							return true;
						}
					}
					// A touch on no piece counts as the back button if it falls inside the
					// button's bitmap at the top-left corner.
					if (x > 0 && y > 0 && x < m_back.getWidth() && y < m_back.getHeight()) {
						if (m_listener != null)
							m_listener.onBackPressed();
						return true;
					}
				}
				 
				break; 
			case MotionEvent.ACTION_MOVE:
				if (m_movingPiece != null) {
					m_movingPiece.move(x - m_movingPiecePadX, y - m_movingPiecePadY);
					// matches may swap targets with an identical piece before the lock.
					if (m_movingPiece.matches(PRECISION)) {
						// find a non locked piece
						int i=0;
						while (i<m_pieces.length && m_pieces[i].isLocked()) i++;
						
						// The dragged piece is last, so if the first unlocked index is the last
						// slot, every other piece is locked and this match finishes the puzzle.
						if (i==m_pieces.length-1) {
							// puzzle finished
							SoundManager.play(m_puzzleCompletedSnd);
							
							// Chains lock pulses like the outline chain, running from the last
							// piece to the first and moving each pulsing piece to the end.
							AnimationListener listener = null;
							for (int j=0; j<m_pieces.length-1; j++) {
								final int localIdx = j;
								final PuzzlePiece localPiece = m_pieces[j];
								final AnimationListener localListener = listener;
								listener = new AnimationListener() {
									
									@Override
									public void onAnimationStart(Animation animation) {}
									
									@Override
									public void onAnimationRepeat(Animation animation) {}
									
									@Override
									public void onAnimationEnd(Animation animation) {
										// reorder
										m_pieces[localIdx] = m_pieces[m_pieces.length-1];
										m_pieces[m_pieces.length-1] = localPiece;
										
										// Trigger new animation
										localPiece.lock(localListener);
									}
								};
							}
							
							m_pieces[m_pieces.length-1].lock(listener);

							// notify listener
							if (m_listener != null)
								m_listener.onPuzzleCompleted();
						}
						else {
							// The locked piece moves from the end to index i, shifting the
							// unlocked pieces up one to keep locked pieces first; for example, [L,
							// L, A, B, M] with i = 2 becomes [L, L, M, A, B].
							m_movingPiece.lock();
							SoundManager.play(m_pieceLockedSnd);
							
							for (int j=m_pieces.length-1; j>i; j--)
								m_pieces[j] = m_pieces[j-1];
							m_pieces[i] = m_movingPiece;
						}
						
						for (int j=0; j<m_pieces.length; j++) {
							m_pieces[j].setTransparent(false);
						}
						
						m_movingPiece = null;
					}
					return true;
				}
				
				break; 
			case MotionEvent.ACTION_UP:
				// A piece released without a match stays where it was dropped.
				for (int j=0; j<m_pieces.length; j++) {
					m_pieces[j].setTransparent(false);
				}
				
				m_movingPiece = null;
				break;
		} 
		 
		return false;
	}
	
	/**
	 * A finished puzzle sends every piece back to its start; otherwise only the unlocked pieces
	 * return and locked ones keep their places.
	 */
	public void reset() {
		boolean isComplete = true;
		for (int i=0; i<m_pieces.length; i++) {
			if (! m_pieces[i].isLocked()) {
				isComplete = false;
				break;
			}
		}
		
		if (isComplete) {
			for (int i=0; i<m_pieces.length; i++)
				m_pieces[i].reset();
		}
		else {
			for (int i=0; i<m_pieces.length; i++) {
				if (! m_pieces[i].isLocked())
					m_pieces[i].reset();
			}
		}
	}

	/**
	 * Unloads both sounds and recycles the cached frame and all piece images.
	 */
	@Override
	public void release() {
		SoundManager.unload(m_pieceLockedSnd);
		SoundManager.unload(m_puzzleCompletedSnd);
		mStaticBackground.recycle();
		
		if (m_puzzleId != -1) {
			for (Bitmap[] bitmaps : mPieceImages.values()) {
				for (int i=0; i<bitmaps.length; i++)
					bitmaps[i].recycle();
			}
			mPieceImages.clear();
		}
	}
}
