/*
 * Activity that runs the game: it builds four screens into one ScreenSwitcher and wires each
 * screen's listener to move between the intro, menu, level select and puzzle screens, while
 * looping background music plays. Every move goes through changeScreen. mPrevScreen records where
 * the puzzle screen was entered from, so Back can return there. Level-select progress is restored
 * from the activity's private preferences at creation, and saved when a puzzle is completed and in
 * onStop. Shakes reset the puzzle or level-select screen, and some menu items open a market page
 * or the website through external intents.
 */
package com.brarezo.myfirsttangramslite;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.List;

public class MyFirstTangrams extends Activity {
	
	private static final boolean INTERNAL_MORE_GAMES = false;

	//
	// Indices of the screens held by the screen switcher
	//
	private static final int MENU_IDX = 1; 
	private static final int SELLEVEL_IDX = 2;
	/**
	 * Index 0 is the intro screen, which has no constant; it shows first because the switcher's
	 * current index starts at 0.
	 */
	private static final int PUZZLE_IDX = 3;

	private ScreenSwitcher m_switcher;
	private TangramScreen m_puzzle;
	private LevelSelectScreen m_selectLevel;
	private IntroScreen m_intro;
	private MenuScreen m_menu;
	private ShakeHandler m_shakeHandler;

	private WebView mMore;
	private ProgressBar mLoading;
	private Handler mMoreHandler;
	/**
	 * Screen index that Back from the puzzle screen returns to. It is set to MENU_IDX on any menu
	 * choice and to SELLEVEL_IDX when a level is picked.
	 */
	private int mPrevScreen;
	private MediaPlayer mAmbiantSnd;

	/**
	 * Sound id from SoundManager.load, played on button and key presses and unloaded in onDestroy.
	 */
	private int m_buttonClickedSnd;

	private static final boolean FUHU = false;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		m_buttonClickedSnd = SoundManager.load(getApplicationContext(),
				R.raw.button);
		m_switcher = findViewById(R.id.switcher);
		mMore = findViewById(R.id.more);
		mLoading = findViewById(R.id.loading);

