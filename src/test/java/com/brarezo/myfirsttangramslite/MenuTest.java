/*
 * Checks the menu tiles. The full-game tile shows a toast when nothing handles its store link and
 * opens the store page when something does. The more-games tile opens a web page. A tap on no tile
 * stays on the menu, and the play tile slides to the level select.
 */
package com.brarezo.myfirsttangramslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MenuTest extends GameTest {
	/** The full game's tile with no store app, more games, a miss, then the play tile. */
	@Test
	public void tilesOpenTheToastTheWebsiteAndTheLevels() throws Exception {
		toMenu();
		// No activity resolves the store link here, so the tile shows a toast and starts nothing.
		tap(DX + 320, 310);
		assertEquals(activity.getString(R.string.marketNotFound), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		tap(DX + 400, 460);
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://localhost/moregames.html", web.getDataString());
		tap(DX + 100, 200);
		play(600);
		assertTrue(screen() instanceof MenuScreen);
		// The start button, the full-game tile and the more-games tile click, making 3. The miss
		// does not click.
		assertEquals(3, clicks());
		tap(DX + 480, 310);
		play(600);
		assertTrue(screen() instanceof LevelSelectScreen);
	}

	@Test
	public void fullGameTileOpensTheStorePage() throws Exception {
		toMenu();
		Uri page = Uri.parse("market://details?id=com.brarezo.myfirsttangrams");
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "store";
		store.activityInfo.name = "store.Details";
		// Registering a resolver for the store's view intent makes the tile find the store and
		// start it.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), store);
		tap(DX + 320, 310);
		assertEquals(page, shadowOf(activity).getNextStartedActivity().getData());
	}
}
