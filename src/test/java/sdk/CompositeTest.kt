/*
 * Checks that anyMatches looks past direct children: the root gives false until the grandchild
 * leaf has matches set, and then gives true.
 */
package sdk

import app.tree.Composite
import org.junit.Assert.assertEquals
import org.junit.Test

class CompositeTest {

    @Test
    fun aTreeMatchesWhenAnyNodeBelowMatches() {
        val leaf = Composite()
        val tree = Composite().apply { children.add(Composite().apply { children.add(leaf) }) }
        assertEquals(false, tree.anyMatches())
        leaf.matches = true
        assertEquals(true, tree.anyMatches())
    }
}
