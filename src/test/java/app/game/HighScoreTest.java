/*
 * Ends normal games with a chosen score and works the RankScreen name keyboard by keys and
 * touches, checking where a record goes and that the table survives a restart. A qualifying score
 * opens the keyboard in MODE_INPUT; confirming or cancelling moves it to MODE_SHOW. A name is
 * stored as six bytes, each the selected key index plus 1, with 0 for empty slots. No server runs,
 * so each game end cancels the upload error first.
 */
package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HighScoreTest extends EmulatorTest {
	/**
	 * The same codes as FightTest under this screen's names; -1 moves right on the keyboard.
	 */
	static final int RIGHT = -1, LEFT = -2, UP = -3, DOWN = -4, FIRE = -5, BACK = -7;
	RankScreen table;

	/** Ends a normal game, lost, with this score. */
	void endGame(int score) {
		play(1);
		table = canvas.helpScreen;
		frames(11);
		key(FIRE);
		canvas.savedScore = score;
		fight.playerFighter.remaining = 0;
		frames(22);
		key(BACK);
		skipUpload();
	}

	void nameEntry(int score) {
		endGame(score);
		until("the name keyboard", () -> canvas.scene == table);
		assertEquals(RankScreen.MODE_INPUT, table.mode);
		assertEquals("选择", canvas.leftLabel);
		assertEquals("取消", canvas.rightLabel);
	}

	void type(int... keys) {
		for (int k : keys)
			key(k);
	}

	@Test
	public void aQualifyingScoreTakesANameAndTheSavedTableSurvivesARestart() {
		nameEntry(300);
		type(FIRE, RIGHT, FIRE, LEFT, LEFT, FIRE); // A, B, then key 42
		assertEquals(300, table.recordScores[0]);
		// Keys 0 and 1 are stored as 1 and 2, and key 42 confirms without adding a letter.
		assertArrayEquals(new byte[] { 1, 2, 0, 0, 0, 0 }, table.recordNames[0]);
		frames(1);
		assertEquals(RankScreen.MODE_IDLE, table.mode);
		restart();
		assertEquals(300, canvas.helpScreen.recordScores[0]);
		assertArrayEquals(new byte[] { 1, 2, 0, 0, 0, 0 }, canvas.helpScreen.recordNames[0]);
	}

	@Test
	public void theArrowsWrapThroughTheKeysAndKey41DeletesAndTheSixthLetterConfirms() {
		nameEntry(300);
		// Each pair is a key and the selectedChar expected after it; from 0, LEFT wraps to 42, UP
		// to 36 and DOWN to 10.
		int[][] moves = { { LEFT, 42 }, { RIGHT, 0 }, { UP, 36 }, { DOWN, 0 }, { DOWN, 10 }, { UP, 0 },
				{ LEFT, 42 }, { LEFT, 41 }, { DOWN, 8 }, { UP, 41 } };
		for (int[] move : moves) {
			key(move[0]);
			assertEquals(move[1], table.selectedChar);
		}
		// From 41, two RIGHTs wrap to 0, which is typed twice; back at 41, FIRE deletes one
		// letter, leaving 1. Five letters keep the input open, and the sixth confirms: six key 0s
		// stored as 1s.
		type(RIGHT, RIGHT, FIRE, FIRE, LEFT, LEFT, FIRE);
		assertEquals(1, table.typedLength);
		type(RIGHT, RIGHT, FIRE, FIRE, FIRE, FIRE);
		assertEquals(RankScreen.MODE_INPUT, table.mode);
		key(FIRE);
		assertEquals(RankScreen.MODE_SHOW, table.mode);
		assertArrayEquals(new byte[] { 1, 1, 1, 1, 1, 1 }, table.recordNames[0]);
	}

	/** A touch at the buffer's (x, y). */
	void touchBuffer(int x, int y) {
		// Uses the same buffer-to-screen turn as FightTest: (x, y) is touched at (y, 320 - x).
		touch(y, 320 - x);
	}

	@Test
	public void touchesTypeKeysDeleteFromATypedSlotAndTheRightSoftKeyCancels() {
		nameEntry(300);
		touchBuffer(75, 105); // key 1
		touchBuffer(95, 105); // key 2
		touchBuffer(55, 105); // key 0
		assertEquals(3, table.typedLength);
		touchBuffer(115, 70); // the second slot
		// Touching a typed slot deletes from that slot on, so only the first letter, key 1 stored
		// as 2, is left.
		assertEquals(1, table.typedLength);
		assertArrayEquals(new byte[] { 2, 0, 0, 0, 0, 0 }, table.pendingName);
		key(BACK);
		// Cancelling shows the table without adding the score.
		assertEquals(RankScreen.MODE_SHOW, table.mode);
		assertEquals(0, table.recordScores[0]);
	}

	@Test
	public void aNewScoreGoesInAtItsPlaceAndTheLastRowDrops() {
		nameEntry(300);
		int[] scores = { 500, 400, 300, 200, 100 };
		System.arraycopy(scores, 0, table.recordScores, 0, 5);
		type(FIRE, LEFT, FIRE);
		// The new 300 goes in after the 300 already there, at row 3, and the old last row, 100,
		// drops.
		assertArrayEquals(new int[] { 500, 400, 300, 300, 200 }, table.recordScores);
		assertArrayEquals(new byte[] { 1, 0, 0, 0, 0, 0 }, table.recordNames[3]);
	}

	@Test
	public void theTableSlidesInAndItsRightSoftKeySlidesOutToTheMenuAlsoFromMenuItem2() {
		startToMenu();
		// Four steps back from item 0 reach item 2: 5, 4, 3, 2.
		turnBack(4);
		key(FIRE);
		table = canvas.helpScreen;
		waitFor("the table", () -> canvas.scene == table);
		takeOverTheLoop();
		assertFalse(table.tableShown);
		key(BACK);
		frames(1);
		// BACK is ignored while the rows slide in, and once they are shown it starts the slide
		// out.
		assertFalse(table.exiting);
		until("the rows", () -> table.tableShown);
		assertEquals(canvas.backLabel, canvas.rightLabel);
		key(BACK);
		assertTrue(table.exiting);
		until("the main menu", () -> canvas.scene == canvas.mainMenu);
	}

	@Test
	public void aScoreUnderTheFifthRecordGoesBackToTheMenu() {
		// 0 stays under the fifth record, so no keyboard opens.
		endGame(0);
		until("the main menu", () -> canvas.scene == canvas.mainMenu);
	}

	@Test
	public void aTrainingGameGoesBackToTheMenu() {
		play(0);
		until("the training", () -> fight.state == 1);
		canvas.savedScore = 300;
		key(54); // R pauses, then exit
		key(BACK);
		until("the main menu", () -> canvas.scene == canvas.mainMenu);
	}
}
