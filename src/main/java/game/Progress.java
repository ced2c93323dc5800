/*
 * Holds the running score in one shared static Progress instance.
 */
package game;

public class Progress {
	
	public static Progress current = new Progress();
	
	public int score;
	
}
