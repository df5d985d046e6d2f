/*
 * Exercises Import against the in-memory host: each test builds its own widgets, usually hands the
 * existing ones and then the imported ones to Import.init, and asserts what lookups, links, graph
 * edits, tree deletion and hook renaming give or leave behind. Host widgets persist from test to
 * test, while release resets Import through finished after each one.
 */
package df.sageutils;

import static df.sageutils.HostWidgets.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

public class ImportTest {
	/**
	 * Runs after every test, passed or failed, so no instance made by init carries into the next
	 * test.
	 */
	@After
	public void release() {
		Import.finished();
	}

	private static void assertChildren(Object parent, Object[] children) throws Exception {
		assertEquals(Arrays.asList(children), Arrays.asList(Import.getChildren(parent)));
	}

	@Test
	public void initMapsWidgetsAndReadsDebugLevel() throws Exception {
		// Two existing menus share the name Main Menu; the lookup below must give the first one,
		// which has a child.
		Object full = widget("Menu", "Main Menu", null);
		widget("Item", "Watch", full);
		Object empty = widget("Menu", "Main Menu", null);
		Object imported = widget("Menu", "Main Menu", null);
		widget("Item", "Imported Item", imported);
		// Init must read this into Util's debug level; the finally block resets both, which the
		// level-0 expectations in UtilTest depend on.
		setProperty("plugins/df/debug_level", "2");
		try {
			assertTrue(Import.init(new Object[] { full, empty }, new Object[] { imported }));
			assertEquals(2, Util.getDebugLevel());
		}
		finally {
			setProperty("plugins/df/debug_level", "0");
			Util.setDebugLevel(0);
		}
		assertSame(full, Import.getExistingMenu("Main Menu"));
		assertSame(imported, Import.getImportedMenu("Main Menu"));
		Import.finished();
		// With no instance left a lookup throws NullPointerException, so the empty catch is the
		// passing path.
		try {
			Import.getExistingMenu("Main Menu");
			fail("no instance after finished");
		}
		catch (NullPointerException e) {
		}
	}

	@Test
	public void nameLookups() throws Exception {
		// Every widget is named Lookup, so each getter must separate menus, themes and hooks, and
		// existing from imported.
		Object menu = widget("Menu", "Lookup", null);
		Object theme = widget("Theme", "Lookup", null);
		Object hook = widget("Hook", "Lookup", null);
		Object importedMenu = widget("Menu", "Lookup", null);
		Object importedTheme = widget("Theme", "Lookup", null);
		Object importedHook = widget("Hook", "Lookup", null);
		Import.init(new Object[] { menu, theme, hook }, new Object[] { importedMenu, importedTheme, importedHook });
		assertSame(menu, Import.getExistingMenu("Lookup"));
		assertSame(theme, Import.getExistingTheme("Lookup"));
		assertSame(hook, Import.getExistingHook("Lookup"));
		assertSame(importedMenu, Import.getImportedMenu("Lookup"));
		assertSame(importedTheme, Import.getImportedTheme("Lookup"));
		assertSame(importedHook, Import.getImportedHook("Lookup"));
		assertNull(Import.getExistingMenu("Nothing"));
	}

	@Test
	public void findsWidgets() throws Exception {
		Object menu = widget("Menu", "Find Menu", null);
		Object item = widget("Item", "Find Item", menu);
		Object sub = widget("Item", "Sub", item);
		Object importedMenu = widget("Menu", "Find Import", null);
		Object importedItem = widget("Item", "Imported Item", importedMenu);
		Import.init(new Object[] { menu, item, sub }, new Object[] { importedMenu, importedItem });
		// /STV/ searches the existing set, while /Import/ and /STVi/ both reach imported widgets;
		// the unprefixed finders split on the given separator or on / when none is given.
		assertSame(sub, Import.findWidget("/STV/Find Menu/Find Item/Sub"));
		assertSame(importedItem, Import.findWidget("/Import/Find Import/Imported Item"));
		assertSame(importedMenu, Import.findWidget("/STVi/Find Import"));
		assertSame(sub, Import.findExistingWidget("Find Menu>Find Item>Sub", ">"));
		assertSame(item, Import.findExistingWidget("Find Menu/Find Item"));
		assertSame(importedItem, Import.findImportedWidget("Find Import>Imported Item", ">"));
		assertSame(importedItem, Import.findImportedWidget("Find Import/Imported Item"));
		// A path relative to a widget starts below it, so the menu's own name is left out;
		// getChild also takes a path in place of a widget.
		assertSame(sub, Import.findWidget(menu, "Find Item/Sub"));
		assertSame(sub, Import.findWidget(menu, "Find Item>Sub", ">"));
		assertSame(sub, Import.getChild("Find Menu/Find Item", 0));
	}

