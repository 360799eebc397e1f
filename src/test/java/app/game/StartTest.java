/*
 * Starts the game in the emulator, skips login and waits for the main menu, then checks that
 * eleven sprites loaded with images.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest extends EmulatorTest {
	@Test
	public void theLoadingScreenLoadsTheMenuImagesAndHandsOverToTheMenu() {
		start(JAD);
		skipLogin();
		waitFor("the main menu", () -> canvas.scene == canvas.mainMenu);
		// Both load counters must end at 11, the number of sprites checked below.
		assertEquals(11, canvas.worldView.loadIndex);
		assertEquals(11, canvas.spriteIndex);
		for (int i = 0; i < 11; i++)
			assertNotNull(canvas.getSprite(i).image);
	}
}
