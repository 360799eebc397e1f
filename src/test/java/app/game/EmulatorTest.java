package app.game;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.After;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts the game as MicroEmulator's headless mode runs it, with the built JAD and a fresh
 * in-memory record store, and hands keys and touches to the screen through the emulator's event
 * thread, as its device keys do.
 */
public abstract class EmulatorTest {
	static final String JAD = "target/fightgame.jad";

	GameAppBase midlet;
	GameCanvas canvas;
	GameScene fight;

	/** A new emulator, so its record store starts empty. */
	void start(String jad) {
		// --usesystemclassloader loads the game from the test classpath, so GameAppBase.instance
		// read here is the MIDlet's own. The 240x320 size matches the touch coordinates.
		Headless.main(new String[] { "--quiet", "--usesystemclassloader", "--resizableDevice", "240", "320",
				"--propertiesjad", jad, "app.game.GameAppBase" });
		started();
	}

	/** Ends the running MIDlet and starts it again in the same emulator, which keeps its records. */
	void restart() {
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		started();
	}

	private void started() {
		// Read again after every start, because each start gives a new MIDlet and canvas.
		midlet = GameAppBase.instance;
		canvas = midlet.gameCanvas;
	}

	@After
	public void destroy() throws Exception {
		// Null when no MIDlet was started or it has already ended.
		if (MIDletBridge.getMIDletAccess() != null)
			MIDletBridge.getMIDletAccess().destroyApp(true);
	}

	DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	void key(int keyCode) {
		// Both press and release are sent. sync then makes sure the handling is done before the
		// test looks at state.
		display().keyPressed(keyCode);
		display().keyReleased(keyCode);
		sync();
	}

	/** A touch at (x, y) on the 240x320 portrait screen. */
	void touch(int x, int y) {
		display().pointerPressed(x, y);
		display().pointerReleased(x, y);
		sync();
	}

	Displayable current() {
		return display().getCurrent();
	}

	Command find(String label) {
		// The first command whose label matches is returned. It returns null when none matches.
		for (Object ui : display().getCurrentUI().getCommandsUI())
			if (((CommandUI) ui).getCommand().getLabel().equals(label))
				return ((CommandUI) ui).getCommand();
		return null;
	}

	/** Waits for a command of that label on the screen on show and picks it, as its soft key does. */
	void command(String label) {
		// Commands may not be added yet, so their arrival is waited for. The action is delivered
		// directly, not through a soft key.
		waitFor("the command " + label, () -> find(label) != null);
		display().commandAction(find(label), current());
		sync();
	}

	/** Cancels the platform's login form, which opens at each start, and waits for the canvas. */
	void skipLogin() {
		waitFor("the login form", () -> current() instanceof Form && find("取消") != null);
		command("取消");
		waitFor("the game canvas", () -> current() == canvas);
	}

	/** With no platform server, a game's end shows the upload error; its Cancel goes back to the game. */
	void skipUpload() {
		waitFor("the upload error", () -> current() instanceof ErrorCanvas);
		command("取消");
		waitFor("the game canvas", () -> current() == canvas);
	}

	/** Stops the game's own loop, so that the test runs the frames itself with frames(). */
	void takeOverTheLoop() {
		// Kept in a local so the join below still has the thread after stopLoop.
		Thread loop = canvas.gameThread;
		canvas.stopLoop();
		try {
			// Waits at most 1 s for the loop to end, so its frames do not run alongside frames().
			loop.join(1000);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs n frames as the loop does, without its 100 ms pause. */
	void frames(int n) {
		for (int i = 0; i < n; i++)
			canvas.repaintIfReady();
		sync();
	}

	void until(String what, BooleanSupplier condition) {
		// At most 5000 frames are run. After that the assertion fails with what's message.
		for (int i = 0; i < 5000 && !condition.getAsBoolean(); i++)
			frames(1);
		assertTrue(what, condition.getAsBoolean());
	}

	void waitForWheelToStop() {
		// The wheel is still only when both slides are 0.
		waitFor("the wheel to stop", () -> canvas.mainMenu.slidingLeft == 0 && canvas.mainMenu.slidingRight == 0);
	}

	/** Turns the menu wheel back (the down arrow) that many items, one slide at a time. */
	void turnBack(int items) {
		for (int i = 0; i < items; i++) {
			key(-2);
			waitForWheelToStop();
		}
	}

	/** Starts the game and opens menu item 0 (training) or 1 (normal play). */
	void play(int item) {
		startToMenu();
		openFight(item);
	}

	/** From the menu wheel, opens item 0 or 1 and runs the frames from then on. */
	void openFight(int item) {
		if (item == 1) {
			// -1 turns the wheel one item forward, from 0 to 1.
			key(-1);
			waitForWheelToStop();
		}
		key(-5);
		fight = canvas.gameLogic;
		waitFor("the fight", () -> canvas.scene == fight);
		// The loop is stopped only once the fight is on show.
		takeOverTheLoop();
	}

	/** Waits until the event thread has handled everything queued before this call. */
	void sync() {
		final Object done = new Object();
		// The lock is held before callSerially, so the notify cannot come before the wait starts
		// and cost the full timeout.
		synchronized (done) {
			display().getDisplay().callSerially(new Runnable() {
				public void run() {
					synchronized (done) {
						done.notify();
					}
				}
			});
			try {
				// Gives up after 5000 ms without failing.
				done.wait(5000);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	void waitFor(String what, BooleanSupplier condition) {
		// 20 s deadline, polled every 20 ms.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Starts the game and waits for the main menu's wheel. */
	void startToMenu() {
		start(JAD);
		skipLogin();
		waitForWheel();
	}

	void waitForWheel() {
		waitFor("the menu wheel", () -> canvas.scene == canvas.mainMenu && canvas.mainMenu.state == MainMenuScreen.STATE_WHEEL);
	}
}
