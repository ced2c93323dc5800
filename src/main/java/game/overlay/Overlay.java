package game.overlay;

import javax.microedition.lcdui.Graphics;

/**
 * The overlay of GameInfo modes 3 and 4, which nothing in this build sets: it has nothing to load or show.
 */
public class Overlay {
	
	private static Overlay instance;
	
	public static Overlay getInstance() {
		if (instance == null) {
			instance = new Overlay();
		}
		return instance;
	}
	
	public Overlay getLoader() {
		return this;
	}
	
	public boolean isReady() {
		return true;
	}
	
	public void start() {
	}
	
	public void update() {
	}
	
	public void draw(Graphics g) {
	}
	
}
