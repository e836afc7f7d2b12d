package com.brarezo.myfirsttangramslite;

import org.junit.Test;

public class ShakeTest extends GameTest {
	/** A shake sends the unlocked pieces back, and all of them once the puzzle is solved. */
	@Test
	public void shakeSendsPiecesBackToTheirStarts() throws Exception {
		accelerometer = true;
		toPuzzle0();
		place(1);
		// Moves piece 2 away from its start so the shake has to return it.
		drag(starts[4], starts[5], 300, 400);
		play(600);
		shake();
		play(800);
		assertPiece(LOCKED, places, 1);
		assertPiece(FREE, starts, 2);
		for (int piece : new int[] {0, 2, 3, 4, 5})
			place(piece);
		play(3500);
		assertPiece(LOCKED, places, 2);
		// Once the puzzle is solved, a shake frees the locked pieces too.
		shake();
		play(800);
		for (int piece = 1; piece < 6; piece++) {
			assertPiece(FREE, starts, piece);
			assertPiece(HOLDER, places, piece);
		}
	}
}
