/*
 * Holds one playing card as a rank value plus a drawable resource id for its picture; it can copy
 * another card, compare cards by rank and pack both ints into bytes.
 */
package com.fenverio.free;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class Card {
    private int value;
    private int card_pic;
    
    public Card (){
    	value=0;
    	card_pic=0;
    }
    
    public Card(int val,int pic){
    	value=val;
    	card_pic=pic;
    }
    
    public Card(Card c){
    	this.value=c.getValue();
    	this.card_pic=c.getCard_pic();
    }
    
    public int getValue(){
    	return value;
    }
    
    public void setValue(int val){
    	value=val;
    }
    
    public int getCard_pic(){
    	return card_pic;
    }
    
    public void setCard_pic(int pic){
    	card_pic=pic;
    }
    
    /**
     * Compares by value only: 0 on a tie, 1 if this card is higher, -1 if lower.
     */
    public int compareTo(Card c){
    	// Example: a value of 10 against 14 gives -1, and against another 10 gives 0 whatever the
    	// two picture ids are.
    	return (this.getValue() == c.getValue()) ? 0 : ((this.getValue() > c.getValue()) ? 1 : -1);
    }

	public byte[] getBytes() throws IOException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();  
		
		// Each int goes through its own 4-byte ByteBuffer, which is big-endian by default, so the
		// result is always 8 bytes: the value first, then the picture id.
		ByteBuffer buf = ByteBuffer.allocate(4);  
		buf.putInt(value);  
		outputStream.write(buf.array());
		
		ByteBuffer buf2 = ByteBuffer.allocate(4);  
		buf2.putInt(card_pic);
		outputStream.write(buf2.array());
		
		return outputStream.toByteArray( );
	}
}