    	// Links whose host is market.android.com go to the market app by the package named in
    	// their id query parameter, and true is returned so the WebView does not load them; other
    	// links return false and load normally.
    	WebViewClient client = new WebViewClient() {
    		
    	    @Override
    	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	    	boolean result;
    	    	
        	    Uri uri = Uri.parse(url);
    	    	
    	    	if (uri.getHost().equals("market.android.com")) {
        	    	String app = uri.getQueryParameter("id");
    	    		Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + app));
    	    		// Checking for a matching activity first avoids startActivity throwing
    	    		// ActivityNotFoundException; without one a toast is shown instead.
    	    		List<ResolveInfo> activities = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    	    		if (activities.size() > 0)
    	    			startActivity(intent);
    	    		else
    	    			Toast.makeText(MyFirstTangrams.this, R.string.marketNotFound, 1000).show();
    	    		result = true;
    	    	} else
    	    		result = false;
    	    	
    	    	return result;
    	    }
    	    
    	    @Override
    	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    	    	mLoading.setVisibility(View.VISIBLE);
    	    }
    	    
    	    @Override
    	    public void onPageFinished(WebView view, String url) {
    	    	mLoading.setVisibility(View.INVISIBLE);
    	    }
    	};
    	
    	// A scale of 1 percent starts the page zoomed out as far as the WebView allows.
    	mMore.setInitialScale(1);
    	mMore.setWebViewClient(client);
		
    	// The message's "viz" value is a View visibility; on VISIBLE the website is loaded before
    	// the WebView is shown, and any other value only sets the visibility.
    	mMoreHandler = new Handler() {
    		@Override
    		public void handleMessage(Message msg) {
    			int viz = msg.getData().getInt("viz");
    			if (viz == View.VISIBLE)
    				mMore.loadUrl(getString(FUHU ? R.string.website_uri_fuhu : R.string.website_uri));
				mMore.setVisibility(viz);
    		}
    	};
    	
    	// The array order must match the index constants, because ScreenSwitcher looks screens up
    	// by these indices. A failed constructor is only logged.
    	try {
    		Screen[] screens = new Screen[4];
    	
    		screens[0] = m_intro = new IntroScreen(m_switcher);
    		screens[MENU_IDX] = m_menu = new MenuScreen(m_switcher);
    		screens[SELLEVEL_IDX] = m_selectLevel = new LevelSelectScreen(m_switcher);
    		screens[PUZZLE_IDX] = m_puzzle = new TangramScreen(m_switcher);
    		
    		// Must be set before the switcher's drawing thread runs initScale, which loops over
    		// every screen.
    		m_switcher.mScreens = screens;
    	} catch (Exception ex) {
    		Log.e(getClass().getName(), "Could not load screen", ex);
    	}
    	
    	// A shake resets only the puzzle or level-select screen, whichever is current; other
    	// screens ignore it.
    	m_shakeHandler = new ShakeHandler() {
    		@Override
    		protected  void onShake() {
    			Screen v = m_switcher.getCurrentScreen();
    			if (v == m_puzzle) {
    				m_puzzle.reset();
    			} else if (v == m_selectLevel) {
    				m_selectLevel.reset();
    			}
    		};
    	};

    	m_intro.setListener(new IntroScreen.ButtonClickedListener() {
			
			public void onButtonClicked() {
		    	SoundManager.play(m_buttonClickedSnd);
				changeScreen(MENU_IDX, ScreenSwitcher.SLIDE_LEFT);
			}
		});

    	m_menu.setListener(new MenuScreen.MenuListener() {
			// Id 1 opens level selection, 0 opens the full app's market page, -1 the website;
			// other ids only play the click sound.
			public void onGameSelected(int id) {
		    	SoundManager.play(m_buttonClickedSnd);
		    	mPrevScreen = MENU_IDX;
				switch (id) {
				case 1:
					changeScreen(SELLEVEL_IDX, ScreenSwitcher.SLIDE_LEFT);
					break;
				case 0:
			    	Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + getString(R.string.full_app)));
		    		List<ResolveInfo> activities = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		    		if (activities.size() > 0)
		    			startActivity(intent);
		    		else
		    			Toast.makeText(MyFirstTangrams.this, R.string.marketNotFound, 1000).show();
			    	break;
				case -1:
					showMoreGames();
					break;
				}
			}
		});
		
		m_selectLevel.setListener(new LevelSelectScreen.MenuListener() {
			public void onMenuItemActivated(int itemId) {
		    	SoundManager.play(m_buttonClickedSnd);
				// Ids -1 and -2 are reserved for the website and the full app's market page; any
				// other value is taken as a puzzle id.
				if (itemId == -1) {
					showMoreGames();
				} else if (itemId == -2) {
			    	Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + getString(R.string.full_app)));
		    		List<ResolveInfo> activities = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		    		if (activities.size() > 0)
		    			startActivity(intent);
		    		else
		    			Toast.makeText(MyFirstTangrams.this, R.string.marketNotFound, 1000).show();
				}
				else {
			    	mPrevScreen = SELLEVEL_IDX;
					// The puzzle is set before switching, because switchScreen draws the target
					// screen into its snapshot straight away.
					selectPuzzle(itemId);
					changeScreen(PUZZLE_IDX, ScreenSwitcher.SLIDE_LEFT);
				}
			}
			
			public void onBackPressed() {
		    	SoundManager.play(m_buttonClickedSnd);
				changeScreen(MENU_IDX, ScreenSwitcher.SLIDE_RIGHT);
			}
		});		

		m_puzzle
				.setListener(new TangramScreen.PuzzleStatusListener() {
			
					// Marks the finished puzzle and saves at once, as well as in onStop.
					public void onPuzzleCompleted() {
						m_selectLevel.setCompleted(m_puzzle
								.getPuzzleId());
						m_selectLevel
								.saveState(getPreferences(MODE_PRIVATE));
					}
	
					public void onBackPressed() {
				    	SoundManager.play(m_buttonClickedSnd);
						changeScreen(mPrevScreen, ScreenSwitcher.SLIDE_RIGHT);
					}
				});

		// Needs m_selectLevel to exist, so it runs after the screens are built.
		m_selectLevel.restoreState(getPreferences(MODE_PRIVATE));
		
		if (mAmbiantSnd != null) {
			mAmbiantSnd.stop();
			mAmbiantSnd.release();
		}
		
		// MediaPlayer.create returns null when the sound cannot be prepared, so the music is then
		// skipped.
		mAmbiantSnd = MediaPlayer.create(getApplicationContext(), R.raw.tangram);
		if (mAmbiantSnd != null) {
			mAmbiantSnd.setLooping(true);
			mAmbiantSnd.start();
		}

	}
	
	@Override
	protected void onResume() {
		// Shake detection may be unsupported; the exception is logged and the game runs without
		// it.
		try {
			m_shakeHandler.resume(this);
		} catch (UnsupportedOperationException ex) {
			Log.w(getClass().getName(), "Shake not supported", ex);
		}
		super.onResume();
		// Caught broadly because mAmbiantSnd is null when create failed.
		try {
			mAmbiantSnd.start();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	@Override
	protected void onPause() {
		m_shakeHandler.pause(this);
		super.onPause();
		try {
			mAmbiantSnd.pause();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}	

	
	@Override
	protected void onStop() {
		m_selectLevel.saveState(getPreferences(MODE_PRIVATE));
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// m_switcher.release stops the drawing thread before screens and bitmaps are freed.
		SoundManager.unload(m_buttonClickedSnd);
		super.onDestroy();
		try {
			m_switcher.release();
			if (mAmbiantSnd != null) {
				mAmbiantSnd.stop();
				mAmbiantSnd.release();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// While a slide is animating, keys are ignored and reported as unhandled.
		if (m_switcher.isAnimating()) {
			result = false;
		} else {
	    	// The click sound plays for any key, not just Back.
	    	SoundManager.play(m_buttonClickedSnd);
			
			Screen cs = m_switcher.getCurrentScreen();

			// Back without auto-repeat closes the WebView if it is visible; otherwise the puzzle
			// screen returns to mPrevScreen and level select returns to the menu. Intro and menu
			// fall through to the default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				if (mMore.getVisibility() == View.VISIBLE) {
					hideMoreGames();
					result = true;
				} else if (cs == m_puzzle) {
					changeScreen(mPrevScreen, ScreenSwitcher.SLIDE_RIGHT);
					result = true;
				} else if (cs == m_selectLevel) {
					changeScreen(MENU_IDX, ScreenSwitcher.SLIDE_RIGHT);
					result = true;
				} else
					result = super.onKeyDown(keyCode, event);
			} else
				result = super.onKeyDown(keyCode, event);
			
		}
		return result;
	}


	
	private void changeScreen(int id, int direction) {
		m_switcher.switchScreen(id, direction);
	}
	
	/**
	 * Opens the website in an external app; FUHU picks which string resource supplies the address.
	 */
	private void showMoreGames() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(FUHU ? R.string.website_uri_fuhu : R.string.website_uri))));
	}
	
	private void hideMoreGames() {
		// The more-games page opens in an external browser, so there is nothing to hide here
	}

	/**
	 * Frees the intro screen on the first puzzle choice; clearing m_intro makes that happen only
	 * once. Errors are logged rather than thrown.
	 */
	private void selectPuzzle(int puzzleId) {
		try {
			if (m_intro != null) {
				m_intro.release();
				m_intro = null;
			}
			
			m_puzzle.setPuzzle(puzzleId);
		} catch (Exception ex) {
			Log.e(getClass().getName(), "Could not select puzzle", ex);
		}
	}

	
}
