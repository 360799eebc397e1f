/*
 * Runs a two-state timer that shows one of two 3D sprites at a chosen position, blinks it, then
 * hides it. While waiting, a countdown runs from frameCount. When it expires, chooseMove picks the
 * sprite, position and blink length, and the blink state counts that down before reset returns to
 * waiting.
 */
package app.game;

import javax.microedition.m3g.Sprite3D;

public class SpriteAnimator {

	final int frameCount = 12;

	final int rollRange = 25;

	final int[] powerChances = { 50, 45, 40, 35, 30 };

	final int maxRounds = 5;

	final int[][] attackRanges = { { 19, 21 }, { 18, 19 }, { 17, 18 },
			{ 16, 17 }, { 14, 17 } };

	final int playerCount = 2;

	final int[][] counterRanges = { { 16, 18 }, { 15, 16 }, { 14, 15 },
			{ 13, 14 }, { 11, 14 } };

	final int startState = 1;

	final int stateCount = 2;

	int state = STATE_WAIT;

	static final int STATE_BLINK = 1;

	static final int STATE_WAIT = 2;

	int spriteIndex;

	boolean finished;

	int pickIndex;

	int lastRoll;

	int blinkTicks;

	int targetIndex;

	boolean hitDone;

	int phase = 0;

	int ticks = 0;

	public SpriteAnimator() {
		blinkTicks = frameCount;
		phase = 0;
		ticks = 0;
	}

	public void animate(int playerIndex, boolean blinking, Sprite3D[] sprites,
			Position3D[][] spritePositions) {
		ticks++;
		switch (state) {
		case STATE_BLINK:
			// The sprite is hidden when the countdown mod 4 is 2 or 3, so it flashes in two-tick
			// steps.
			if (blinkTicks % 4 >= 2) {
				sprites[spriteIndex - 1].setRenderingEnable(false);
			} else {
				sprites[spriteIndex - 1].setRenderingEnable(true);
			}
			blinkTicks--;
			if (blinkTicks <= 0) {
				// Hides the first playerCount sprites, whichever one was shown.
				for (int i = 0; i < playerCount; ++i) {
					sprites[i].setRenderingEnable(false);
				}
				reset();
			}
			break;
		case STATE_WAIT:
			blinkTicks--;
			if (blinkTicks <= 0) {
				state = STATE_BLINK;
				chooseMove(playerIndex, blinking);
				sprites[spriteIndex - 1].setRenderingEnable(true);
				sprites[spriteIndex - 1].setTranslation(
						spritePositions[targetIndex][pickIndex].x,
						spritePositions[targetIndex][pickIndex].y,
						spritePositions[targetIndex][pickIndex].z);
				hitDone = true;
			}
			break;
		}
	}

	public void reset() {
		state = STATE_WAIT;
		blinkTicks = frameCount;
		pickIndex = -1;
		finished = false;
		targetIndex = -1;
	}

	/**
	 * cyclePosition indexes five-entry tables, so it must be 0 to 4. A roll at 25 picks sprite 2
	 * with counter durations, otherwise sprite 1 with attack durations; at position 0 these bounds
	 * are 16–18 and 19–21. targetIndex is 1 when the roll against powerChances succeeds, which is
	 * 50 at position 0.
	 */
	public void chooseMove(int cyclePosition, boolean robotMode) {
		pickIndex = GameCanvas.randomInt(0, 2);
		if (rollChance(rollRange) == 1) {
			spriteIndex = 2;
		} else {
			spriteIndex = 1;
		}
		if (spriteIndex == 1) {
			blinkTicks = GameCanvas.randomInt(attackRanges[cyclePosition][0],
					attackRanges[cyclePosition][1]);
		}
		if (spriteIndex == 2) {
			blinkTicks = GameCanvas.randomInt(counterRanges[cyclePosition][0],
					counterRanges[cyclePosition][1]);
		}
		targetIndex = rollChance(powerChances[cyclePosition]);
		// For the first 60 ticks only sprite 1 is used, though a duration already drawn from the
		// counter range is kept.
		if (ticks < 5 * frameCount) {
			spriteIndex = 1;
		}
		// reset never clears phase, so the three fixed moves occur once per animator; later calls
		// keep the random choices.
		if (robotMode) {
			// fixed sequence of moves instead of random ones
			switch (phase) {
			case 0:
				spriteIndex = 1;
				targetIndex = 1;
				break;
			case 1:
				spriteIndex = 1;
				targetIndex = 0;
				break;
			case 2:
				targetIndex = 1;
				spriteIndex = 2;
				break;
			}
			phase++;
		}
	}

	/**
	 * Returns 1 when randomInt(0, 100) is at most chance, otherwise 0.
	 */
	public static int rollChance(int chance) {
		int result = 0;
		if (GameCanvas.randomInt(0, 100) <= chance) {
			result = 1;
		}
		return result;
	}

}
