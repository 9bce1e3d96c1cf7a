/*
 * Runs the start menu under Robolectric. With no save, the load button has no background or
 * listener, and the L key starts nothing. The rules dialog opens from its button or the H key.
 * Starting by the S key or the button launches Game with extra "1" at 0, 26 cards a side and the
 * default theme, and the menu is finishing. That Game then deals both hands in real time and keeps
 * its ad view visible.
 */
package com.fenverio.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.admob.android.ads.AdView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class GameMenuTest {
	private Game_Menu menu;

	@Before
	public void openMenu() {
		// With frames paused, animations move only as the main looper's clock moves, and
		// Play.until advances that clock by the real time that passes.
		ShadowChoreographer.setPaused(true);
		menu = Robolectric.buildActivity(Game_Menu.class).setup().get();
	}

	@Test
	public void menuOpensWithLoadGameBlankWithoutSave() {
		View load = menu.findViewById(R.id.LoadGame);
		assertNotNull(menu.findViewById(R.id.HowtoPlay).getBackground());
		assertNotNull(menu.findViewById(R.id.StartGame).getBackground());
		// The menu gives LoadGame no background and no click listener unless it finds a save.
		assertNull(load.getBackground());
		assertFalse(load.hasOnClickListeners());
		Play.key(menu, KeyEvent.KEYCODE_L, 0);
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void howToPlayShowsTheRulesByButtonAndKey() throws Exception {
		String rules;
		// The expected text is the raw rules resource read whole as UTF-8, so the dialog must show
		// the file unchanged.
		try (InputStream in = menu.getResources().openRawResource(R.raw.howtoplay)) {
			rules = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		menu.findViewById(R.id.HowtoPlay).performClick();
		AlertDialog dialog = Play.dialog("How to Play");
		assertEquals(rules, shadowOf(dialog).getMessage().toString());
		// Closing this dialog first means the check below reads the dialog the H key opened, not
		// the one still showing.
		Play.press(dialog, AlertDialog.BUTTON_NEUTRAL);

		Play.key(menu, KeyEvent.KEYCODE_H, 0);
		assertEquals(rules, shadowOf(Play.dialog("How to Play")).getMessage().toString());
	}

	@Test
	public void startGameDealsTwentySixEach() {
		Play.key(menu, KeyEvent.KEYCODE_S, 0);
		// Each route starts one activity, and the intents are read off in order, so byKey and
		// byButton are the two intents.
		Intent byKey = shadowOf(menu).getNextStartedActivity();
		menu.findViewById(R.id.StartGame).performClick();
		Intent byButton = shadowOf(menu).getNextStartedActivity();
		// This is checked only after both routes, so it shows just that the menu is finishing by
		// then.
		assertTrue(menu.isFinishing());
		for (Intent intent : new Intent[] { byKey, byButton }) {
			assertEquals(Game.class.getName(), intent.getComponent().getClassName());
			// Extra "1" is 0 here, where loading sends 1. Extra "2" is the cards per side and
			// extra "3" the theme drawable the deck view shows.
			assertEquals(0, intent.getIntExtra("1", -1));
			assertEquals(26, intent.getIntExtra("2", -1));
			assertEquals(R.drawable.theme_default, intent.getIntExtra("3", -1));
		}

		Game game = Robolectric.buildActivity(Game.class, byButton).setup().get();
		// Fifty milliseconds passes the 40 ms delay before the deal starts, yet the deck is still
		// not clickable while the deal runs.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		assertFalse("the deck waits for the deal", Play.ready(game));
		Play.until(() -> Play.ready(game), 20000);
		assertEquals(26, Play.count(game, R.id.user_num));
		assertEquals(26, Play.count(game, R.id.comp_num));
		// The test reads game.soundPool directly, so it depends on that field being reachable from
		// this package.
		assertTrue(shadowOf(game.soundPool).wasResourcePlayed(R.raw.card_slide));
		View ad = game.findViewById(R.id.ad);
		assertTrue(ad instanceof AdView);
		assertEquals(View.VISIBLE, ad.getVisibility());
	}
}
