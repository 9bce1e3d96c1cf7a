/*
 * Checks Deck and Card as plain objects. A full set still holds all 52 faces after a shuffle, each
 * with the value Play.value derives. Cards leave a deck from the front or the back and join it at
 * the back. Cards compare, and turn into bytes, by their value.
 */
package com.fenverio.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class DeckTest {
	@Test
	public void shuffleKeepsEveryCardWithItsValue() {
		Deck deck = new Deck();
		deck.makeSet();
		deck.shuffle();
		// getNumbers gives the card count, so a shuffle that lost or added cards fails here before
		// the per-card checks.
		assertEquals(52, deck.getNumbers());
		Set<Integer> faces = new HashSet<>();
		for (int i = 0; i < 52; i++) {
			Card card = deck.getCard(i);
			faces.add(card.getCard_pic());
			assertEquals(Play.value(card.getCard_pic()), card.getValue());
		}
		// Fifty-two distinct faces, from a_clubs up to m_spades, means the full run of faces is
		// present with no repeats.
		assertEquals(52, faces.size());
		assertEquals(R.drawable.a_clubs, (int) java.util.Collections.min(faces));
		assertEquals(R.drawable.m_spades, (int) java.util.Collections.max(faces));

		// A deck filled by hand with values 2 to 27 checks that shuffle also keeps each card once
		// in a deck makeSet did not build.
		Deck half = new Deck();
		for (int value = 2; value < 28; value++) {
			half.AddCard(new Card(value, value));
		}
		half.shuffle();
		Set<Integer> values = new HashSet<>();
		for (int i = 0; i < 26; i++) {
			values.add(half.getCard(i).getValue());
		}
		assertEquals(26, values.size());
	}

	@Test
	public void takesFromTheFrontOrBackAndAddsAtTheBack() {
		Deck deck = new Deck();
		for (int value = 2; value <= 5; value++) {
			deck.AddCard(new Card(value, value));
		}
		// The deck holds 2,3,4,5, and RemoveCard takes the 2 at index 0, so the 3 moves to the
		// front.
		Card front = deck.RemoveCard();
		assertEquals(2, front.getValue());
		assertEquals(3, deck.getCard(0).getValue());
		// RemoveCardBack takes the last card, the 5, which leaves 3,4. Adding the 2 again makes
		// 3,4,2.
		assertEquals(5, deck.RemoveCardBack().getValue());
		deck.AddCard(front);
		front.setValue(9);
		assertEquals(3, deck.getNumbers());
		// The deck's entry still reads 2 after front was set to 9, so a change made to the passed
		// Card after AddCard does not reach the deck.
		assertEquals(2, deck.getCard(2).getValue());
		assertEquals(4, deck.getCard(1).getValue());
	}

	@Test
	public void cardsCompareByValueAndSaveValueThenPicture() throws Exception {
		// compareTo looks only at value: two twelves of different suits tie, and against 11 or 14
		// it returns exactly 1 or -1.
		Card queen = new Card(12, R.drawable.k_hearts);
		assertEquals(0, queen.compareTo(new Card(12, R.drawable.k_spades)));
		assertEquals(1, queen.compareTo(new Card(11, R.drawable.j_hearts)));
		assertEquals(-1, queen.compareTo(new Card(14, R.drawable.m_hearts)));
		// getBytes gives the value and then the picture id, four bytes each with the high byte
		// first, so the first four bytes read 12.
		assertArrayEquals(new byte[] { 0, 0, 0, 12, 0x7f, 0x02, 0x00, 0x2a }, queen.getBytes());
	}
}
