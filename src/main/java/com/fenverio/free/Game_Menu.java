/*
 * Main menu activity that lays out three image buttons and maps the S, H and L keys to the same
 * actions. A new game is started with a bundle holding the mode, the deck size and the theme id.
 * Resume is offered only when the save file "indicator.sav" can be opened, and the available flag
 * records this for the L key. Starting a game also finishes this activity.
 */
package com.fenverio.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * 	Game_Menu is the activity/GUI for the main menu.
 */
public class Game_Menu extends Activity {	

	/**
	 * Variables for holding game mode information.
	 */
	int deck;
	int theme;
	
	ImageButton howtoplay;
	ImageButton startgame;
	ImageButton loadgame;
	
	boolean available;
	
	public Menu menu;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.menu);
		
		available=false;
		
		this.SetMenu();
		
	}
	
	
	/**
	 * Reads the raw howtoplay resource line by line as UTF-8 and adds a newline after each line.
	 * An IOException is ignored, so the dialog shows whatever text was read before it.
	 */
	public void show_instructions(){ //Show the instructions stored in the raw directory as "text"
		String text="", line="";
		
		InputStream inputStream = this.getResources().openRawResource(R.raw.howtoplay);

		InputStreamReader inputreader = new InputStreamReader(inputStream, Charset.forName("UTF-8"));
		BufferedReader buffreader = new BufferedReader(inputreader);
	  
		try {
			while (( line = buffreader.readLine()) != null) {
				text+=line;
				text+="\n";
			}
			buffreader.close();
		} catch (IOException e) {
		}
		  
		new AlertDialog.Builder(this)
		.setTitle("How to Play")
		.setMessage(text)
		.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) { } 
		}).show();
	}
	
	
	public void SetMenu(){
		
		//Set default number of cards for the deck
		deck=26;
		//Set theme resource id
		theme=R.drawable.theme_default;
		
		howtoplay = findViewById(R.id.HowtoPlay);
		howtoplay.setBackgroundResource(R.drawable.war_howtoplay);
		howtoplay.setSoundEffectsEnabled(false);
		howtoplay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				show_instructions();
			}
		});
        
        startgame = findViewById(R.id.StartGame);
        startgame.setBackgroundResource(R.drawable.war_startgame);
        startgame.setSoundEffectsEnabled(false);
        startgame.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
	        	Intent i = new Intent(Game_Menu.this, Game.class);
	        	Bundle b = new Bundle();
	        	// The keys "1", "2" and "3" carry the mode, the deck size and the theme resource
	        	// id to Game.
	        	b.putInt("1", 0); //"0" INDICATES NEW GAME 
	        	b.putInt("2", deck); //DECK SIZE
	        	b.putInt("3", theme); //DRAWABLE RESOURCE CODE FOR THEME
	        	i.putExtras(b);
	        	startActivity(i);
	        	finish();
			}
		});
        

        loadgame = findViewById(R.id.LoadGame);
        loadgame.setSoundEffectsEnabled(false);
        // With background 0 and no click listener, the load button stays blank and does nothing
        // until the save file is found.
        loadgame.setBackgroundResource(0);
		
		FileInputStream fis;
		try {
			// Opening the file only tests that it exists. If it is missing, the
			// FileNotFoundException skips the button setup and leaves available false.
			fis = openFileInput("indicator.sav");
			available=true;
			loadgame.setBackgroundResource(R.drawable.war_loadgame);
			loadgame.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					Intent i = new Intent(Game_Menu.this, Game.class);
		        	Bundle b = new Bundle();
		        	// The resume bundle carries only the mode, with no deck size or theme.
		        	b.putInt("1", 1); //"1" INDICATES RESUME PREVIOUS GAME
		        	i.putExtras(b);
		        	startActivity(i);
					finish();
				}
			});
			try {
				fis.close();
			} catch (IOException e) {
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
        
	}
	
	@Override
	   public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean result = true;
	    switch (keyCode) {
	        case KeyEvent.KEYCODE_S:
	            // Only the first press acts; auto-repeat events fall through to the default
	            // Activity handling.
	            if (event.getRepeatCount() == 0) {
	            	Intent i = new Intent(this, Game.class);
		        	Bundle b = new Bundle();
		        	b.putInt("1", 0); //"0" INDICATES NEW GAME 
		        	b.putInt("2", deck); //DECK SIZE
		        	b.putInt("3", theme); //DRAWABLE RESOURCE CODE FOR THEME
		        	i.putExtras(b);
		        	startActivity(i);
		        	finish();
	            }
	            else result = super.onKeyDown(keyCode, event);
	            break;
	        case KeyEvent.KEYCODE_H:
	            if (event.getRepeatCount() == 0) {
	            	show_instructions();
	            }
	            else result = super.onKeyDown(keyCode, event);
	            break;
	        case KeyEvent.KEYCODE_L:
	            // Without a save file this case falls through to the default handling, the same as
	            // a key repeat.
	            if (event.getRepeatCount() == 0 && available) {
	        	    Intent i = new Intent(this, Game.class);
		        	Bundle b = new Bundle();
		        	b.putInt("1", 1); //"1" INDICATES RESUME PREVIOUS GAME
		        	i.putExtras(b);
		        	startActivity(i);
					finish();
	            }
	            else result = super.onKeyDown(keyCode, event);
	            break;
	        default :
	          result = super.onKeyDown(keyCode, event);
	          break;
	    }
	    return result;
	  }


	
}
