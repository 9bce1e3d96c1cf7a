/*
 * Runs a two-player card game of War, the user against the computer, inside one Android activity.
 * onCreate reads the intent extras, loads sounds and views, and then hands off to StartGame, which
 * fills the two hands by dealing a shuffled set or by reading the save file. Each tap on mydeck or
 * press of the space key runs flip_card, which moves each side's top card into the
 * usermove/compmove table piles and compares them. A tie goes to war_call, which lays three
 * face-down cards per side; a decided round goes to add_to_deck, which pays the piles out to the
 * winner. Timers post their work through Handlers so views change on the main thread. The flags
 * war, war_fin, isFirstImage and clicked, the comparison result cmp and the slot-id counters
 * userwar/compwar/userwarflip/compwarflip are shared by all these steps, and mydeck stays
 * unclickable until a round's animations finish.
 */
package com.fenverio.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.admob.android.ads.AdView;
import com.admob.android.ads.SimpleAdListener;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds all game state in fields. Animations and timers read these fields when they fire rather
 * than when they are scheduled, so the order of field updates between posts matters.
 */
public class Game extends Activity
{

	/**
	 * Card-back views that stand for each hand's stack. Their image is cleared (resource 0) as a
	 * hand drops below three cards, and add_to_deck restores it according to the hand's size.
	 */
	private ImageView user_back2, user_back1, comp_back1, comp_back2;
	public ImageButton mydeck;
	private ImageView otherdeck, compfirst, userfirst, compflip, userflip,
			war_image;
	/**
	 * Filled in StartGame with otherdeck, comp_back1, comp_back2, user_back1 and user_back2, in
	 * that order, and passed to every DisplayNextView.
	 */
	private ImageView[] images;
	/**
	 * war stays true from a tie until add_to_deck empties the table piles. clicked blocks the
	 * space key while a flip is pending. war_fin picks the rotation pivot and the start branch in
	 * applyRotation.
	 */
	private boolean war, clicked, war_fin;
	/**
	 * flag is 0 for a freshly dealt game and 1 for a loaded one. compwar/userwar and their flip
	 * partners hold layout ids that are stepped by +1 and -1 to walk table slots, so the code
	 * treats those ids as consecutive. cmp keeps the last card comparison, and delay is the period
	 * used by add_to_deck's timer.
	 */
	private int flag, compwar, userwar, deck_size, numcards, cmp, card_theme,
			deal_count, count, compwarflip, userwarflip, delay;
	/**
	 * Indexed as loaded in onCreate: 0 to 2 are the flip sounds, 3 is the slide sound and 4 is the
	 * war drums.
	 */
	private int[] soundid;
	/**
	 * width and height are the screen size in pixels. Pixel offsets are divided by them to get the
	 * parent-relative fractions that the TranslateAnimations use.
	 */
	private float width, height, deck_left, change, card_left, delta_x;
	/**
	 * Vertical start offset of a slide, as a fraction of screen height. setAnimations, war_call
	 * and DealCards each overwrite it.
	 */
	public float dY;
	private boolean isFirstImage;
	/**
	 * user and comp are the hands and usermove/compmove are the cards on the table this round. set
	 * is only built for a new deal.
	 */
	private Deck user, comp, set, usermove, compmove;
	private Card userCard, compCard;
	public Menu menu;
	public TranslateAnimation slide_right, slide_left, uslide, cslide,
			deal_slide;
	/**
	 * vol is the current music volume divided by its maximum, so SoundPool.play gets a value from
	 * 0 to 1. It is refreshed before each deal or flip.
	 */
	public float maxvol, vol, vol1;
	SoundPool soundPool;
	AudioManager aud;
	private AdView ad;
	private TextView usernum, compnum;
	private Display display;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Extras key "1" is the flag, and for a new game keys "2" and "3" give the number of cards
		// per hand and the card-back drawable. A loaded game gets both of these from LoadGame
		// instead.
		Bundle b = getIntent().getExtras();
		flag = b.getInt("1");
		if (flag == 0)
		{
			deck_size = b.getInt("2");
			card_theme = b.getInt("3");
		}
		this.addAds();
		war_image = findViewById(R.id.War);
		war_image.setVisibility(View.GONE);
		display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		clicked = true;
		soundid = new int[5];
		// The pool allows one stream at a time, so a new sound can cut off one that is still
		// playing.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundid[0] = soundPool.load(this, R.raw.card_flip1, 1);
		soundid[1] = soundPool.load(this, R.raw.card_flip2, 2);
		soundid[2] = soundPool.load(this, R.raw.card_flip3, 3);
		soundid[3] = soundPool.load(this, R.raw.card_slide, 4);
		soundid[4] = soundPool.load(this, R.raw.war_drums, 5);
		// LoadView must run first because StartGame uses the views it looks up.
		LoadView();
		StartGame();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		populateMenu(menu);
		return (super.onCreateOptionsMenu(menu));
	}

	private void populateMenu(Menu menu)
	{
		// Item ids 1 and 4 are the ones that applyMenuChoice switches on.
		menu.add(Menu.FIRST, 1, Menu.NONE, "Save and Quit");
		menu.add(Menu.FIRST + 1, 4, Menu.NONE, "Exit");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The superclass only sees the item when applyMenuChoice does not handle it.
		return (applyMenuChoice(item) || super.onOptionsItemSelected(item));
	}

	private boolean applyMenuChoice(MenuItem item)
	{
		switch (item.getItemId()) {

		case 1:
			// Only the two hands and the theme are written, not usermove/compmove or the war slot
			// counters, so saving is refused while a war is in progress or a round's cards are
			// still being paid out.
			if (!war && usermove.getNumbers() == 0)
			{
				try
				{
					// File layout, big-endian as ByteBuffer writes it: theme int, user count, user
					// cards, computer count, computer cards. LoadGame reads each card back as two
					// 4-byte ints (value, picture). For example, 2 user cards and 1 computer card
					// give 4+4+16+4+8 = 36 bytes.
					int num = user.getNumbers();
					int num2 = comp.getNumbers();
					FileOutputStream output = openFileOutput("war_save.sav", MODE_PRIVATE);
					try
					{
						ByteArrayOutputStream save = new ByteArrayOutputStream();
						ByteBuffer buf_theme = ByteBuffer.allocate(4);
						buf_theme.putInt(card_theme);
						save.write(buf_theme.array());

						ByteBuffer buf1 = ByteBuffer.allocate(4);
						buf1.putInt(num);
						save.write(buf1.array());
						for (int x = 0; x < num; x++)
						{
							save.write(user.getCard(x).getBytes());
						}
						ByteBuffer buf2 = ByteBuffer.allocate(4);
						buf2.putInt(num2);
						save.write(buf2.array());

						for (int x = 0; x < num2; x++)
						{
							save.write(comp.getCard(x).getBytes());
						}

						// The whole buffer goes out in one write. Whether or not the writes
						// succeed, control still reaches the indicator file and finish() below.
						output.write(save.toByteArray());
						output.flush();
						output.close();
					}
					catch (IOException i)
					{
					}
				}
				catch (FileNotFoundException f)
				{
				}

				// The indicator file marks that a saved game exists
				try
				{
					// MODE_PRIVATE replaces any earlier file. The content is the single int 1.
					FileOutputStream out = openFileOutput("indicator.sav", MODE_PRIVATE);
					ByteArrayOutputStream save = new ByteArrayOutputStream();
					ByteBuffer buf = ByteBuffer.allocate(4);
					buf.putInt(1);
					try
					{
						save.write(buf.array());
						out.write(save.toByteArray());
						out.flush();
						out.close();
					}
					catch (IOException i2)
					{
					}
				}
				catch (FileNotFoundException x)
				{
				}

				// Finishing here ends the activity; the game is only resumed later through the
				// load path (flag 1).
				this.finish();
			}
			else
			{
				// This branch is also taken when no war is on but the table piles still hold cards
				// from a round being paid out.
				new AlertDialog.Builder(Game.this).setTitle("Alert").setMessage("You may not save a game while war is present.").setNeutralButton(
						"OK", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
							}
						}).show();
			}
			return true;

		// Exit asks for confirmation, and only "Yes" closes the activity.
		case 4:
			new AlertDialog.Builder(Game.this).setTitle("Quit Game").setMessage("Are you sure you want to exit?  Any unsaved data will be lost.").setPositiveButton(
					"Yes", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							Game.this.finish();
						}
					}).setNeutralButton("Cancel", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
				}
			}).show();

			return true;

		}
		return false;
	}

	/**
	 * Rebuilds a big-endian int from four bytes starting at offset, the inverse of
	 * ByteBuffer.putInt. Masking with 0xFF stops sign extension, so byte 0xFF adds 255 rather than
	 * -1. Example: bytes 00 00 01 02 give 1<<8 + 2 = 258.
	 */
	private int byteArrayToInt(byte[] b, int offset)
	{
		int value = 0;
		for (int i = 0; i < 4; i++)
		{
			int shift = (4 - 1 - i) * 8;
			value += (b[i + offset] & 0x000000FF) << shift;
		}
		return value;
	}

	/**
	 * Appends the saved cards to the user and comp decks that StartGame has just created empty. If
	 * the file is missing, both hands stay empty.
	 */
	public void LoadGame()
	{
		try
		{

			FileInputStream input = openFileInput("war_save.sav");

			try
			{
				int x = input.available();
				// Sized from available() with 1000 spare bytes, and read with a single read call.
				byte[] bt = new byte[x + 1000];
				input.read(bt);
				input.close();
				int offset = 0;
				card_theme = byteArrayToInt(bt, offset);
				offset += 4;
				int num1 = byteArrayToInt(bt, offset);
				offset += 4;
				for (int i = 0; i < num1; i++)
				{
					int val = byteArrayToInt(bt, offset);
					offset += 4;
					int pic = byteArrayToInt(bt, offset);
					offset += 4;
					Card card = new Card(val, pic);
					user.AddCard(card);

				}
				int num2 = byteArrayToInt(bt, offset);
				offset += 4;
				for (int i = 0; i < num2; i++)
				{
					int val = byteArrayToInt(bt, offset);
					offset += 4;
					int pic = byteArrayToInt(bt, offset);
					offset += 4;
					Card card = new Card(val, pic);
					comp.AddCard(card);
				}
				// Derived as half the total card count, for example (20 + 32) / 2 = 26.
				deck_size = (comp.getNumbers() + user.getNumbers()) / 2;
			}
			catch (IOException i)
			{
			}
		}
		catch (FileNotFoundException f)
		{

		}
	}

	/**
	 * Looks up the ad view, attaches a listener whose overrides only forward to the superclass,
	 * then requests an ad and shows it.
	 */
	public void addAds()
	{
		ad = findViewById(R.id.ad);
		ad.setAdListener(new SimpleAdListener()
		{
			@Override
			public void onFailedToReceiveAd(AdView adView)
			{
				super.onFailedToReceiveAd(adView);
			}

			@Override
			public void onFailedToReceiveRefreshedAd(AdView adView)
			{
				super.onFailedToReceiveRefreshedAd(adView);
			}

			@Override
			public void onReceiveAd(AdView adView)
			{
				super.onReceiveAd(adView);
			}

			@Override
			public void onReceiveRefreshedAd(AdView adView)
			{
				super.onReceiveRefreshedAd(adView);
			}
		});
		ad.requestFreshAd();
		ad.setVisibility(View.VISIBLE);
	}

	/**
	 * Also serves "Play Again" after clear(). Because game_over has reset flag to 0, a replay
	 * always deals fresh hands of the same deck_size.
	 */
	public void StartGame()
	{
		// Keeps the stack views drawn above the table slot views.
		comp_back1.bringToFront();
		otherdeck.bringToFront();
		user_back1.bringToFront();
		user_back2.bringToFront();
		isFirstImage = true;
		war_fin = false;
		war = false;
		comp = new Deck();
		user = new Deck();
		usermove = new Deck();
		compmove = new Deck();
		aud = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Deals alternately, user first, so each hand gets deck_size cards. set must hold at least
		// 2 * deck_size cards.
		if (flag == 0)
		{
			set = new Deck();
			set.makeSet();
			set.shuffle();
			for (int i = 0; i < deck_size; i++)
			{
				user.AddCard(set.RemoveCard());
				comp.AddCard(set.RemoveCard());
			}

		}
		else if (flag == 1)
		{
			LoadGame();
		}
		TextView temp = findViewById(R.id.TextView01);
		temp.setBackgroundColor(Color.rgb(125, 135, 101));
		temp = findViewById(R.id.TextView02);
		temp.setBackgroundColor(Color.rgb(125, 135, 101));
		usernum = findViewById(R.id.user_num);
		usernum.setBackgroundColor(Color.rgb(125, 135, 101));
		compnum = findViewById(R.id.comp_num);
		compnum.setBackgroundColor(Color.rgb(125, 135, 101));
		usernum.setText(Integer.toString(user.getNumbers()));
		compnum.setText(Integer.toString(comp.getNumbers()));
		mydeck.setSoundEffectsEnabled(false);
		Handler deal_cards = new Handler();
		// After 40 ms, a new game keeps the deck locked and animates the deal, and DealCards
		// unlocks it at the end. A loaded game draws all six card backs and unlocks at once.
		deal_cards.postDelayed(new Runnable()
		{
			public void run()
			{
				if (flag == 0)
				{
					mydeck.setClickable(false);
					maxvol = aud.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					vol1 = aud.getStreamVolume(AudioManager.STREAM_MUSIC);
					vol = vol1 / maxvol;
					DealCards();
				}
				else
				{
					mydeck.setBackgroundResource(card_theme);
					user_back1.setBackgroundResource(card_theme);
					user_back2.setBackgroundResource(card_theme);
					otherdeck.setBackgroundResource(card_theme);
					comp_back1.setBackgroundResource(card_theme);
					comp_back2.setBackgroundResource(card_theme);
					clicked = false;
					mydeck.setClickable(true);
				}
			}
		}, 40);
		images = new ImageView[5];
		images[0] = otherdeck;
		images[1] = comp_back1;
		images[2] = comp_back2;
		images[3] = user_back1;
		images[4] = user_back2;
		// Each tap re-reads the volume and records otherdeck's left edge as deck_left, the
		// horizontal point that slides start from.
		mydeck.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Handler h = new Handler();
				h.post(new Runnable()
				{
					public void run()
					{
						maxvol = aud.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
						vol1 = aud.getStreamVolume(AudioManager.STREAM_MUSIC);
						vol = vol1 / maxvol;
						deck_left = otherdeck.getLeft();
						flip_card();
					}
				});
			}
		});

	}

	/**
	 * Plays one card per side, and one method serves both the opening card and a war's deciding
	 * card. It locks input first, and only war_call or add_to_deck unlocks it again.
	 */
	public void flip_card()
	{
		clicked = true;
		mydeck.setClickable(false);
		soundPool.play(soundid[0], vol, vol, 1, 0, 1f);
		// A normal round resets all slot ids to slot 1. delay sets the payout rhythm to 1700 ms
		// per card pair.
		if (!war)
		{
			delay = 1700;
			war_fin = false;
			userwar = R.id.user1;
			compwar = R.id.comp1;
			userwarflip = R.id.user1flip;
			compwarflip = R.id.comp1flip;
			userfirst = findViewById(R.id.user1);
			compfirst = findViewById(R.id.comp1);

			userflip = findViewById(R.id.user1flip);
			compflip = findViewById(R.id.comp1flip);
			userfirst.bringToFront();
			compfirst.bringToFront();
			userfirst.setVisibility(View.VISIBLE);
			compfirst.setVisibility(View.VISIBLE);
			// The face image comes from getCard(0) just before RemoveCard moves the top card onto
			// the table pile.
			userflip.setBackgroundResource(user.getCard(0).getCard_pic());
			compflip.setBackgroundResource(comp.getCard(0).getCard_pic());
			userflip.setVisibility(View.GONE);
			compflip.setVisibility(View.GONE);
			usermove.AddCard(user.RemoveCard());
			compmove.AddCard(comp.RemoveCard());
			usernum.setText(Integer.toString(user.getNumbers()));
			compnum.setText(Integer.toString(comp.getNumbers()));
			// The just-played card is the last one in each table pile.
			userCard = new Card(usermove.getCard(usermove.getNumbers() - 1));
			compCard = new Card(compmove.getCard(compmove.getNumbers() - 1));
			// add_to_deck acts on 1 (user's card higher, user collects) and -1 (computer
			// collects), and 0 means a tie.
			cmp = userCard.compareTo(compCard);
			// Must follow RemoveCard, because setAnimations picks the slide source from the
			// remaining hand size.
			setAnimations();
			Handler h = new Handler();

			// Posted so the rotation starts on a later pass. isFirstImage flips only after
			// applyRotation has read it.
			h.post(new Runnable()
			{
				public void run()
				{
					applyRotation(0, 90);
					isFirstImage = !isFirstImage;

				}
			});
			// A tie with an empty hand ends the game, since there are no cards left for a war.
			if (cmp == 0)
			{
				if (user.getNumbers() == 0)
				{
					game_over();
				}
				else if (comp.getNumbers() == 0)
				{
					game_over();
				}
				else
				{
					// Advances to slot 2 so that war_call puts its face-down cards in the slots
					// after the tied pair.
					war = true;
					compwar += 1;
					userwar += 1;
					compwarflip += 1;
					userwarflip += 1;
					Handler war_start = new Handler();
					war_start.postDelayed(new Runnable()
					{
						public void run()
						{
							war_call();
						}
					}, 1200);
				}
			}
			else
			{
				add_to_deck();
			}
		}
		else if (war)
		{
			isFirstImage = true;
			// The longer 3000 ms payout period allows for the extra cards on the table.
			delay = 3000;
			compflip = findViewById(compwarflip);
			userflip = findViewById(userwarflip);
			userfirst = findViewById(userwar);
			compfirst = findViewById(compwar);

			userflip.setBackgroundResource(user.getCard(0).getCard_pic());
			compflip.setBackgroundResource(comp.getCard(0).getCard_pic());
			userflip.setVisibility(View.GONE);
			compflip.setVisibility(View.GONE);
			usermove.AddCard(user.RemoveCard());
			compmove.AddCard(comp.RemoveCard());
			usernum.setText(Integer.toString(user.getNumbers()));
			compnum.setText(Integer.toString(comp.getNumbers()));
			userCard = new Card(usermove.getCard(usermove.getNumbers() - 1));
			compCard = new Card(compmove.getCard(compmove.getNumbers() - 1));
			cmp = userCard.compareTo(compCard);
			setAnimations();
			userfirst.bringToFront();
			compfirst.bringToFront();
			Handler h = new Handler();

			h.post(new Runnable()
			{
				public void run()
				{
					applyRotation(0, 90);
					isFirstImage = !isFirstImage;

				}
			});
			if (cmp == 0)
			{
				if (user.getNumbers() == 0)
				{
					game_over();
				}
				else if (comp.getNumbers() == 0)
				{
					game_over();
				}
				else
				{
					Handler war_start = new Handler();
					// The slot step is deferred into the delayed runnable here, but it still
					// happens before war_call reads the ids.
					war_start.postDelayed(new Runnable()
					{
						public void run()
						{
							compwar += 1;
							userwar += 1;
							compwarflip += 1;
							userwarflip += 1;
							war_call();
						}
					}, 1200);

				}
			}
			else
			{
				add_to_deck();
			}
		}
	}

	/**
	 * Builds uslide and cslide, which move each card from its hand's stack view to its table slot.
	 * The source depends on how many cards remain after the play: with 0, 1 or 2 left, the user
	 * side uses mydeck, user_back1 or user_back2 and blanks that view, since the card just left
	 * it, and with 3 or more it uses user_back2 and keeps its image.
	 */
	private void setAnimations()
	{
		card_left = userfirst.getLeft();
		// Horizontal start offset as a fraction of width, for example (300 - 120) / 480 = 0.375.
		delta_x = (deck_left - card_left) / width;
		if (user.getNumbers() == 0)
		{
			dY = (mydeck.getTop() - userfirst.getTop());
			dY /= height;
			// Half the gap from the source's right edge to the slot's left edge, so the slide ends
			// at delta_x - change rather than 0.
			change = (mydeck.getRight() - card_left) / 2;
			change /= width;
			mydeck.setBackgroundResource(0);
		}
		else if (user.getNumbers() == 1)
		{
			dY = (user_back1.getTop() - userfirst.getTop());
			dY /= height;
			change = (user_back1.getRight() - card_left) / 2;
			change /= width;
			user_back1.setBackgroundResource(0);

		}
		else if (user.getNumbers() == 2)
		{
			dY = (user_back2.getTop() - userfirst.getTop());
			dY /= height;
			change = (user_back2.getRight() - card_left) / 2;
			change /= width;
			user_back2.setBackgroundResource(0);
		}
		else
		{
			dY = (user_back2.getTop() - userfirst.getTop());
			dY /= height;
			change = (user_back2.getRight() - card_left) / 2;
			change /= width;
		}
		uslide = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, delta_x,
				Animation.RELATIVE_TO_PARENT, delta_x - change,
				Animation.RELATIVE_TO_PARENT, dY, Animation.RELATIVE_TO_PARENT, 0);
		uslide.setDuration(150);

		// The computer side mirrors the user side with comp_back2, comp_back1 and otherdeck, but
		// reuses the user slot's card_left and delta_x.
		if (comp.getNumbers() == 0)
		{
			dY = (comp_back2.getTop() - compfirst.getTop());
			dY /= height;
			change = (comp_back2.getRight() - card_left) / 2;
			change /= width;
			comp_back2.setBackgroundResource(0);
		}
		else if (comp.getNumbers() == 1)
		{
			dY = (comp_back1.getTop() - compfirst.getTop());
			dY /= height;
			change = (comp_back1.getRight() - card_left) / 2;
			change /= width;
			comp_back1.setBackgroundResource(0);
		}
		else if (comp.getNumbers() == 2)
		{
			dY = (otherdeck.getTop() - compfirst.getTop());
			dY /= height;
			change = (otherdeck.getRight() - card_left) / 2;
			change /= width;
			otherdeck.setBackgroundResource(0);
		}
		else
		{
			dY = (otherdeck.getTop() - compfirst.getTop());
			dY /= height;
			change = (otherdeck.getRight() - card_left) / 2;
			change /= width;
		}
		cslide = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, delta_x,
				Animation.RELATIVE_TO_PARENT, delta_x - change,
				Animation.RELATIVE_TO_PARENT, dY, Animation.RELATIVE_TO_PARENT, 0);
		cslide.setDuration(150);
	}

	private void applyRotation(float start, float end)
	{

		// Builds one Flip3dAnimation per side, each lasting 150 ms and held at its end. With
		// war_fin false the pivot is the view's right edge (full width); otherwise it is the
		// centre. Sizes are taken from mydeck and comp_back2, and when one hand is empty both
		// sides use the other side's view.
		final AnimationSet flip = new AnimationSet(true);
		final AnimationSet comp_flip = new AnimationSet(true);
		float centerX, centercompX, centerY, centercompY;
		if (!war_fin)
		{
			if (user.getNumbers() == 0)
			{
				centerX = comp_back2.getWidth();
				centercompX = comp_back2.getWidth();
				centerY = comp_back2.getHeight() / 2.0f;
				centercompY = comp_back2.getHeight() / 2.0f;
			}
			else if (comp.getNumbers() == 0)
			{
				centerX = mydeck.getWidth();
				centercompX = mydeck.getWidth();
				centerY = mydeck.getHeight() / 2.0f;
				centercompY = mydeck.getHeight() / 2.0f;
			}
			else
			{
				centerX = mydeck.getWidth();
				centercompX = comp_back2.getWidth();
				centerY = mydeck.getHeight() / 2.0f;
				centercompY = comp_back2.getHeight() / 2.0f;
			}
		}
		else
		{
			if (user.getNumbers() == 0)
			{
				centerX = comp_back2.getWidth() / 2.0f;
				centercompX = comp_back2.getWidth() / 2.0f;
				centerY = comp_back2.getHeight() / 2.0f;
				centercompY = comp_back2.getHeight() / 2.0f;
			}
			else if (comp.getNumbers() == 0)
			{
				centerX = mydeck.getWidth() / 2.0f;
				centercompX = mydeck.getWidth() / 2.0f;
				centerY = mydeck.getHeight() / 2.0f;
				centercompY = mydeck.getHeight() / 2.0f;
			}
			else
			{
				centerX = mydeck.getWidth() / 2.0f;
				centercompX = comp_back2.getWidth() / 2.0f;
				centerY = mydeck.getHeight() / 2.0f;
				centercompY = comp_back2.getHeight() / 2.0f;
			}
		}
		Flip3dAnimation rotation = new Flip3dAnimation(start, end, centerX,
				centerY);
		Flip3dAnimation comprotation = new Flip3dAnimation(start, end,
				centercompX, centercompY);
		rotation.setDuration(150);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		// Each listener is built with the current isFirstImage, war_fin and cmp, and the tag 1 for
		// the user pair or 2 for the computer pair.
		rotation.setAnimationListener(new DisplayNextView(isFirstImage,
				userfirst, userflip, images, mydeck, delta_x, war_fin, cmp, 1,
				height, width));
		comprotation.setDuration(150);
		comprotation.setFillAfter(true);
		comprotation.setInterpolator(new AccelerateInterpolator());
		comprotation.setAnimationListener(new DisplayNextView(isFirstImage,
				compfirst, compflip, images, mydeck, delta_x, war_fin, cmp, 2,
				height, width));
		// Outside war, only the face-down pair gets the combined flip-and-slide (isFirstImage
		// true, war_fin false), and the other case rotates the face views. With isFirstImage true
		// and war_fin true, nothing is started on this path.
		if (!war)
		{
			flip.addAnimation(rotation);
			flip.addAnimation(uslide);
			comp_flip.addAnimation(comprotation);
			comp_flip.addAnimation(cslide);
			if (isFirstImage)
			{
				if (!war_fin)
				{
					userfirst.setBackgroundResource(card_theme);
					compfirst.setBackgroundResource(card_theme);
					userfirst.startAnimation(flip);
					userfirst.bringToFront();

					compfirst.startAnimation(comp_flip);
					compfirst.bringToFront();
				}
			}
			else
			{
				userflip.startAnimation(rotation);
				userflip.bringToFront();
				compflip.startAnimation(comprotation);
				compflip.bringToFront();
			}
		}
		else
		{
			// In war, the slides are rebuilt from current positions first. This call can blank one
			// more stack view according to hand size.
			setAnimations();

			flip.addAnimation(rotation);
			flip.addAnimation(uslide);
			comp_flip.addAnimation(comprotation);
			comp_flip.addAnimation(cslide);
			if (isFirstImage)
			{
				if (!war_fin)
				{
					userfirst.setBackgroundResource(card_theme);
					compfirst.setBackgroundResource(card_theme);
					userfirst.startAnimation(flip);
					compfirst.startAnimation(comp_flip);
				}

				else
				{

					userfirst.startAnimation(rotation);
					userfirst.bringToFront();
					compfirst.startAnimation(comprotation);
					compfirst.bringToFront();

				}
			}
			else
			{
				userflip.startAnimation(rotation);
				userflip.bringToFront();
				compflip.startAnimation(comprotation);
				compflip.bringToFront();
			}
		}
		// Every call leaves war_fin true, so a following call uses the centre pivot unless the
		// caller resets it first.
		war_fin = true;
	}

	/**
	 * Shows the war banner with the drum sound, then a timer fires first after 2250 ms and then
	 * every 700 ms. Each tick lays one face-down card per side in the current slots. count starts
	 * at 1 and steps once per tick, and the timer stops when it passes 3, so exactly three cards
	 * per side are laid unless a hand runs out.
	 */
	public void war_call()
	{
		war_fin = false;
		count = 1;
		war_image.setVisibility(View.VISIBLE);
		war_image.bringToFront();
		soundPool.play(soundid[4], vol, vol, 1, 0, 1f);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.zoom_enter);
		war_image.startAnimation(anim);
		final Handler handler = new Handler();
		final Timer t = new Timer();

		t.scheduleAtFixedRate(new TimerTask()
		{
			public void run()
			{
				handler.post(new Runnable()
				{
					public void run()
					{
						war_image.setVisibility(View.GONE);
						// Running out during a war ends the game and stops the ticks.
						if (user.getNumbers() == 0)
						{
							t.cancel();
							game_over();
						}
						else if (comp.getNumbers() == 0)
						{
							t.cancel();
							game_over();
						}
						else
						{
							compfirst = findViewById(compwar);
							userfirst = findViewById(userwar);
							userflip = findViewById(userwarflip);
							compflip = findViewById(compwarflip);
							userfirst.setBackgroundResource(card_theme);
							compfirst.setBackgroundResource(card_theme);
							userflip.setImageResource(user.getCard(0).getCard_pic());
							compflip.setImageResource(comp.getCard(0).getCard_pic());
							userfirst.bringToFront();
							compfirst.bringToFront();
							userflip.setVisibility(View.GONE);
							compflip.setVisibility(View.GONE);
							// Here delta_x is measured from the flip view's left edge, and the
							// slide ends at 0 with no change offset.
							card_left = userflip.getLeft();
							delta_x = (deck_left - card_left) / width;

							// The thresholds are one higher than in setAnimations because the hand
							// is counted before the RemoveCard below. With 1 card left, that card
							// leaves mydeck, so mydeck is blanked.
							if (user.getNumbers() == 1)
							{
								dY = (mydeck.getTop() - userfirst.getTop());
								dY /= height;
								mydeck.setBackgroundResource(0);
							}
							else if (user.getNumbers() == 2)
							{
								dY = (user_back1.getTop() - userfirst.getTop());
								dY /= height;
								user_back1.setBackgroundResource(0);

							}
							else if (user.getNumbers() == 3)
							{
								dY = (user_back2.getTop() - userfirst.getTop());
								dY /= height;
								user_back2.setBackgroundResource(0);
							}
							else
							{
								dY = (user_back2.getTop() - userfirst.getTop());
								dY /= height;
							}
							slide_right = new TranslateAnimation(
									Animation.RELATIVE_TO_PARENT, delta_x,
									Animation.RELATIVE_TO_PARENT, 0,
									Animation.RELATIVE_TO_PARENT, dY,
									Animation.RELATIVE_TO_PARENT, 0);
							slide_right.setDuration(300);
							userfirst.startAnimation(slide_right);

							if (comp.getNumbers() == 1)
							{
								dY = (comp_back2.getTop() - compfirst.getTop());
								dY /= height;
								comp_back2.setBackgroundResource(0);
							}
							else if (comp.getNumbers() == 2)
							{
								dY = (comp_back1.getTop() - compfirst.getTop());
								dY /= height;
								comp_back1.setBackgroundResource(0);
							}
							else if (comp.getNumbers() == 3)
							{
								dY = (otherdeck.getTop() - compfirst.getTop());
								dY /= height;
								otherdeck.setBackgroundResource(0);
							}
							else
							{
								dY = (otherdeck.getTop() - compfirst.getTop());
								dY /= height;
							}
							// One slide sound covers both sides' cards in a tick.
							soundPool.play(soundid[3], vol, vol, 1, 0, 1f);
							slide_right = new TranslateAnimation(
									Animation.RELATIVE_TO_PARENT, delta_x,
									Animation.RELATIVE_TO_PARENT, 0,
									Animation.RELATIVE_TO_PARENT, dY,
									Animation.RELATIVE_TO_PARENT, 0);
							slide_right.setDuration(300);
							compfirst.startAnimation(slide_right);

							// The cards move only after both slides are built from the pre-removal
							// counts. The slot ids then advance for the next tick.
							usermove.AddCard(user.RemoveCard());
							compmove.AddCard(comp.RemoveCard());
							usernum.setText(Integer.toString(user.getNumbers()));
							compnum.setText(Integer.toString(comp.getNumbers()));
							count += 1;
							compwar += 1;
							userwar += 1;
							userwarflip += 1;
							compwarflip += 1;

							// After the third pair, the deck is unlocked for the deciding flip,
							// unless a hand is empty.
							if (count > 3)
							{
								t.cancel();
								if (user.getNumbers() == 0)
									game_over();
								else if (comp.getNumbers() == 0)
									game_over();
								else
								{
									clicked = false;
									mydeck.setClickable(true);							
								}
							}
						}
					}
				});
			}
		}, 2250, 700);
		// Removes cancelled tasks from this timer's queue.
		t.purge();
	}

	/**
	 * Pays the table piles to the round's winner one pair at a time. The timer waits 1000 ms, then
	 * repeats every delay ms, walking the slot ids back down from the last slot used. It stops
	 * when usermove is empty.
	 */
	public void add_to_deck()
	{
		final Handler handler = new Handler();
		final Timer timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask()
		{
			public void run()
			{
				handler.post(new Runnable()
				{
					public void run()
					{
						// Only usermove is counted, since both table piles always gain cards in
						// pairs.
						numcards = usermove.getNumbers();
						if (numcards == 0)
						{
							timer.cancel();
						}
						else
						{

							compfirst = findViewById(compwar);
							userfirst = findViewById(userwar);
							userflip = findViewById(userwarflip);
							compflip = findViewById(compwarflip);
							card_left = userfirst.getLeft();
							delta_x = (deck_left - card_left) / width;
							userwar -= 1;
							compwar -= 1;
							userwarflip -= 1;
							compwarflip -= 1;

							// Picks face-up or face-down handling by position. With a single war,
							// usermove holds 5 cards: 5%4=1 is the deciding face-up pair, 4, 3 and
							// 2 are face-down pairs, and 1 is the original tied pair. A plain
							// round has 1 card, which is face-up.
							if ((numcards % 4) == 1)
							{
								isFirstImage = false;
							}
							else
								isFirstImage = true;
							// A user win takes cards from the back of the piles, user's first. A
							// computer win takes from the front, computer's first. Nothing moves
							// when cmp is 0.
							if (cmp == 1)
							{
								user.AddCard(usermove.RemoveCardBack());
								user.AddCard(compmove.RemoveCardBack());
							}
							else if (cmp == -1)
							{
								comp.AddCard(compmove.RemoveCard());
								comp.AddCard(usermove.RemoveCard());
							}
							// Face-down pairs are turned up with flip sound 3, then turned away
							// again 1900 ms later. The counters refresh 650 ms after that.
							if (isFirstImage)
							{
								if (cmp == 1)
								{
									compnum.setText(Integer.toString(comp.getNumbers()));
								}
								else if (cmp == -1)
								{
									usernum.setText(Integer.toString(user.getNumbers()));
								}
								war_fin = true;
								soundPool.play(soundid[2], vol, vol, 1, 0, 1f);
								applyRotation(0, 90);
								isFirstImage = !isFirstImage;
								userfirst.bringToFront();

								compfirst.bringToFront();
								Handler reflip = new Handler();
								reflip.postDelayed(new Runnable()
								{
									public void run()
									{
										war_fin = true;
										soundPool.play(soundid[1], vol, vol, 1, 0, 1f);
										applyRotation(0, -90);
										isFirstImage = !isFirstImage;
										Handler finish = new Handler();
										finish.postDelayed(new Runnable()
										{
											public void run()
											{
												usernum.setText(Integer.toString(user.getNumbers()));
												compnum.setText(Integer.toString(comp.getNumbers()));
											}
										}, 650);
									}
								}, 1900);
							}
							else
							{
								// Face-up pairs are rotated away after 1000 ms. 600 ms later the
								// counters and stack images are refreshed.
								war_fin = true;
								Handler slider = new Handler();
								slider.postDelayed(new Runnable()
								{
									public void run()
									{
										soundPool.play(soundid[1], vol, vol, 1, 0, 1f);
										applyRotation(0, -90);
										isFirstImage = !isFirstImage;
										Handler finish = new Handler();
										finish.postDelayed(new Runnable()
										{
											public void run()
											{
												usernum.setText(Integer.toString(user.getNumbers()));
												compnum.setText(Integer.toString(comp.getNumbers()));

												// Restores stack images by hand size: mydeck from 1
												// card, user_back1 from 2 and user_back2 from 3. The
												// computer side uses comp_back2, comp_back1 and
												// otherdeck.
												if (user.getNumbers() > 0)
												{
													mydeck.setBackgroundResource(card_theme);
													if (user.getNumbers() >= 2)
														user_back1.setBackgroundResource(card_theme);
													if (user.getNumbers() >= 3)
														user_back2.setBackgroundResource(card_theme);

												}
												if (comp.getNumbers() > 0)
												{
													comp_back2.setBackgroundResource(card_theme);
													if (comp.getNumbers() >= 2)
														comp_back1.setBackgroundResource(card_theme);
													if (comp.getNumbers() >= 3)
														otherdeck.setBackgroundResource(card_theme);
												}
												// A side with no cards only loses once the table
												// pile is down to its last pair.
												if (user.getNumbers() == 0 && usermove.getNumbers() < 2)
												{
													timer.cancel();
													game_over();
												}
												else if (comp.getNumbers() == 0 && usermove.getNumbers() < 2)
												{
													timer.cancel();
													game_over();
												}
												// An empty table ends the round: the war flag is
												// cleared, the slot images are blanked and input is
												// unlocked.
												if (usermove.getNumbers() == 0)
												{
													war = false;
													isFirstImage = true;
													userfirst.setBackgroundResource(0);
													compfirst.setBackgroundResource(0);
													userflip.setBackgroundResource(0);
													compflip.setBackgroundResource(0);
													clicked = false;
													mydeck.setClickable(true);
													timer.cancel();
												}
												war_fin = false;
											}
										}, 600);
									}
								}, 1000);
							}
						}
					}
				});
			}
		}, 1000, delay);
		timer.purge();
	}

	/**
	 * Waits 500 ms, sets flag to 0 so that a replay deals a fresh game, and then shows the result
	 * dialog.
	 */
	public void game_over()
	{
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				flag = 0;
				message();
			}
		}, 500);
	}

	public void message()
	{
		String msg = "";
		// The winner is whoever still has cards. If neither hand is empty, only the upgrade text
		// is shown.
		if (user.getNumbers() == 0)
		{
			msg = "Computer has won!\n\n";
		}
		else if (comp.getNumbers() == 0)
		{
			msg = "You have won!\n\n";
		}
		msg += "If you are satisfied with this product, you can upgrade to the ";
		msg += "paid version, which is ad free, tracks your number of moves, ";
		msg += "allows you to chose between a full deck and half deck, and offers more ";
		msg += "themes than the free version.";

		new AlertDialog.Builder(Game.this).setTitle("Game Over").setMessage(
				msg).setPositiveButton("Play Again",
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// The deck is enabled here, but for a fresh deal StartGame's delayed task
						// locks it again until DealCards finishes.
						clear();
						clicked = false;
						mydeck.setClickable(true);
						StartGame();
					}
				}).setNeutralButton("Get Paid Version",
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.fenverio.paid")));
					}
				}).setNegativeButton("Not now, Quit",
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						Game.this.finish();
					}
				}).show();
	}

	/**
	 * Blanks table slots 17 down to 2 by stepping all four id sequences together, so the ids must
	 * run in step. Slot 1 is left out of the loop. All six stack views are then blanked.
	 */
	public void clear()
	{
		int uflip = R.id.user17flip;
		int cflip = R.id.comp17flip;
		for (int x = R.id.user17, y = R.id.comp17; x >= R.id.user2
				&& y >= R.id.comp2; x--, y--, uflip--, cflip--)
		{
			compfirst = findViewById(y);
			userfirst = findViewById(x);
			userflip = findViewById(uflip);
			compflip = findViewById(cflip);
			userfirst.setBackgroundResource(0);
			compfirst.setBackgroundResource(0);
			userflip.setBackgroundResource(0);
			compflip.setBackgroundResource(0);
		}
		user_back1.setBackgroundResource(0);
		user_back2.setBackgroundResource(0);
		otherdeck.setBackgroundResource(0);
		comp_back1.setBackgroundResource(0);
		comp_back2.setBackgroundResource(0);
		mydeck.setBackgroundResource(0);
	}

	/**
	 * Animates the deal. The ticks start after 10 ms and repeat every 150 ms, and each tick
	 * animates one card. After 2 * deck_size cards, the next tick unlocks the deck and cancels the
	 * timer.
	 */
	public void DealCards()
	{
		final Handler handler = new Handler();
		final Timer timer = new Timer();
		deal_count = 0;

		TimerTask ttask = new TimerTask()
		{
			public void run()
			{
				handler.post(new Runnable()
				{
					public void run()
					{
						deal_count += 1;
						if (deal_count <= deck_size * 2)
						{
							AnimationSet animSet = new AnimationSet(true);
							RotateAnimation ranim = new RotateAnimation(-220, 0,
									Animation.RELATIVE_TO_SELF, .5f,
									Animation.RELATIVE_TO_SELF, .5f);
							ranim.setDuration(150);
							ranim.setInterpolator(new DecelerateInterpolator());
							animSet.addAnimation(ranim);
							if (deal_count % 2 == 0)
							{
								// Even counts are computer cards and odd counts are user cards,
								// matching StartGame's order. Each card starts half the vertical
								// gap between user_back2 and otherdeck away, in the direction of
								// the other side.
								dY = (user_back2.getTop()) - otherdeck.getTop();
								dY /= 2;
								dY /= height;

							}
							else
							{
								dY = (otherdeck.getTop()) - user_back2.getTop();
								dY /= 2;
								dY /= height;
							}
							// Starts one parent width to the right and slides into place.
							TranslateAnimation anim = new TranslateAnimation(
									Animation.RELATIVE_TO_PARENT, 1,
									Animation.RELATIVE_TO_PARENT, 0,
									Animation.RELATIVE_TO_PARENT, dY,
									Animation.RELATIVE_TO_PARENT, 0);
							anim.setInterpolator(new DecelerateInterpolator());
							anim.setDuration(150);
							animSet.addAnimation(anim);
							soundPool.play(soundid[3], vol, vol, 1, 0, 1f);
							// The first card per side lands on mydeck or comp_back2, the last on
							// user_back2 or otherdeck, and the rest on user_back1 or comp_back1.
							// Example with deck_size 26: count 1 gives (1+1)/2=1 and mydeck, count
							// 51 gives 26 and user_back2, and count 52 gives 26 and otherdeck. The
							// last-card test comes first, so with deck_size 1 the only cards land
							// on user_back2 and otherdeck.
							if ((deal_count % 2) == 0)
							{
								if ((deal_count / 2) == deck_size)
								{

									otherdeck.setBackgroundResource(card_theme);
									otherdeck.startAnimation(animSet);

								}
								else if ((deal_count / 2) == 1)
								{
									comp_back2.setBackgroundResource(card_theme);
									comp_back2.startAnimation(animSet);
								}
								else
								{
									comp_back1.setBackgroundResource(card_theme);
									comp_back1.startAnimation(animSet);
								}
							}
							else
							{
								if (((deal_count + 1) / 2) == deck_size)
								{
									user_back2.setBackgroundResource(card_theme);
									user_back2.startAnimation(animSet);
								}
								else if (((deal_count + 1) / 2) == 1)
								{
									mydeck.setBackgroundResource(card_theme);
									mydeck.startAnimation(animSet);
								}
								else
								{
									user_back1.setBackgroundResource(card_theme);
									user_back1.startAnimation(animSet);
								}
							}
						}
						else
						{
							clicked = false;
							mydeck.setClickable(true);							
							timer.cancel();
						}
					}
				});
			}
		};
		timer.scheduleAtFixedRate(ttask, 10, 150);
		timer.purge();
	}

	/**
	 * Looks up the stack views and points the slot ids and slot views at slot 1.
	 */
	public void LoadView()
	{
		comp_back2 = findViewById(R.id.comp_back2);
		comp_back1 = findViewById(R.id.comp_back1);
		otherdeck = findViewById(R.id.ImageView01);
		mydeck = findViewById(R.id.card_move);
		user_back1 = findViewById(R.id.user_back1);
		user_back2 = findViewById(R.id.user_back2);
		userwar = R.id.user1;
		compwar = R.id.comp1;
		userwarflip = R.id.user1flip;
		compwarflip = R.id.comp1flip;
		userfirst = findViewById(R.id.user1);
		compfirst = findViewById(R.id.comp1);
		userflip = findViewById(R.id.user1flip);
		compflip = findViewById(R.id.comp1flip);
		userfirst.setVisibility(View.VISIBLE);
		compfirst.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean processed = false;

		switch (keyCode) {

		case (KeyEvent.KEYCODE_SPACE):
			// Only the first press counts, and held-key repeats are ignored. clicked is set before
			// the flip is posted, so a second press cannot queue another flip.
			if (event.getRepeatCount() == 0)
			{
				if (!clicked)
				{
					clicked = true;
					Handler h = new Handler();
					h.post(new Runnable()
					{
						public void run()
						{
							deck_left = otherdeck.getLeft();
							flip_card();
						}
					});
				}
				// Space is consumed even when a flip is already running, and other keys go to the
				// superclass.
				processed = true;
			}
			break;
		}

		if (!processed)
		{
			processed = super.onKeyDown(keyCode, event);
		}

		return (processed);
	}

}
