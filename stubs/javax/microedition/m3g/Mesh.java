package javax.microedition.m3g;

/*
 * Stand-in for the JSR-184 (M3G) renderer, which MicroEmulator does not have. It keeps only what
 * the game reads back and draws nothing.
 */
public class Mesh extends Node {
	private Appearance appearance;

	Mesh(Appearance appearance) {
		this.appearance = appearance;
		hold(appearance);
	}

	/**
	 * Index ignored; M3G throws IndexOutOfBoundsException past the submesh count.
	 */
	public Appearance getAppearance(int index) {
		return appearance;
	}
}