	@Test
	public void pathPrefixesAndRetry() throws Exception {
		Object menu = widget("Menu", "Prefix Menu", null);
		Object item = widget("Item", "Item", menu);
		Object importedMenu = widget("Menu", "Prefix Menu", null);
		Object importedItem = widget("Item", "Item", importedMenu);
		Object otherMenu = widget("Menu", "Prefix Import", null);
		Object otherItem = widget("Item", "Other", otherMenu);
		// Both sets hold a Prefix Menu with an Item, so only the prefix picks which Item is found;
		// an unknown prefix or a bare path gives null.
		Import.init(new Object[] { menu, item }, new Object[] { importedMenu, importedItem, otherMenu, otherItem });
		assertNull(Import.findWidget("/Other/Prefix Menu/Item"));
		assertNull(Import.findWidget("Prefix Menu/Item"));
		assertNull(Import.findWidget("/STV/Prefix Import/Other"));
		assertSame(item, Import.findWidget("/STV/Prefix Menu/Item"));
		assertSame(importedItem, Import.findWidget("/Import/Prefix Menu/Item"));
		// a bare path is tried under /STV/, then under /Import/
		assertSame(menu, Import.getParent("Prefix Menu/Item"));
		assertSame(otherMenu, Import.getParent("Prefix Import/Other"));
		// what the retry found under /Import/ is not cached for /STV/
		assertNull(Import.findWidget("/STV/Prefix Import/Other"));
	}

	@Test
	public void findsRootWithSlashInName() throws Exception {
		// The name is found literally when > separates; with / the slash in the name is escaped as
		// A!/B.
		Object menu = widget("Menu", "A/B", null);
		Import.init(new Object[] { menu }, new Object[0]);
		assertSame(menu, Import.findExistingWidget("A/B", ">"));
		assertSame(menu, Import.findWidget("/STV/A!/B"));
	}

	@Test
	public void linkReplacesPlaceholders() throws Exception {
		// The placeholder has two parents and Parent Two holds a second one, so link replaces each
		// in place: Parent One goes from Before, placeholder, After to Before, target, After, and
		// Parent Two ends with the target twice.
		Object menu = widget("Menu", "Link Menu", null);
		Object target = widget("Item", "Link Target", menu);
		Object parentOne = widget("Item", "Parent One", null);
		Object parentTwo = widget("Item", "Parent Two", null);
		Object before = widget("Item", "Before", parentOne);
		Object placeholder = widget("Item", "LINK_PLACEHOLDER", parentOne);
		Object after = widget("Item", "After", parentOne);
		addChild(parentTwo, placeholder);
		Object other = widget("Item", "LINK_PLACEHOLDER", parentTwo);
		Import.init(new Object[] { menu, target }, new Object[] { parentOne, parentTwo, before, placeholder, after, other });
		assertTrue(Import.link("LINK_PLACEHOLDER", "Link Menu/Link Target"));
		assertChildren(parentOne, new Object[] { before, target, after });
		assertChildren(parentTwo, new Object[] { target, target });
		// Replaced placeholders leave the host, and the target keeps Link Menu as its first
		// parent.
		assertFalse(all().contains(placeholder));
		assertFalse(all().contains(other));
		assertSame(menu, Import.getParent(target));
		assertTrue(Import.linkWidgets());
	}

