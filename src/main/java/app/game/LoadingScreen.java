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

	public void init(GameCanvas gameCanvas) {
		this.canvas = gameCanvas;
		screenWidth = canvas.SCREEN_WIDTH;
		screenHeight = canvas.SCREEN_HEIGHT;
		bgImage.load("/game_pic/load1.png");
		barImage.load("/game_pic/load2.png");
	}

	public boolean enter(BaseScreen from, BaseScreen to) {
		// Returns false when there is no target; nothing is changed in that case.
		if (to == null) {
			return false;
		}
		canvas.setMode(canvas.screenMode, canvas.screenState);
		fromScreen = from;
		toScreen = to;
		if (fromScreen != null) {
			// The previous screen is disposed before the target's items are loaded.
			fromScreen.dispose();
		}
		loadCount = toScreen.items.size();

		// With nothing to load, the target opens at once and update never runs, so drawProgress
		// never divides by a zero total.
		if (loadCount <= 0) {
			goToNext();
		} else {
			canvas.currentScreen = this;
			itemIndex = 0;
		}
		return true;
	}

	private boolean nextItem() {
		if (itemIndex < loadCount) {
			// Loads one item per update call, so the bar advances one step per frame.
			canvas.loadResource((String) toScreen.items.elementAt(itemIndex));
			itemIndex++;
			System.out.println(itemIndex);
			return true;
		}
		return false;
	}

	public void update() {
		// Once every item is loaded, the target screen takes over, and the bar is still drawn one
		// last time at full width.
		if (!nextItem())
			goToNext();
		drawProgress(itemIndex, loadCount);
	}

	public void dispose() {
	}

	public void onKeyPressed(int key) {
	}

	public void onPointerPressed(int x, int y) {
	}

	public void onKeyReleased(int key) {
	}

	public void onPointerDragged(int x, int y) {
	}

	private void drawProgress(int cur, int total) {
		// Draws nothing on the first load, when there is no previous screen.
		if (fromScreen == null) {
			return;
		}
		canvas.graphics.setColor(0, 0, 0);
		canvas.graphics.fillRect(0, 0, screenWidth, screenHeight);
		canvas.graphics.setColor(200, 200, 200);
		canvas.graphics.setFont(Font.getDefaultFont());
		canvas.graphics.drawString(GameStrings.TEXT_LOADING, screenWidth / 2,
				screenHeight / 2 - 4, Graphics.BOTTOM | Graphics.HCENTER);

		int progressX = screenWidth / 2 - bgImage.width / 2;
		int progressY = screenHeight / 2;

		canvas.drawSprite(progressX, progressY, bgImage.width, 8, 0, 20,
				bgImage);
		// A full bar is 153 px; for example, 2 of 4 items gives 76 px.
		canvas.drawSprite(progressX + 3, progressY + 4, (153 * cur / total), 4,
				0, 0, barImage);
	}

	private void goToNext() {
		if (toScreen != null) {
			toScreen.init(canvas);
			canvas.currentScreen = toScreen;
		}
	}

}
