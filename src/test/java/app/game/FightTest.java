/*
 * Plays fights in the emulator with the game's own loop stopped, so frames() moves time on step by
 * step and the keys and touches land between frames. fighting() gets past the stage label. turn()
 * runs frames until the turn marker blinks on the chosen side in the chosen colour. hold() and
 * release() press a zone key together with a soft key, the way a player chords them. The tests go
 * from clock and points through attacks, guards, the charge, stage changes, losing, the training
 * tips and the pause.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FightTest extends EmulatorTest {
	/**
	 * Negative codes are the emulator's device keys; 51 and 54 are the character codes of '3' and
	 * '6'.
	 */
	static final int UP = -1, DOWN = -2, HEAD = -3, LEGS = -4, FIRE = -5, ATTACK = -6, GUARD = -7, KEY3 = 51,
			KEY6 = 54;
	void fighting() {
		// FIRE is taken only after the label has shown for a while; after 5 frames it is ignored.
		// State 1 is the running fight.
		frames(11);
		key(FIRE);
		assertEquals(1, fight.state);
	}

	/**
	 * Until a point shows on the enemy (side 1, attack) or on the player (side 0, defend). While it
	 * waits for an attack turn, the player guards, so that the fight does not end first.
	 */
	void turn(int side, int colour) {
		SpriteAnimator turn = fight.turnState;
		until("a turn", () -> {
			// While the marker picks the player, guarding its zone with no action pending keeps
			// the enemy's turn from costing life. A finished marker is not counted, so a turn
			// already answered is never returned twice.
			if (side == 1 && turn.state == SpriteAnimator.STATE_BLINK && turn.targetIndex == 0 && fight.pendingAction == 0)
				hold(turn.pickIndex, GUARD);
			return turn.state == SpriteAnimator.STATE_BLINK && turn.targetIndex == side && turn.spriteIndex == colour
					&& !turn.finished;
		});
	}

	/** The positioning key of a zone: 0 legs, 1 body, 2 head. */
	static int zoneKey(int zone) {
		// The body (1) has no positioning key, so 0 means that only the soft key is pressed; for
		// example, zone 2 gives HEAD (-3).
		return zone == 0 ? LEGS : zone == 2 ? HEAD : 0;
	}

	void withZone(int zone, int softKey) {
		hold(zone, softKey);
		release(zone, softKey);
	}

	void hold(int zone, int softKey) {
		if (zoneKey(zone) != 0)
			display().keyPressed(zoneKey(zone));
		display().keyPressed(softKey);
		sync();
	}

	void release(int zone, int softKey) {
		// Released in the reverse order of hold(), soft key first.
		display().keyReleased(softKey);
		if (zoneKey(zone) != 0)
			display().keyReleased(zoneKey(zone));
		sync();
	}

	@Test
	public void normalPlayShowsTheStageLabelThenFightsWithTheClockAndThePoints() {
		play(1);
		assertEquals(0, fight.state);
		assertEquals("第一关", GameStrings.LEVEL_NAMES[fight.level]);
		frames(5);
		key(FIRE);
		assertEquals(0, fight.state);
		until("the fight to start by itself", () -> fight.state == 1);
		// The fight starts by itself at 51 idle ticks.
		assertEquals(51, fight.idleTicks);
		frames(1);
		assertEquals("攻击", canvas.leftLabel);
		assertEquals("防御", canvas.rightLabel);
		int clock = fight.timeLeft;
		// Ten frames take one unit off the clock.
		frames(10);
		assertEquals(clock - 1, fight.timeLeft);
		turn(1, 1);
		assertTrue(fight.ballSprites[0].isRenderingEnabled());
	}

	@Test
	public void anAttackInThePointsZoneTakesLifeAndScoresItsDamageAndAMissedZoneDoesNot() {
		play(1);
		fighting();
		turn(1, 1);
		int zone = fight.turnState.pickIndex;
		// (zone + 1) % 3 is always another zone; for example, a pick of 2 gives 0. The miss still
		// finishes the turn, but it leaves the life at 200 and the score at 0.
		withZone((zone + 1) % 3, ATTACK);
		assertTrue(fight.turnState.finished);
		frames(30);
		assertEquals(200, fight.enemyFighter.remaining);
		assertEquals(0, canvas.savedScore);
		boolean hit = false;
		while (!hit) {
			turn(1, 1);
			// For zones legs, body and head, the states of a fighter guarding that zone are 3, 1
			// and 2.
			int guard = new int[] { 3, 1, 2 }[fight.turnState.pickIndex];
			withZone(fight.turnState.pickIndex, ATTACK);
			frames(1);
			// the enemy guards by its chance for the level
			boolean guarded = fight.enemyFighter.state == guard;
			frames(30);
			hit = fight.enemyFighter.remaining < 200;
			// Exactly one of the two holds: either the enemy guarded or the life went down.
			assertTrue(hit != guarded);
		}
		assertEquals(200 - fight.enemyFighter.remaining, canvas.savedScore);
		// One hit's damage is scored in full and lies between 17 and 24.
		assertTrue(canvas.savedScore >= 17 && canvas.savedScore <= 24);
	}

	@Test
	public void aSpecialAttackThatConnectsOpensTheChargeWhichDealsTheGauge() {
		play(1);
		fighting();
		// Colour 2 marks a special turn, and a special attack that connects moves the fight to
		// state 7, the charge.
		while (fight.state != 7) {
			turn(1, 2);
			withZone(fight.turnState.pickIndex, ATTACK);
			until("the attack to end", () -> fight.state == 7 || fight.playerFighter.state == 0);
		}
		assertTrue(fight.activeMover == fight.playerFighter);
		int before = fight.enemyFighter.remaining;
		for (int i = 0; i < 10; i++) {
			key(ATTACK);
			touch(200, 160); // the charge box, buffer (160, 200)
			frames(1);
		}
		// Ten frames with ATTACK and a touch on the box build a gauge of 20, and the charged hit
		// deals exactly that much; after the fight resumes the gauge is 0.
		assertEquals(20, fight.powerGauge);
		until("the charged hit", () -> fight.enemyFighter.remaining < before);
		assertEquals(20, before - fight.enemyFighter.remaining);
		until("the fight again", () -> fight.state == 1);
		assertEquals(0, fight.powerGauge);
	}

	@Test
	public void aGuardInThePointsZoneStopsTheHitAndReleasingLetsGo() {
		play(1);
		fighting();
		turn(0, 1);
		int zone = fight.turnState.pickIndex;
		int life = fight.playerFighter.remaining; // an unguarded turn before this one may have hit
		hold(zone, GUARD);
		// The player's guard states per zone use the same 3, 1, 2 table as the enemy's.
		assertEquals(new int[] { 3, 1, 2 }[zone], fight.playerFighter.state);
		until("the enemy's attack", () -> fight.enemyFighter.state >= 5 && fight.enemyFighter.state <= 7);
		// A targetIndex of -1 means that no turn is running.
		until("the turn to end", () -> fight.turnState.targetIndex == -1);
		assertEquals(life, fight.playerFighter.remaining);
		release(zone, GUARD);
		turn(0, 1);
		hold(fight.turnState.pickIndex, GUARD);
		release(fight.turnState.pickIndex, GUARD);
		// Pressing and releasing at once leaves no pending action, and the fighter stands.
		assertEquals(0, fight.pendingAction);
		assertEquals(SegmentTimer.STAND, fight.playerFighter.state);
	}

	/** Touches on the 240x320 screen at the buffer's (x, y). */
	void touchBuffer(int x, int y, boolean release) {
		// A buffer point (x, y) is touched at screen (y, 320 - x); buffer (100, 130) becomes
		// screen (130, 220).
		display().pointerPressed(y, 320 - x);
		if (release)
			display().pointerReleased(y, 320 - x);
		sync();
	}

	@Test
	public void theEnemysZonesAttackAndTheGuardBoxesGuardUntilTheTouchEnds() {
		play(1);
		fighting();
		turn(1, 1);
		int zone = fight.turnState.pickIndex;
		// The attack boxes are at buffer x 100, at y 130, 100 and 70 for legs, body and head, and
		// they put the player in attack states 7, 5 and 6.
		touchBuffer(100, new int[] { 130, 100, 70 }[zone], true);
		assertTrue(fight.turnState.finished);
		assertEquals(new int[] { 7, 5, 6 }[zone], fight.playerFighter.state);
		turn(0, 1);
		// The guard boxes are at x 190. The touch is not released, so the guard holds until a
		// release anywhere makes the fighter stand.
		touchBuffer(190, new int[] { 160, 125, 95 }[fight.turnState.pickIndex], false);
		assertEquals(new int[] { 3, 1, 2 }[fight.turnState.pickIndex], fight.playerFighter.state);
		display().pointerReleased(0, 0);
		sync();
		assertEquals(SegmentTimer.STAND, fight.playerFighter.state);
	}

	@Test
	public void aWinLeadsToTheNextStageAndTheLastStageEndsWithTheChampion() {
		play(1);
		fighting();
		fight.enemyFighter.remaining = 0;
		frames(1);
		// State 9 is the won fight. ATTACK does nothing until the 下一关 label shows, and then it
		// opens stage 1 at the label state 0.
		assertEquals(9, fight.state);
		assertTrue(fight.winnerFighter == fight.playerFighter);
		key(ATTACK);
		assertEquals(9, fight.state);
		frames(21);
		assertEquals("下一关", canvas.leftLabel);
		key(ATTACK);
		assertEquals(1, canvas.stageIndex);
		assertEquals(0, fight.state);
		// Jumping to stage index 3 makes the next win lead to level 4, the last stage. Winning
		// that shows exit on the right, and ATTACK keeps state 9 with the stage index at 4.
		canvas.stageIndex = 3;
		fighting();
		fight.enemyFighter.remaining = 0;
		frames(22);
		key(ATTACK);
		assertEquals(4, fight.level);
		fighting();
		fight.enemyFighter.remaining = 0;
		frames(22);
		assertEquals(canvas.exitLabel, canvas.rightLabel);
		key(ATTACK);
		assertEquals(9, fight.state);
		assertEquals(4, canvas.stageIndex);
	}

	@Test
	public void trainingAfterQuittingALaterStageStartsAtTheFirstStage() {
		play(1);
		fighting();
		fight.enemyFighter.remaining = 0;
		frames(22);
		key(ATTACK);
		fighting();
		// KEY6 pauses and GUARD exits. No server runs, so the upload error is cancelled before the
		// menu returns; the training then starts at level 0, not at the stage reached.
		key(KEY6);
		key(GUARD);
		skipUpload();
		until("the menu wheel", () -> canvas.scene == canvas.mainMenu && canvas.mainMenu.state == MainMenuScreen.STATE_WHEEL);
		key(DOWN);
		until("the wheel to stop", () -> canvas.mainMenu.slidingLeft == 0);
		key(FIRE);
		until("the training", () -> canvas.scene == fight);
		assertEquals(0, fight.level);
	}

	@Test
	public void aLostFightAndItsRightSoftKeyEndTheGameAndTheMenuReturns() {
		play(1);
		fighting();
		fight.playerFighter.remaining = 0;
		frames(22);
		assertTrue(fight.winnerFighter == fight.enemyFighter);
		key(GUARD);
		skipUpload();
		until("the main menu", () -> canvas.scene == canvas.mainMenu);
		// Losing sets the stage index back to 0.
		assertEquals(0, canvas.stageIndex);
	}

	@Test
	public void trainingShowsItsTipsAndDialogsAndAKeyLeavesEach() {
		play(0);
		assertTrue(canvas.tutorialMode);
		until("the training", () -> fight.state == 1);
		// comboCount counts the tips shown. After the fourth and 90 frames, FIRE moves it to 5;
		// then dialogs 1, 2 and 3 follow, each closed by FIRE, and the clock stands still while
		// one is open.
		until("the four tips", () -> fight.comboCount == 4 && fight.frameCounter > 90);
		frames(5);
		assertEquals(4, fight.comboCount);
		key(FIRE);
		assertEquals(5, fight.comboCount);
		until("the attack dialog", () -> fight.tipType == 1);
		int clock = fight.timeLeft;
		frames(20);
		assertEquals(clock, fight.timeLeft);
		key(FIRE);
		assertEquals(0, fight.tipType);
		until("the defend dialog", () -> fight.tipType == 2);
		key(FIRE);
		until("the charge dialog", () -> fight.tipType == 3);
		key(FIRE);
		assertEquals(0, fight.tipType);
		assertFalse(fight.tipShown);
	}

	@Test
	public void theRKeyPausesAndContinueOrExitLeaveThePause() {
		play(1);
		fighting();
		key(KEY6);
		assertEquals(2, fight.state);
		frames(1);
		assertEquals(canvas.continueLabel, canvas.leftLabel);
		assertEquals(canvas.exitLabel, canvas.rightLabel);
		// In the pause KEY3 leaves soundOn true, while in the fight it turns it off.
		key(KEY3);
		assertTrue(GameCanvas.soundOn);
		key(ATTACK);
		assertEquals(1, fight.state);
		assertEquals("攻击", canvas.leftLabel);
		key(KEY3);
		assertFalse(GameCanvas.soundOn);
		while (fight.state != 7) {
			turn(1, 2);
			withZone(fight.turnState.pickIndex, ATTACK);
			until("the attack to end", () -> fight.state == 7 || fight.playerFighter.state == 0);
		}
		// ATTACK during the charge, then pause and exit, leave the gauge at 0 and pendingMove at
		// -1000.
		key(ATTACK);
		key(KEY6);
		assertEquals(2, fight.state);
		key(GUARD);
		assertEquals(0, fight.powerGauge);
		assertEquals(-1000, fight.pendingMove);
		skipUpload();
		until("the main menu", () -> canvas.scene == canvas.mainMenu);
	}
}
