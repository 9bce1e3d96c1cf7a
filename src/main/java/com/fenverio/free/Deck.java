/*
 * Keeps up to 52 cards in a fixed array, with num counting the filled slots from index 0. makeSet
 * fills the array and shuffle mixes it; cards leave from the front or the back and join at the
 * back. setCard and shuffle copy values into the Card already in a slot rather than moving
 * objects, so the slot must already hold a card.
 */
package com.fenverio.free;

import java.util.Random;

public class Deck{
	private Card[] deck=new Card[52];
	private int num=0;

	public void setNumbers(int number){
		num=number;
	}

	public int getNumbers(){
		return num;
	}

	public Card getCard(int i){
		return deck[i];
	}

	public void setCard(int i,Card c){
		deck[i].setValue(c.getValue());
		deck[i].setCard_pic(c.getCard_pic());
	}

	public void makeSet(){
		int val_counter=2; //starting card value
		// Builds 13 ranks of four cards, values 2 through 14, with the picture id rising by one
		// per card from this id, so the 52 pictures are taken as consecutive ids.
		int pic_counter=R.drawable.a_clubs;  //starting card pic resource id
		int i=0;
		while(i<52){  
			deck[i]=new Card(val_counter,pic_counter);
			i++;pic_counter++;
			deck[i]=new Card(val_counter,pic_counter);
			i++;pic_counter++;
			deck[i]=new Card(val_counter,pic_counter);
			i++;pic_counter++;
			deck[i]=new Card(val_counter,pic_counter);
			i++;pic_counter++;	
			val_counter++;		
		}
		setNumbers(52);
	}
	
	public void shuffle(){
		Random generator = new Random();
		Card c=new Card();
		// For each slot i, the values at a random slot r are held in c, r takes i's values, then i
		// takes c's; for example i=0 and r=5 swaps cards 0 and 5.
		for (int i=0; i<getNumbers(); i++){
			int r = generator.nextInt(getNumbers());
			c.setValue(this.getCard(r).getValue());
			c.setCard_pic(this.getCard(r).getCard_pic());
			this.setCard(r, this.getCard(i));
			this.setCard(i, c);	
		}
	}

	public Card RemoveCard(){
		// Copies the front card before shifting the values of every later slot down by one, then
		// nulls the last slot; this needs at least one card.
		Card c=new Card(deck[0]);
		for(int i=0; i < getNumbers()-1; i++)
			this.setCard(i, deck[i+1]);
		deck[getNumbers()-1]=null;
		setNumbers(getNumbers()-1);
		return c;
	}

	public void AddCard(Card c){
		deck[getNumbers()]=new Card(c);
		setNumbers(getNumbers()+1);
	}
	
	public Card RemoveCardBack(){
		Card c=new Card(deck[getNumbers()-1]);
		deck[getNumbers()-1]=null;
		setNumbers(getNumbers()-1);
		return c;
	}
}
