package javax.microedition.m3g;

import java.util.Vector;

/*
 * Stand-in for the JSR-184 (M3G) renderer, which MicroEmulator does not have. It keeps only what
 * the game reads back and draws nothing.
 */
public abstract class Object3D implements Cloneable {
	int userID;
	/** What this object holds: find searches through it and duplicate shares it. */
	Vector references = new Vector();

	Object3D hold(Object3D reference) {
		references.addElement(reference);
		return this;
	}

	public Object3D find(int userID) {
		if (this.userID == userID)
			return this;
		for (int i = 0; i < references.size(); i++) {
			Object3D found = ((Object3D) references.elementAt(i)).find(userID);
			if (found != null)
				return found;
		}
		return null;
	}

	public Object3D duplicate() {
		try {
			Object3D copy = (Object3D) clone();
			copy.references = (Vector) references.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new Error(e.toString());
		}
	}

	/**
	 * Always 0 here; M3G returns the validity interval instead.
	 */
	public int animate(int time) {
		return 0;
	}
}