	@Test
	public void linkRules() throws Exception {
		Object menu = widget("Menu", "Rule Menu", null);
		Object target = widget("Item", "Rule Target", menu);
		Object parent = widget("Item", "Rule Parent", null);
		Object placeholder = widget("Item", "RULE_PLACEHOLDER", parent);
		// before init, link only checks that the target exists
		assertTrue(Import.link("RULE_PLACEHOLDER", "Rule Menu/Rule Target"));
		assertFalse(Import.link("RULE_PLACEHOLDER", "Rule Menu/Nothing"));
		assertChildren(parent, new Object[] { placeholder });
		Import.init(new Object[] { menu, target }, new Object[] { parent, placeholder });
		// An unknown placeholder or target gives false, and a failed defineLink leaves the
		// placeholder where it was.
		assertFalse(Import.link("NO_PLACEHOLDER", "Rule Menu/Rule Target"));
		assertFalse(Import.defineLink("RULE_PLACEHOLDER", "Rule Menu>Nothing", ">"));
		assertChildren(parent, new Object[] { placeholder });
		assertTrue(Import.defineLink("RULE_PLACEHOLDER", "/STV/Rule Menu/Rule Target"));
		assertChildren(parent, new Object[] { target });
	}

	@Test
	public void walksGraph() throws Exception {
		Object parent = widget("Item", "Walk Parent", null);
		Object other = widget("Item", "Walk Other", null);
		Object first = widget("Item", "First", parent);
		Object middle = widget("Item", "Middle", parent);
		Object last = widget("Item", "Last", parent);
		// A second parent makes Middle's parents Walk Parent then Walk Other, in the order added;
		// an index past the end gives null.
		addChild(other, middle);
		assertChildren(parent, new Object[] { first, middle, last });
		assertSame(middle, Import.getChild(parent, 1));
		assertNull(Import.getChild(parent, 3));
		assertSame(parent, Import.getParent(middle));
		assertEquals(Arrays.asList(new Object[] { parent, other }), Arrays.asList(Import.getParents(middle)));
		assertSame(other, Import.getParent(middle, 1));
		assertNull(Import.getParent(middle, 2));
		// Siblings leave out the widget itself; -1 means the widget is not a child of that parent.
		assertEquals(Arrays.asList(new Object[] { first, last }), Arrays.asList(Import.getSiblings(middle)));
		assertEquals(2, Import.getPositionInParent(parent, last));
		assertEquals(-1, Import.getPositionInParent(other, last));
	}

	@Test
	public void editsGraph() throws Exception {
		Object parent = widget("Item", "Edit Parent", null);
		Object a = widget("Item", "A", parent);
		Object b = widget("Item", "B", null);
		Object c = widget("Item", "C", null);
		Object d = widget("Item", "D", null);
		Object e = widget("Item", "E", null);
		Import.init(new Object[0], new Object[0]);
		// Trace: [A] becomes [A, B], C at 0 gives [C, A, B], D before B gives [C, A, D, B], E
		// after B gives [C, A, D, B, E]; a parent name that matches nothing changes nothing.
		assertTrue(Import.linkChild(parent, b));
		assertTrue(Import.linkChildAtPosition(parent, c, 0));
		Import.linkChildBefore("Edit Parent", d, b);
		Import.linkChildAfter("Edit Parent", e, b);
		Import.linkChildAfter("Other Parent", e, a);
		assertChildren(parent, new Object[] { c, a, d, b, e });
		// Unlinking also leaves A with no parents; a null child is refused.
		assertTrue(Import.unlinkChild(parent, a));
		assertChildren(parent, new Object[] { c, d, b, e });
		assertEquals(0, Import.getParents(a).length);
		assertFalse(Import.linkChild(parent, null));
	}

	@Test
	public void deletesImportedTree() throws Exception {
		// Leaf also sits under Outside, beyond the imported set, and after the link the existing
		// Kept replaces the placeholder under Leaf.
		Object menu = widget("Menu", "Delete Menu", null);
		Object kept = widget("Item", "Kept", menu);
		Object root = widget("Menu", "Delete Root", null);
		Object branch = widget("Item", "Branch", root);
		Object leaf = widget("Item", "Leaf", branch);
		Object placeholder = widget("Item", "DELETE_PLACEHOLDER", leaf);
		Object outside = widget("Item", "Outside", null);
		addChild(outside, leaf);
		Import.init(new Object[] { menu, kept }, new Object[] { root, branch, leaf, placeholder });
		Import.link("DELETE_PLACEHOLDER", "Delete Menu/Kept");
		// Deletion removes Root, Branch and Leaf but not Kept, which stays under Delete Menu;
		// Outside survives without Leaf.
		Import.deleteWidgetTree(root);
		assertFalse(all().contains(root));
		assertFalse(all().contains(branch));
		assertFalse(all().contains(leaf));
		assertTrue(all().contains(kept));
		assertChildren(menu, new Object[] { kept });
		assertEquals(0, Import.getChildren(outside).length);
	}

