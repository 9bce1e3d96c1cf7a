package com.fenverio.free;

import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;

/**
 * This class is responsible for starting the second half of the animation when the first half of the animation is finished. 
 */
public final class DisplayNextView implements Animation.AnimationListener {

	/**
	 * Current View
	 */
	private boolean mCurrentView;
	
	/**
	 * ImageViews
	 */
	ImageView image1;
	ImageView image2;
	
	/**
	 * Ending Animation Positions
	 */
	ImageView[] images;
	ImageButton user;
	float x;
	boolean war;
	int cmp,deck;
	float height,width;

	/**
	 * 
	 * 	Constructor assigning member variables and storing various information.
	 */
	public DisplayNextView(boolean currentView,ImageView image1,ImageView image2,ImageView[] images,ImageButton user,float change_x,boolean war,int cmp,int deck,float h,float w) {
		mCurrentView = currentView;
		this.image1=image1;
		this.image2=image2;
		this.images=images;
		this.user=user;
		this.x=change_x;
		this.war=war;
		this.cmp=cmp;
		this.deck=deck;
		this.height=h;
		this.width=w;
	}

	public void onAnimationStart(Animation animation) {
	}

	/**
	 *  Call the SwapViews class.
	 */
	public void onAnimationEnd(Animation animation) {
		// Runs the second half on image1's UI queue once the first half has ended.
		image1.post(new SwapViews(mCurrentView,image1,image2,images,user,x,war,cmp,deck,height,width));
	}

	public void onAnimationRepeat(Animation animation) {
	}
}
