/*
 * Wraps a Hashtable keyed by int, boxing each key as an Integer so equal ints reach the same
 * entry; keys() yields those Integer objects.
 */
package app.ui;

import java.util.Enumeration;
import java.util.Hashtable;

public final class IntMap {
	private Hashtable map = new Hashtable();

	public Object put(int key, Object value) {
		Integer boxedKey = new Integer(key);
		return this.map.put(boxedKey, value);
	}

	public Object get(int key) {
		Integer boxedKey = new Integer(key);
		return this.map.get(boxedKey);
	}

	public void clear() {
		this.map.clear();
	}

	public Enumeration keys() {
		return this.map.keys();
	}

	public int size() {
		return this.map.size();
	}
}
