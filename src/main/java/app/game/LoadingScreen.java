/*
 * Loads the target screen's listed sprite resources one per update while drawing a progress bar,
 * then attaches the target and makes it the canvas scene. attach must run before enter, because
 * enter uses the canvas that attach stores. enter also disposes the screen being left.
 */
package app.game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class LoadingScreen extends BaseScreen {

	int screenWidth;

	int screenHeight;

	BaseScreen fromScreen;

	BaseScreen toScreen;

	private Sprite bgImage = null;

	private Sprite barImage = null;

	int loadCount;

	int loadIndex = 0;

	public LoadingScreen() {
		bgImage = new Sprite();
		barImage = new Sprite();
	}

	public void attach(GameCanvas gameCanvas) {
		this.canvas = gameCanvas;
		screenWidth = canvas.screenWidth;
		screenHeight = canvas.screenHeight;
		bgImage.load("/game_pic/load1.png");
		barImage.load("/game_pic/load2.png");
	}

	/**
	 * Returns false and changes nothing when there is no target. With an empty item list it
	 * switches straight to the target and never becomes the scene itself.
	 */
	public boolean enter(BaseScreen from, BaseScreen to) {
		if (to == null) {
			return false;
		}
		canvas.setSoftLabels(canvas.prevLeftLabel, canvas.prevRightLabel);
		fromScreen = from;
		toScreen = to;
		if (fromScreen != null) {
			fromScreen.dispose();
		}
		loadCount = toScreen.items.size();

		if (loadCount <= 0) {
			goToNext();
		} else {
			canvas.scene = this;
			loadIndex = 0;
		}
		return true;
	}

	private boolean nextItem() {
		if (loadIndex < loadCount) {
			canvas.loadSprite((String) toScreen.items.elementAt(loadIndex));
			loadIndex++;
			System.out.println(loadIndex);
			return true;
		}
		return false;
	}

	/**
	 * On the call after the last item it switches to the target, yet the bar is still drawn once
	 * more at full width.
	 */
	public void update() {
		if (!nextItem())
			goToNext();
		drawProgress(loadIndex, loadCount);
	}

	public void render() {
	}

	public void dispose() {
	}

	public void handleKeyPress(int key) {
	}

	public void handlePointerPressed(int x, int y) {
	}

	public void handleKeyRelease(int key) {
	}

	public void handlePointerReleased(int x, int y) {
	}

	private void drawProgress(int cur, int total) {
		// With no previous screen nothing is drawn, so a first screen loads without any progress
		// display.
		if (fromScreen == null) {
			return;
		}
		canvas.bufferGraphics.setColor(0, 0, 0);
		canvas.bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
		canvas.bufferGraphics.setColor(200, 200, 200);
		canvas.bufferGraphics.setFont(Font.getDefaultFont());
		canvas.bufferGraphics.drawString(GameStrings.TEXT_LOADING, screenWidth / 2,
				screenHeight / 2 - 4, Graphics.BOTTOM | Graphics.HCENTER);

		int progressX = screenWidth / 2 - bgImage.width / 2;
		int progressY = screenHeight / 2;

		canvas.drawSprite(progressX, progressY, bgImage.width, 8, 0, 20,
				bgImage);
		// The bar grows to 153 pixels at completion; for example, 2 of 4 items gives 153*2/4 = 76
		// pixels.
		canvas.drawSprite(progressX + 3, progressY + 4, (153 * cur / total), 4,
				0, 0, barImage);
	}

	private void goToNext() {
		if (toScreen != null) {
			toScreen.attach(canvas);
			canvas.scene = toScreen;
		}
	}

}
