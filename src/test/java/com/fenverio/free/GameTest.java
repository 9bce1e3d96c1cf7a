/*
 * Plays Game under Robolectric through its deck view, its keys and its options menu. One test
 * starts a fresh game and plays its first round, and any ties that follow. Another lays out a
 * double war from known hands, and two more end a game with each side as the winner. The fixed
 * hands are written with Play.save and loaded through the menu's LoadGame button. face reads which
 * picture is turned up in a side's slots, and Play.value turns that picture into a rank to
 * compare.
 */
package com.fenverio.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	@Before
	public void pauseFrames() {
		ShadowChoreographer.setPaused(true);
	}

	/**
	 * Goes through the menu rather than building an intent, so the real load path opens Game. The
	 * button only responds once a save exists, which Play.save writes first.
	 */
	private static Game resume(int[] user, int[] comp) throws Exception {
		Play.save(RuntimeEnvironment.getApplication(), user, comp);
		Game_Menu menu = Robolectric.buildActivity(Game_Menu.class).setup().get();
		menu.findViewById(R.id.LoadGame).performClick();
		return Play.start(shadowOf(menu).getNextStartedActivity());
	}

	/** The face turned up in the furthest slot of a side that has one, else 0. */
	private static int face(Game game, String side) {
		// Slots are searched from 17 down to 1, so the result is the face laid furthest along, the
		// newest one in a war. A slot with no background holds no face.
		for (int slot = 17; slot > 0; slot--) {
			int id = game.getResources().getIdentifier(side + slot + "flip", "id", game.getPackageName());
			View view = game.findViewById(id);
			if (view.getBackground() != null) {
				return shadowOf(view.getBackground()).getCreatedFromResId();
			}
		}
		return 0;
	}

	@Test
	public void spaceGivesBothCardsToTheHigherFace() {
		Game_Menu menu = Robolectric.buildActivity(Game_Menu.class).setup().get();
		menu.findViewById(R.id.StartGame).performClick();
		Game game = Play.start(shadowOf(menu).getNextStartedActivity());
		Play.key(game, KeyEvent.KEYCODE_SPACE, 1); // held down: starts nothing
		shadowOf(Looper.getMainLooper()).idle();
		// The deck is still clickable after the looper idles, so the key press with repeat count 1
		// began no round.
		assertTrue(Play.ready(game));

		// The game's first round, by key; a tie makes a war, whose next tap decides.
		Play.key(game, KeyEvent.KEYCODE_SPACE, 0);
		int user, comp;
		while (true) {
			// before lets the wait tell the newly turned card from one already showing. At the
			// first round it is 0 because no slot has a face yet.
			int before = face(game, "user");
			Play.until(() -> face(game, "user") != before, 2000);
			user = Play.value(face(game, "user"));
			comp = Play.value(face(game, "comp"));
			Play.key(game, KeyEvent.KEYCODE_SPACE, 0); // while the round runs: nothing more
			// The round's animations and payout run in real time, so the wait allows up to 40
			// seconds.
			Play.until(() -> Play.ready(game), 40000);
			// Equal ranks make a war. The deck takes taps again once the war's cards are laid, and
			// the click below turns up the cards that decide it.
			if (user != comp) {
				break;
			}
			game.findViewById(R.id.card_move).performClick();
		}
		// The side with the higher last face took every card played, so its count is above 26. The
		// two counts must still total 52, so no card was lost.
		int won = Play.count(game, user > comp ? R.id.user_num : R.id.comp_num);
		int lost = Play.count(game, user > comp ? R.id.comp_num : R.id.user_num);
		assertTrue(won > 26);
		assertEquals(52, won + lost);
		// Another 100 ms shows that the deck stays clickable once the round has settled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(Play.ready(game));
	}

	@Test
	public void warTakesThePileAndRefusesSave() throws Exception {
		// Fives tie, three face down each, kings tie, three more each, then an ace beats a three.
		Game game = resume(new int[] { R.drawable.d_clubs, R.drawable.h_clubs, R.drawable.b_clubs, R.drawable.c_clubs,
				R.drawable.l_clubs, R.drawable.a_diamonds, R.drawable.b_diamonds, R.drawable.c_diamonds, R.drawable.m_clubs,
				R.drawable.i_clubs }, new int[] { R.drawable.d_hearts, R.drawable.a_clubs, R.drawable.e_clubs,
				R.drawable.f_clubs, R.drawable.l_hearts, R.drawable.e_diamonds, R.drawable.f_diamonds, R.drawable.g_diamonds,
				R.drawable.b_hearts, R.drawable.g_clubs });
		// The save is deleted after Game has loaded it, so the check below shows that saving
		// during a war writes no file.
		game.getFileStreamPath("war_save.sav").delete();
		game.findViewById(R.id.card_move).performClick();
		// The first cards tie, and the War banner appears within 3 seconds, together with the
		// drums.
		Play.until(() -> game.findViewById(R.id.War).getVisibility() == View.VISIBLE, 3000);
		assertTrue(shadowOf(game.soundPool).wasResourcePlayed(R.raw.war_drums));

		// Save and Quit during a war only raises an Alert. Its neutral button closes the alert,
		// with no save file written and the game still open.
		Play.choose(game, "Save and Quit");
		AlertDialog alert = Play.dialog("Alert");
		Play.press(alert, AlertDialog.BUTTON_NEUTRAL);
		assertFalse(game.getFileStreamPath("war_save.sav").exists());
		assertFalse(game.isFinishing());

		// The war carries on behind the alert. Once the deck takes taps, each side has 10 minus
		// the tied card and three face down, which is 6.
		Play.until(() -> Play.ready(game), 20000);
		assertEquals(View.GONE, game.findViewById(R.id.War).getVisibility());
		assertEquals(6, Play.count(game, R.id.user_num));
		assertEquals(6, Play.count(game, R.id.comp_num));
		// The furthest face turned up is still the first tied card.
		assertEquals(R.drawable.d_clubs, face(game, "user"));
		Play.tap(game); // kings: the second war, further along the slots
		assertEquals(R.drawable.l_clubs, face(game, "user"));
		assertEquals(R.drawable.l_hearts, face(game, "comp"));
		// The second war takes the tied card and three more from each side, so 6 - 4 leaves 2.
		assertEquals(2, Play.count(game, R.id.user_num));
		Play.tap(game);
		// The ace beats the three, and the user wins a pile of 9 cards from each side, 18 in all.
		// That gives 2 - 1 + 18 = 19, and the computer keeps 2 - 1 = 1.
		assertEquals(19, Play.count(game, R.id.user_num));
		assertEquals(1, Play.count(game, R.id.comp_num));
	}

	@Test
	public void gameOverNamesYouAndPlayAgainDeals() throws Exception {
		// With one card each, m_clubs is the highest face and a_clubs the lowest (see DeckTest's
		// min and max), so one round ends the game for the user.
		Game game = resume(new int[] { R.drawable.m_clubs }, new int[] { R.drawable.a_clubs });
		Play.key(game, KeyEvent.KEYCODE_SPACE, 0);
		AlertDialog over = Play.dialog("Game Over");
		assertTrue(shadowOf(over).getMessage().toString().startsWith("You have won!"));
		// The positive button deals again in this same activity, and each side then counts 1 card.
		Play.press(over, AlertDialog.BUTTON_POSITIVE);
		Play.dealt(game);
		assertEquals(1, Play.count(game, R.id.user_num));
		assertEquals(1, Play.count(game, R.id.comp_num));

		game.findViewById(R.id.card_move).performClick();
		AlertDialog again = Play.dialog("Game Over");
		// A second game over must show a new dialog rather than the one already closed.
		assertNotEquals(over, again);
		Play.press(again, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(game.isFinishing());
	}

	@Test
	public void gameOverNamesTheComputerAndOffersThePaidVersion() throws Exception {
		// The hands are swapped, so the computer wins the only round.
		Game game = resume(new int[] { R.drawable.a_clubs }, new int[] { R.drawable.m_clubs });
		game.findViewById(R.id.card_move).performClick();
		AlertDialog over = Play.dialog("Game Over");
		assertTrue(shadowOf(over).getMessage().toString().startsWith("Computer has won!"));
		// The neutral button starts an ACTION_VIEW intent to the store listing of the paid
		// version.
		Play.press(over, AlertDialog.BUTTON_NEUTRAL);
		Intent market = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.fenverio.paid", market.getDataString());
	}
}