	@Test
	public void deletesTreeWithCycle() throws Exception {
		Object root = widget("Menu", "Cycle Root", null);
		Object a = widget("Item", "A", root);
		Object b = widget("Item", "B", a);
		// Makes A and B a cycle, which deletion must get through while still removing all three
		// widgets.
		addChild(b, a);
		Import.init(new Object[0], new Object[] { root, a, b });
		Import.deleteWidgetTree(root);
		assertFalse(all().contains(root));
		assertFalse(all().contains(a));
		assertFalse(all().contains(b));
	}

	@Test
	public void getPathRenamesHook() throws Exception {
		// Without init, getPath renames the hook to its parent's path: Watch Recordings Now,
		// beside Watch Live, shows as Watch Recordings*, and Only, its sole child, as *.
		Object menu = widget("Menu", "Path Menu", null);
		Object item = widget("Item", "Watch Recordings Now", menu);
		widget("Item", "Watch Live", menu);
		Object only = widget("Item", "Only", item);
		Object hook = widget("Hook", "pathhook", only);
		assertTrue(Import.getPath("pathhook"));
		assertEquals("Path Menu/Watch Recordings*/*", Import.getWidgetName(hook));
		// The new name, under /STV/, must resolve back to the hook's parent.
		assertSame(only, Import.findWidget("/STV/" + Import.getWidgetName(hook)));
	}

	@Test
	public void getPathNames() throws Exception {
		Object menu = widget("Menu", "Names Menu", null);
		// An empty name shows as Untitled and a slash in a name as !/; a hook with no menu above
		// it, or an unknown hook name, gives false.
		Object unnamed = widget("Item", "", menu);
		Object slashed = widget("Item", "On/Off", menu);
		Object first = widget("Hook", "unnamedhook", unnamed);
		Object second = widget("Hook", "slashedhook", slashed);
		widget("Hook", "lonehook", widget("Item", "No Menu", null));
		assertTrue(Import.getPath("unnamedhook"));
		assertEquals("Names Menu/Untitled", Import.getWidgetName(first));
		assertTrue(Import.getPath("slashedhook"));
		assertEquals("Names Menu/On!/Off", Import.getWidgetName(second));
		assertSame(slashed, Import.findWidget("/STV/Names Menu/On!/Off"));
		assertFalse(Import.getPath("lonehook"));
		assertFalse(Import.getPath("nohook"));
	}

	@Test
	public void getPathBacktracksToUnvisitedParent() throws Exception {
		// P has parents Q1 and Q2; Q1 leads only to the parentless R, while Q2 is also under menu
		// M, so the path must come back from R and go through Q2.
		Object m = widget("Menu", "M", null);
		Object r = widget("Item", "R", null);
		Object q1 = widget("Item", "Q1", r);
		Object q2 = widget("Item", "Q2", r);
		addChild(m, q2);
		Object p = widget("Item", "P", q1);
		addChild(q2, p);
		Object hook = widget("Hook", "pathwidget", p);
		assertTrue(Import.getPath("pathwidget"));
		assertEquals("M/Q2/*", Import.getWidgetName(hook));
	}

	@Test
	public void printsToDebugLog() throws Exception {
		// Print, printChildren and printParents write name and type lines through the host's
		// DebugLog, which prints to System.out; carriage returns are dropped so any line ending
		// passes.
		Object parent = widget("Item", "Print Parent", null);
		Object child = widget("Theme", "Print Child", parent);
		startLog();
		Import.print(child);
		Import.printChildren(parent);
		Import.printParents(child);
		String log = stopLog();
		assertEquals("name=Print Child type=Theme\nname=Print Child type=Theme\nname=Print Parent type=Item\n", log.replaceAll("\r", ""));
	}
}
