/*
 * Tests TreeSearch, which matches slash-separated name patterns below the root given to its
 * constructor; getWidget gives a single match or null, getWidgets every match or an empty array.
 */
package df.sageutils;

import static df.sageutils.HostWidgets.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class TreeSearchTest {
	@Test
	public void findsWidgetsByPath() throws Exception {
		Object root = widget("Menu", "Search Root", null);
		Object beta = widget("Item", "Beta", root);
		Object deep = widget("Item", "Deep", beta);
		TreeSearch search = new TreeSearch(root);
		assertSame(deep, search.getWidget("Beta/Deep"));
		assertEquals(Arrays.asList(new Object[] { deep }), Arrays.asList(search.getWidgets("Beta/Deep")));
		assertNull(search.getWidget("Beta/Nothing"));
		assertEquals(0, search.getWidgets("Nothing").length);
	}

	@Test
	public void tokenKinds() throws Exception {
		Object root = widget("Menu", "Token Root", null);
		Object one = widget("Item", "Alpha One", root);
		Object two = widget("Item", "Alpha Two", root);
		Object unnamed = widget("Item", "", root);
		Object slashed = widget("Item", "A/B", root);
		Object leafOne = widget("Item", "Leaf", one);
		Object leafTwo = widget("Item", "Leaf", two);
		// a cycle below the root
		addChild(leafTwo, two);
		// and a widget with two parents, listed once in the subtree
		addChild(slashed, one);
		TreeSearch search = new TreeSearch(root);
		// * gives the root's four children in order; Alpha* matches both Alpha names, and Untitled
		// matches the empty name but not as a prefix.
		assertEquals(Arrays.asList(new Object[] { one, two, unnamed, slashed }), Arrays.asList(search.getWidgets("*")));
		assertEquals(Arrays.asList(new Object[] { leafOne, leafTwo }), Arrays.asList(search.getWidgets("Alpha*/Leaf")));
		assertSame(unnamed, search.getWidget("Untitled"));
		assertNull(search.getWidget("Untitled*"));
		assertSame(slashed, search.getWidget("A!/B"));
		// < counts the root and its six distinct descendants, the cycle and the shared widget
		// adding no repeats.
		assertEquals(7, search.getWidgets("<").length);
		// An empty segment, from a leading or doubled slash, matches at any depth, so /Leaf finds
		// both Leaf widgets.
		assertSame(leafTwo, search.getWidget("/Alpha Two/Leaf"));
		assertEquals(2, search.getWidgets("/Leaf").length);
		assertSame(leafTwo, search.getWidget("Alpha Two//Leaf"));
	}
}
