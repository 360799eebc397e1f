package javax.microedition.m3g;

import java.io.IOException;

/*
 * Stand-in for the JSR-184 (M3G) renderer, which MicroEmulator does not have. It keeps only what
 * the game reads back and draws nothing.
 */
public class Loader {
	/**
	 * No scene file is read: each call builds a new blank scene holding the nodes the game looks
	 * up by user ID, with its World at indexes 1 and 9.
	 */
	public static Object3D[] load(String name) throws IOException {
		World world = new World();
		Camera camera = new Camera();
		world.setActiveCamera(camera);
		Appearance appearance = new Appearance();
		appearance.setCompositingMode(new CompositingMode());
		appearance.hold(id(new Texture2D(), 0x4c));
		world.addChild(camera);
		world.addChild((Node) id(new Light(), 37));
		world.addChild((Node) id(new Group(), 39));
		world.addChild((Node) id(new Mesh(new Appearance()), 41));
		world.addChild((Node) id(new Mesh(new Appearance()), 42));
		world.addChild((Node) id(new SkinnedMesh(appearance).hold(id(new AnimationTrack(), 32)), 0x80));
		world.addChild((Node) id(new Group(), 0x81));
		world.addChild((Node) id(new Group(), 0x84));
		// Unlike M3G, whose array holds only the loaded root objects, the other slots here stay
		// null.
		Object3D[] roots = new Object3D[10];
		roots[1] = world;
		roots[9] = world;
		return roots;
	}

	private static Object3D id(Object3D object, int userID) {
		object.userID = userID;
		return object;
	}
}
