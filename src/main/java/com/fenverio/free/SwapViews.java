package com.fenverio.free;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;

/**
 * This class is responsible for swapping the Views. It assigns certain properties to the views, and then posts a new Y-axis rotation in order to 
 * simulate the "flipping" of the ImageView containers.
 */
public final class SwapViews implements Runnable {

	/**
	 * Current View
	 */
	private boolean mIsFirstView;
	
	/**
	 * ImageViews
	 */
	ImageView image1;
	ImageView image2;
	
	/**
	 * Ending Animation Positions
	 */
	ImageView comp,comp1,comp2,user1,user2;
	ImageButton user;
	float x,x1;
	boolean war;
	int cmp,deck;
	private float cwin, uwin;
	private float height, width;
	float change;
	
	/**
	 * Constructor assigning member variables and storing various information.
	 */
	public SwapViews(boolean isFirstView,ImageView image1,ImageView image2,ImageView[] images,ImageButton user,float change_x,boolean war,int cmp,int deck, float h, float w) {
		mIsFirstView = isFirstView;
		this.image1=image1;
		this.image2=image2;
		this.comp=images[0];
		this.comp1=images[1];
		this.comp2=images[2];
		this.user1=images[3];
		this.user2=images[4];
		this.user=user;
		this.x=change_x;
		this.war=war;
		this.cmp=cmp;
		this.deck=deck;
		this.height=h;
		this.width=w;
	}

	/**
	 * The run method sets the position values for the objects which are to be animated,
	 * and then runs the effect
	 *
	 */
	public void run() {
			// Outside war the flip pivots on the left edge (x 0), so the card seems to turn over
			// toward the right.
			final float centerX = (war) ? (image1.getWidth() / 2.0f) : 0f;
			final float centerY = image1.getHeight() / 2.0f;		
			AnimationSet flip = new AnimationSet(true);
			AnimationSet card_ret = new AnimationSet(true);
			
			// Create a new animation
			Flip3dAnimation rotation;
			// The first call hides image1 and turns image2 in from -90 degrees; a later call
			// reverses this, turning image1 in from 90 degrees.
			if (mIsFirstView) { 
				image1.setVisibility(View.GONE);
				image2.setVisibility(View.VISIBLE);
				image2.requestFocus();
				image2.bringToFront();
				rotation=new Flip3dAnimation(-90, 0, centerX, centerY);
			}else{
				image2.setVisibility(View.GONE);
    			image1.setVisibility(View.VISIBLE);
    			image1.requestFocus();
    			image1.bringToFront();
    			rotation = new Flip3dAnimation(90, 0, centerX, centerY);
			}

			// The slide ends at the user's right edge when comp2 is as wide as the user button or
			// has no width yet, else at comp2's right edge.
			if (comp2.getWidth() == user.getWidth()) x1=user.getRight();
			else if (comp2.getWidth()<=0) x1=user.getRight();
			else x1=comp2.getRight(); 
			
			// Half the gap as a share of width; x1 300, left 100, width 800 gives 0.125.
			change = ((x1 - image1.getLeft())/2)/width;
		
			// Starts offset by change in x and moves back to the view's own place.
			TranslateAnimation slide = new TranslateAnimation( Animation.RELATIVE_TO_PARENT,  change, 
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0f,  
					Animation.RELATIVE_TO_PARENT, 0.0f);     
			slide.setDuration(150); 
			
			rotation.setDuration(150);
			rotation.setFillAfter(true); 
			rotation.setInterpolator(new DecelerateInterpolator());
    
			// add coordinate based animation & rotation
			flip.addAnimation(rotation);
			flip.addAnimation(slide);

			if (mIsFirstView) {
				image2.startAnimation(flip);
				image2.bringToFront();
			}
			else {		    	
				
		       //Animation Shown on Win/Draw round of a player
			       if (cmp==1 && deck==2){  //USER WON
			       // Vertical distance to the user button as a share of height; 400 minus 100 over
			       // 800 gives 0.375.
			       cwin = ((user.getTop() - image2.getTop())/height);
			       uwin = 0.0f;
			       TranslateAnimation card_return = new TranslateAnimation( Animation.RELATIVE_TO_PARENT,  0.0f, 
			    		Animation.RELATIVE_TO_PARENT, x, Animation.RELATIVE_TO_PARENT, 0.0f,  
			    		Animation.RELATIVE_TO_PARENT, cwin);	
			       card_return.setDuration(200);  
			       // Starts 160 ms in, after the 150 ms flip, so the card turns over before it
			       // moves.
			       card_return.setStartOffset(160);
			       card_ret.addAnimation(rotation);
			       card_ret.addAnimation(card_return);
			       } //COMPUTER WON
			       else if (cmp==-1 && deck==1){
			       uwin = ((comp.getTop() - image2.getTop())/height);
				   cwin = 0.0f;
				   TranslateAnimation card_return = new TranslateAnimation( Animation.RELATIVE_TO_PARENT,  0.0f, 
						   Animation.RELATIVE_TO_PARENT, x, Animation.RELATIVE_TO_PARENT, 0.0f,  
						   Animation.RELATIVE_TO_PARENT, uwin);
				   card_return.setDuration(200);
				   card_return.setStartOffset(160);
			       card_ret.addAnimation(rotation);
			       card_ret.addAnimation(card_return);
			       } //DRAW 
			       else{
			       TranslateAnimation card_return = new TranslateAnimation( Animation.RELATIVE_TO_PARENT,  0.0f, 
			    		Animation.RELATIVE_TO_PARENT, x, Animation.RELATIVE_TO_PARENT, 0f,  
			    		Animation.RELATIVE_TO_PARENT, 0.0f);
			       card_return.setDuration(200); 
			       card_return.setStartOffset(160);
			       card_ret.addAnimation(rotation);
			       card_ret.addAnimation(card_return);
			       }
			       
				   image1.startAnimation(card_ret);
				   
				   //Bring everything above image1
				   user.bringToFront(); user1.bringToFront(); user2.bringToFront(); 
				   comp2.bringToFront(); comp1.bringToFront(); comp.bringToFront();
				   
				   //Clear Backgrounds after a delay
				   Handler handler = new Handler();
				   // Clears both faces 350 ms after the return animation starts.
				   handler.postDelayed(new Runnable() {
					   public void run() {
					      image1.setBackgroundResource(0);
				    	  image2.setBackgroundResource(0);
				    	  image1.bringToFront();
					   }
					}, 350);
			}
	}
}
