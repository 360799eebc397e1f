package javax.microedition.m3g;

/*
 * Stand-in for the JSR-184 (M3G) renderer, which MicroEmulator does not have. It keeps only what
 * the game reads back and draws nothing.
 */
public class Group extends Node {
	/**
	 * No checks here; M3G rejects null, this group, or parented nodes.
	 */
	public void addChild(Node child) {
		hold(child);
	}

	/** The children are duplicated with the group. */
	public Object3D duplicate() {
		Group copy = (Group) super.duplicate();
		for (int i = 0; i < copy.references.size(); i++)
			copy.references.setElementAt(((Object3D) copy.references.elementAt(i)).duplicate(), i);
		return copy;
	}
}
