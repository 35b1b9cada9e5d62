package app.tree;

import java.util.ArrayList;

/**
 * A tree node that matches when its own flag or any node below it is set.
 */
public final class Composite {
	public final ArrayList children = new ArrayList();
	public boolean matches;
	public final boolean anyMatches() {
		boolean matched = this.matches;
		// Every element of children must be a Composite, or the cast throws; with no children only
		// the node's own flag counts.
		for(int i = 0, n = this.children.size(); i < n; ++i) {
			// every child is evaluated, no early exit
			if(((Composite)this.children.get(i)).anyMatches()) {
				matched = true;
			}
		}
		return matched;
	}
}
