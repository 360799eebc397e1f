package javax.microedition.m3g;

/*
 * Stand-in for the JSR-184 (M3G) renderer, which MicroEmulator does not have. It keeps only what
 * the game reads back and draws nothing.
 */
public abstract class Node extends Transformable {
	boolean renderingEnabled = true;

	public void setRenderingEnable(boolean enable) {
		renderingEnabled = enable;
	}

	public boolean isRenderingEnabled() {
		return renderingEnabled;
	}

	/**
	 * Ignored here; M3G rejects values outside 0 to 1.
	 */
	public void setAlphaFactor(float alphaFactor) {
	}
}
