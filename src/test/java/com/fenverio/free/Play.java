package com.fenverio.free;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.TextView;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Drives Game's timers and sets games up through the app's own resume path. */
final class Play {
	private Play() {
	}

	/** Lets real time pass on the paused main looper until the condition holds. */
	static void until(BooleanSupplier condition, long timeoutMillis) {
		long start = System.currentTimeMillis();
		long last = start;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() - start < timeoutMillis);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
		}
	}

	static boolean ready(Game game) {
		return game.findViewById(R.id.card_move).isClickable();
	}

	/** Opens Game as the menu asked and waits until its deck takes taps: after the deal, or at once on resume. */
	static Game start(Intent intent) {
		Game game = Robolectric.buildActivity(Game.class, intent).setup().get();
		dealt(game);
		return game;
	}

	/** The deal, or the resume's card backs, starts 40 ms after a game starts. */
	static void dealt(Game game) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		until(() -> ready(game), 20000);
	}

	/** Taps the deck and waits until it takes taps again: the round is paid out, or the war laid. */
	static void tap(Game game) {
		game.findViewById(R.id.card_move).performClick();
		until(() -> !ready(game), 1000);
		until(() -> ready(game), 40000);
	}

	static boolean key(android.app.Activity activity, int keyCode, int repeat) {
		return activity.onKeyDown(keyCode, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, repeat));
	}

	/** Picks an item of the options menu by its title. */
	static void choose(Game game, String title) {
		until(() -> shadowOf(game).getOptionsMenu() != null, 1000);
		Menu menu = shadowOf(game).getOptionsMenu();
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().equals(title)) {
				shadowOf(game).clickMenuItem(menu.getItem(i).getItemId());
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	/** Waits for the newest dialog to have this title. */
	static AlertDialog dialog(String title) {
		until(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && title.equals(shadowOf(d).getTitle().toString());
		}, 10000);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a dialog's button; the dialog hands the press to its listener through the main looper. */
	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		until(() -> !dialog.isShowing(), 1000);
	}

	/** Writes war_save.sav in the layout Save writes; each card is given by its drawable. */
	static void save(Context context, int[] user, int[] comp) throws IOException {
		try (DataOutputStream out = new DataOutputStream(context.openFileOutput("war_save.sav", Context.MODE_PRIVATE))) {
			out.writeInt(R.drawable.theme_default);
			for (int[] hand : new int[][] { user, comp }) {
				out.writeInt(hand.length);
				for (int pic : hand) {
					out.writeInt(value(pic));
					out.writeInt(pic);
				}
			}
		}
		new FileOutputStream(context.getFileStreamPath("indicator.sav")).close();
	}

	/** The value Deck.makeSet gives a face: four suits a rank, from 2 up. */
	static int value(int pic) {
		return (pic - R.drawable.a_clubs) / 4 + 2;
	}

	static int count(Game game, int id) {
		return Integer.parseInt(((TextView) game.findViewById(id)).getText().toString());
	}
}
