/*
 * Checks the main menu in the emulator: the wheel turning by keys and touches, the help and about
 * pages, the sound toggle and its record, ending the program, pauseApp and startApp during a
 * fight, and the run limit set in the JAD. Most tests reach the wheel with startToMenu(). They
 * wait for the wheel to stop between turns, because a turn given while it slides is ignored.
 * restart() keeps the record store, which is what carries the sound choice and the count of starts
 * across runs.
 */
package app.game;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest extends EmulatorTest {
	static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, KEY3 = 51;

	@Test
	public void theWheelTurnsWithKeysAndTouchesAndIgnoresTurnsWhileSliding() {
		startToMenu();
		MainMenuScreen menu = canvas.mainMenu;
		assertEquals(canvas.selectLabel, canvas.leftLabel);
		assertEquals(canvas.exitLabel, canvas.rightLabel);
		key(UP);
		// The second UP comes while the wheel slides, so it is ignored and the index stays at 1.
		key(UP);
		assertEquals(1, menu.selectedIndex);
		waitForWheelToStop();
		key(DOWN);
		waitForWheelToStop();
		key(DOWN);
		// Two DOWNs from 1 go through 0 and wrap to 5.
		assertEquals(5, menu.selectedIndex);
		waitForWheelToStop();
		touch(185, 108); // the right arrow, buffer (212, 185)
		assertEquals(0, menu.selectedIndex);
		waitForWheelToStop();
		touch(185, 212); // the left arrow, buffer (108, 185)
		assertEquals(5, menu.selectedIndex);
	}

	@Test
	public void helpHasThreePagesThatWrapAndTheRightSoftKeyGoesBackToTheIntro() {
		startToMenu();
		MainMenuScreen menu = canvas.mainMenu;
		// Three steps back: 5, 4, 3.
		turnBack(3);
		assertEquals(3, menu.selectedIndex);
		touch(185, 160); // the middle box, buffer (160, 185)
		assertEquals(MainMenuScreen.STATE_HELP, menu.state);
		assertEquals("翻页", canvas.leftLabel);
		assertEquals(canvas.exitLabel, canvas.rightLabel);
		int[] pages = new int[4];
		for (int i = 0; i < 4; i++) {
			key(LEFT_SOFT);
			pages[i] = menu.pageIndex;
		}
		// The left soft key steps forward through three pages and wraps: 1, 2, 0, 1.
		assertEquals("[1, 2, 0, 1]", java.util.Arrays.toString(pages));
		key(-3);
		key(-3);
		// -3 steps back: 1, 0, then a wrap to 2.
		assertEquals(2, menu.pageIndex);
		waitFor("the help text", () -> menu.currentText == menu.helpTexts[2]);
		key(RIGHT_SOFT);
		assertEquals(MainMenuScreen.STATE_INTRO, menu.state);
		// The right soft key leaves the help through the intro, with a blank left label, before
		// the wheel returns.
		assertEquals("", canvas.leftLabel);
		waitFor("the wheel again", () -> menu.state == MainMenuScreen.STATE_WHEEL);
	}

	@Test
	public void aboutHasTwoPagesThatWrap() {
		startToMenu();
		MainMenuScreen menu = canvas.mainMenu;
		turnBack(2);
		assertEquals(4, menu.selectedIndex);
		key(FIRE);
		assertEquals(MainMenuScreen.STATE_ABOUT, menu.state);
		key(FIRE);
		assertEquals(1, menu.pageIndex);
		key(FIRE);
		assertEquals(0, menu.pageIndex);
		key(-3);
		assertEquals(1, menu.pageIndex);
		waitFor("the about text", () -> menu.currentText == menu.aboutTexts[1]);
	}

	@Test
	public void theLKeyTogglesSoundAndTheChoiceSurvivesARestart() {
		startToMenu();
		assertTrue(GameCanvas.soundOn);
		key(KEY3);
		assertFalse(GameCanvas.soundOn);
		assertFalse(MusicPlayer.isEnabled());
		waitFor("the sound popup to close", () -> canvas.flashFrames == 0);
		// The sound choice is in the record store, which restart() keeps, so it is still off after
		// the restart.
		restart();
		skipLogin();
		waitForWheel();
		assertFalse(GameCanvas.soundOn);
		key(KEY3);
		assertTrue(GameCanvas.soundOn);
		assertTrue(MusicPlayer.isEnabled());
	}

	void waitForTheEnd() {
		waitFor("the program to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
		// Ending the program also clears the game thread.
		assertNull(canvas.gameThread);
	}

	@Test
	public void theRightSoftKeyEndsTheProgram() {
		startToMenu();
		key(RIGHT_SOFT);
		waitForTheEnd();
	}

	@Test
	public void theExitItemEndsTheProgram() {
		startToMenu();
		turnBack(1);
		key(FIRE);
		waitForTheEnd();
	}

	@Test
	public void pauseAppPausesARunningFightAndStartAppBringsItBack() throws Exception {
		startToMenu();
		key(UP);
		waitForWheelToStop();
		key(FIRE);
		GameScene fight = canvas.gameLogic;
		waitFor("the stage label", () -> canvas.scene == fight && fight.idleTicks > 10);
		key(FIRE);
		assertEquals(1, fight.state);
		// pauseApp pauses a running fight (state 2), asks the loop to stop and stops the music.
		// startApp starts a new thread, but the fight stays paused until the player continues.
		MIDletBridge.getMIDletAccess().pauseApp();
		assertEquals(2, fight.state);
		assertTrue(canvas.stopRequested);
		assertFalse(MusicPlayer.isPlaying);
		Thread.sleep(300);
		MIDletBridge.getMIDletAccess().startApp();
		assertFalse(canvas.stopRequested);
		assertNotNull(canvas.gameThread);
		waitFor("the paused fight on show", () -> canvas.continueLabel.equals(canvas.leftLabel));
		assertTrue(canvas.isShown());
		assertEquals(fight, canvas.scene);
		assertEquals(2, fight.state);
	}

	@Test
	public void theRunLimitCountsStartsAndThenShowsTheTimeoutForm() throws Exception {
		String attributes = new String(Files.readAllBytes(Paths.get(JAD)), UTF_8);
		Path jad = Files.createTempFile("limit", ".jad");
		// Sets the limit to 2 starts. Two starts get a canvas; the third gets none and shows a
		// form instead.
		Files.write(jad, attributes.replaceAll("DigitalRed-Define-2: \\d+", "DigitalRed-Define-2: 2").getBytes(UTF_8));
		start(jad.toString());
		assertNotNull(midlet.gameCanvas);
		restart();
		assertNotNull(midlet.gameCanvas);
		restart();
		assertNull(midlet.gameCanvas);
		waitFor("the timeout form", () -> current() instanceof Form);
		// (?s) with [^\r\n]* takes the attribute's value up to the end of its line, which is the
		// text the form shows.
		String message = attributes.replaceAll("(?s).*DigitalRed-Define-3: ([^\\r\\n]*).*", "$1");
		assertEquals(message, ((StringItem) ((Form) current()).get(0)).getText());
		command("Exit");
		waitFor("the program to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
	}
}
