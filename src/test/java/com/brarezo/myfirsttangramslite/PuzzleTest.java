/*
 * Plays puzzle 0 by dragging pieces with GameTest helpers, then reads pixel colours, sound
 * playbacks and saved preferences. The tests cover the order of locking, the success sounds, the
 * applause, the saved completion, the snapping distance and the swap of identical pieces.
 */
package com.brarezo.myfirsttangramslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PuzzleTest extends GameTest {
	/** Holders, then the pieces; each placed piece locks; the last completes the level. */
	@Test
	public void solvingThePuzzleCompletesTheLevel() throws Exception {
		toPuzzle0();
		// Before any move, piece 1's place shows a holder and its start shows the free piece.
		assertPiece(HOLDER, places, 1);
		assertPiece(FREE, starts, 1);
		for (int piece = 0; piece < 5; piece++)
			place(piece);
		// Each of the five placed pieces played one success sound.
		assertEquals(5, sounds().getResourcePlaybacks(R.raw.succeed).size());
		assertFalse(sounds().wasResourcePlayed(R.raw.applaud));
		// With one piece left, the level is neither applauded nor saved.
		assertFalse(prefs().getBoolean("puzzleCompleted0", false));
		play(600);
		assertPiece(LOCKED, places, 1);
		place(5);
		// The sixth piece completes the level: the applause plays and the save happens at once,
		// before any more frames.
		assertTrue(sounds().wasResourcePlayed(R.raw.applaud));
		assertTrue(prefs().getBoolean("puzzleCompleted0", false));
		play(3500);
		for (int piece = 1; piece < 6; piece++)
			assertPiece(LOCKED, places, piece);
		// Top-left screen tap, which leads back to the level select.
		tap(50, 35);
		play(600);
		assertTrue(screen() instanceof LevelSelectScreen);
		assertColor(LEVEL1, 265, 235);
	}

	@Test
	public void aPieceLocksOnlyWithin30UnitsOfItsPlace() throws Exception {
		toPuzzle0();
		// This drop is 30 units off in x, so piece 1 does not lock.
		drag(starts[2], starts[3], places[2] + 30, places[3] - 29);
		// This drop is 30 units off in y, so it does not lock either.
		drag(places[2] + 30, places[3] - 29, places[2] - 29, places[3] + 30);
		play(600);
		assertEquals(0, sounds().getResourcePlaybacks(R.raw.succeed).size());
		assertColor(FREE, DX + places[2] - 29 + 40, places[3] + 30 + 20);
		// Now it is 29 units off on both axes, which is close enough to lock.
		drag(places[2] - 29, places[3] + 30, places[2] - 29, places[3] + 29);
		play(600);
		assertEquals(1, sounds().getResourcePlaybacks(R.raw.succeed).size());
		assertPiece(LOCKED, places, 1);
	}

	@Test
	public void identicalPiecesSwapPlaces() throws Exception {
		toPuzzle0();
		// Piece 4's place lies 160 units to the right of piece 1's place.
		assertEquals(places[2] + 160, places[8]);
		// Piece 1 locks into piece 4's place, and piece 1's own place keeps its holder.
		drag(starts[2], starts[3], places[8], places[9]);
		play(600);
		assertPiece(LOCKED, places, 4);
		assertPiece(HOLDER, places, 1);
		// Piece 4 then fits the place left free, so each of the two pieces locks once.
		drag(starts[8], starts[9], places[2], places[3]);
		play(600);
		assertPiece(LOCKED, places, 1);
		assertEquals(2, sounds().getResourcePlaybacks(R.raw.succeed).size());
	}
}
