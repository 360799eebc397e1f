package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

abstract class BaseScreen {
	GameCanvas canvas;
	Graphics graphics;
	byte layer;
	int depth;
	Vector items;
	/**
	 * These copy GameCanvas's size once, when this class loads, so they give 320x240 and a center
	 * of (160, 120) only if that happens after the canvas sets its size.
	 */
	static int screenWidth = GameCanvas.screenWidth;
	static int screenHeight = GameCanvas.screenHeight;
	static int centerX = screenWidth / 2;
	static int centerY = screenHeight / 2;

	public BaseScreen() {
	}

	public abstract void attach(GameCanvas arg1);

	public abstract void update();

	public abstract void handleKeyPress(int arg1);

	public abstract void handlePointerPressed(int arg1, int arg2);

	public abstract void handleKeyRelease(int arg1);

	public abstract void handlePointerReleased(int arg1, int arg2);

	public abstract void render();

	public abstract void dispose();

	/**
	 * Ends the shared loop, and the thread exits after its current frame.
	 */
	public void stop() {
		canvas.stopLoop();
	}
}
