package game.intro;

import javax.microedition.lcdui.Graphics;

/**
 * The intro: nothing in this build turns it on, so it stays inactive and draws nothing.
 */
public class Intro {
	
	public static boolean active;
	
	private static Intro instance;
	
	public static Intro getInstance() {
		if (instance == null) {
			instance = new Intro();
		}
		return instance;
	}
	
	public void start() {
	}
	
	public void draw(Graphics g) {
	}
	
}
