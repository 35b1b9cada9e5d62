package app.tree;

import java.util.ArrayList;

/**
 * Each public static method forwards its arguments unchanged to the same-named PhonePeKt method
 * and returns its result.
 */
public final class Composite {
	public final ArrayList children = new ArrayList();
	public final boolean anyMatches() {
		boolean matched = false;
		// Every element of children must be a Composite, or the cast throws; an empty list returns
		// false.
		for(int i = 0, n = this.children.size(); i < n; ++i) {
			// every child is evaluated, no early exit
			if(((Composite)this.children.get(i)).anyMatches()) {
				matched = true;
			}
		}
		return matched;
	}
}
