/*
 * Defines the contract the canvas drives: a screen is attached, receives key and pointer events,
 * and each frame updates and renders into the Graphics the canvas assigns. The static sizes copy
 * the canvas dimensions once, when this class is first loaded.
 */
package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

abstract class BaseScreen {
	GameCanvas canvas;
	/**
	 * Set by GameCanvas.paint to the off-screen buffer's Graphics just before each update and
	 * render.
	 */
	Graphics graphics;
	byte mode;
	int depth;
	Vector items;
	static int screenWidth = GameCanvas.screenWidth;
	static int screenHeight = GameCanvas.screenHeight;
	static int centerX = screenWidth / 2;
	static int centerY = screenHeight / 2;

	public BaseScreen() {
	}

	public abstract void attach(GameCanvas canvas);

	public abstract void update();

	public abstract void handleKeyPress(int keyCode);

	public abstract void handlePointerPressed(int x, int y);

	public abstract void handleKeyRelease(int keyCode);

	public abstract void handlePointerReleased(int x, int y);

	public abstract void render();

	public abstract void dispose();

	public void stop() {
		canvas.stopLoop();
	}
}
