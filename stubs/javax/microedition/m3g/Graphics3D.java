package javax.microedition.m3g;

/*
 * Stand-in for the JSR-184 (M3G) renderer, which MicroEmulator does not have. It keeps only what
 * the game reads back and draws nothing.
 */
public class Graphics3D {
	private static final Graphics3D instance = new Graphics3D();

	public static Graphics3D getInstance() {
		return instance;
	}

	public void bindTarget(Object target) {
	}

	/**
	 * No target check here; M3G throws IllegalStateException when none is bound.
	 */
	public void render(World world) {
	}

	public void releaseTarget() {
	}
}
