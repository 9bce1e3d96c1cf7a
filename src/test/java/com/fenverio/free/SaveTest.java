/*
 * Tests saving and quitting under Robolectric. Save and Quit after a deal finishes Game and writes
 * war_save.sav and indicator.sav. war_save.sav holds the theme int, then each side's count
 * followed by a value int and a picture int for each card. A menu opened afterwards gives LoadGame
 * its background, and both load routes send extra "1" as 1. The loaded game shows the same counts
 * and theme, and writes the same bytes when saved again. Exit asks first, and only the positive
 * button closes the game.
 */
package com.fenverio.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;

import java.io.DataInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class SaveTest {
	@Before
	public void pauseFrames() {
		ShadowChoreographer.setPaused(true);
	}

	@Test
	public void savedGameResumesFromTheMenuWithTheSameHands() throws Exception {
		Game_Menu menu = Robolectric.buildActivity(Game_Menu.class).setup().get();
		menu.findViewById(R.id.StartGame).performClick();
		Game game = Play.start(shadowOf(menu).getNextStartedActivity());
		int user = Play.count(game, R.id.user_num);
		int comp = Play.count(game, R.id.comp_num);
		// Saving a fresh game straight after the deal finishes the activity without a prompt.
		Play.choose(game, "Save and Quit");
		assertTrue(game.isFinishing());
		File save = game.getFileStreamPath("war_save.sav");
		assertTrue(game.getFileStreamPath("indicator.sav").exists());
		byte[] saved = Files.readAllBytes(save.toPath());
		try (DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(saved))) {
			assertEquals(R.drawable.theme_default, in.readInt());
			assertEquals(user, in.readInt());
			// Each card takes 8 bytes, a value then a picture, so skipping 8 times the user's
			// count lands on the computer's count.
			in.skipBytes(8 * user);
			assertEquals(comp, in.readInt());
		}
		// The file is 12 bytes for the theme and the two counts plus 8 for each of the 52 cards:
		// 428 bytes, whatever the split between the sides.
		assertEquals(12 + 8 * 52, saved.length);

		menu = Robolectric.buildActivity(Game_Menu.class).setup().get();
		// A menu created after the save finds it and gives LoadGame a background.
		assertNotNull(menu.findViewById(R.id.LoadGame).getBackground());
		Play.key(menu, KeyEvent.KEYCODE_L, 0);
		Intent byKey = shadowOf(menu).getNextStartedActivity();
		menu.findViewById(R.id.LoadGame).performClick();
		Intent byButton = shadowOf(menu).getNextStartedActivity();
		// Extra "1" is 1 for a load by either route, where starting a new game sends 0.
		assertEquals(1, byKey.getIntExtra("1", -1));
		assertEquals(1, byButton.getIntExtra("1", -1));

		Game resumed = Play.start(byButton);
		assertEquals(user, Play.count(resumed, R.id.user_num));
		assertEquals(comp, Play.count(resumed, R.id.comp_num));
		// The loaded deck view shows the saved theme drawable.
		assertEquals(R.drawable.theme_default,
				shadowOf(resumed.findViewById(R.id.card_move).getBackground()).getCreatedFromResId());
		// Deleting the file first proves the second save writes it afresh. Equal bytes mean the
		// load kept both hands, the card order and the theme.
		save.delete();
		Play.choose(resumed, "Save and Quit");
		assertArrayEquals(saved, Files.readAllBytes(save.toPath()));
	}

	@Test
	public void exitAsksBeforeClosing() throws Exception {
		// A save must exist before Game opens with extra "1" set to 1. Here the intent is built
		// directly rather than through the menu.
		Play.save(RuntimeEnvironment.getApplication(), new int[] { R.drawable.m_clubs }, new int[] { R.drawable.a_clubs });
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Game.class).putExtra("1", 1);
		Game game = Play.start(intent);
		Play.choose(game, "Exit");
		// The neutral button on Quit Game closes only the dialog and leaves the game open.
		Play.press(Play.dialog("Quit Game"), AlertDialog.BUTTON_NEUTRAL);
		assertFalse(game.isFinishing());
		Play.choose(game, "Exit");
		// The positive button closes the game.
		Play.press(Play.dialog("Quit Game"), AlertDialog.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
	}
}
