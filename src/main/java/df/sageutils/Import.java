/*
 * Indexes a widget tree reached through SageApi calls and lets callers find, relink, insert and
 * delete widgets by slash-separated name paths. init builds one shared instance that holds name
 * maps of menus, themes and hooks for an existing set and an imported set, plus a cache of
 * resolved paths. Paths starting with /STV/ resolve against the existing set and /Import/ or
 * /STVi/ against the imported set: the first segment picks a root from those maps and TreeSearch
 * resolves the rest. Static methods that reach theInstance without calling init first (the
 * getExisting/getImported accessors, deleteWidgetTree, linkChildBefore/After) need init to have
 * run. finished drops the instance, and the next findWidget or link builds a new one from all
 * widgets with no imported set.
 */
package df.sageutils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class Import {
	/**
	 * Stack entry for getPath's depth-first walk up the parents; pathName is the wildcard name
	 * chosen for the widget, and null means its own name is used when the path is built.
	 */
	private static class StackWidget {
		Object	widget;
		String	pathName;
		StackWidget(Object widget) {
			this.widget = widget;
			this.pathName = null;
		}
	}

	/**
	 * Marks a slash that belongs inside a name rather than separating segments; _findWidget only
	 * splits at a '/' whose preceding character is not '!'.
	 */
	static String					ESCAPED_DELIMITER				= "!/";
	static String					ESCAPED_DELIMITER_REPLACEMENT	= "#!#";

	/**
	 * All six maps are keyed by getWidgetName, so when two widgets share a name the one put last
	 * replaces the earlier one.
	 */
	private Map						existingMenus					= new HashMap();
	private Map						existingThemes					= new HashMap();
	private Map						existingHooks					= new HashMap();
	private Map						importedMenus					= new HashMap();
	private Map						importedThemes					= new HashMap();
	private Map						importedHooks					= new HashMap();

	// maps the name of an imported placeholder widget to a Set containing all widgets with this name
	private Map						importedWidgets				    = new HashMap();
	/**
	 * Cache of resolved paths, keyed by the whole path with its /STV/, /Import/ or /STVi/ prefix.
	 * A failed search stores null, which the next lookup treats as absent and searches again.
	 */
	private Map						pathMap							= new HashMap();
	/**
	 * Existing widgets put in place of placeholders by _link; _deleteWidgetTree unlinks these from
	 * their parent instead of descending into them or deleting them.
	 */
	private Set						linkedWidgets					= new HashSet();
	/**
	 * Shared state for all static methods; each init call replaces it, which also discards the
	 * path cache and all name maps.
	 */
	private static Import			theInstance						= null;
	public static final String		version							= "1.9";

	private Import() {
	}

	/**
	 * With null arguments initializeWidgets loads every widget as existing and uses an empty
	 * imported set. The debug level property defaults to 0, and when several UI contexts exist
	 * only the first is used.
	 */
	public static boolean init(Object[] existingWidgets, Object[] importedWidgets) throws InvocationTargetException {
		theInstance = new Import();
		theInstance.initializeWidgets(existingWidgets, importedWidgets);
		Integer level = Util.getIntProperty("plugins/df/debug_level", new Integer(0));
		Util.setDebugLevel(level);
		String[] contexts = (String[]) SageApi.api("GetUIContextNames");
		if (contexts.length > 0) {
			if (contexts.length > 1) {
				// more than 1 MVP or Placeshifer client connected
				Util.debugLog("Multiple UI contexts present, import might no work correctly");
				Util.debugLog("Please disconnect all but one MVP/Placeshifter clients");
				for (int i = 0; i < contexts.length; i++) {
					Util.debugLog("Existing UI context: " + contexts[i]);
				}
			}
			// Picks contexts[0], the first name GetUIContextNames returned; later UI calls go to
			// that context.
			SageApi.setUIContext(contexts[0]);
			Util.debugLog("Setting UI context for import to " + contexts[0]);
		}
		Util.debugLog("Using import library version " + version);
		return true;
	}

	public static void finished() {
		theInstance = null;
		Util.debugLog("import objects released", 1);
	}

	/**
	 * Paths without a /STV/ or /Import/ prefix get /STV/ added, so "Main Menu/Options" becomes
	 * "/STV/Main Menu/Options" (a "/STVi/..." path is prefixed as well). With no instance, init
	 * loads no imported widgets, so the call only reports whether the target exists and links
	 * nothing.
	 */
	public static boolean link(String placeHolderWidgetName, String pathOfWidgetToLink) throws InvocationTargetException {
		if (!pathOfWidgetToLink.startsWith("/STV/") && !pathOfWidgetToLink.startsWith("/Import/")) {
			pathOfWidgetToLink = "/STV/" + pathOfWidgetToLink;
		}
		if (theInstance == null) {
			init();
			if (findWidget(pathOfWidgetToLink) != null)
				return true;
			else
				return false;
		}
		return theInstance._link(placeHolderWidgetName, pathOfWidgetToLink);
	}

	/**
	 * Like the other helpers, accepts either a widget or a path string, which resolveObject turns
	 * into a widget.
	 */
	public static Object[] getChildren(Object parent) throws InvocationTargetException {
		parent = resolveObject(parent);
		return (Object[]) SageApi.api("GetWidgetChildren", parent);
	}

	/**
	 * Returns null for an index past the end; a negative index is not checked and must not be
	 * passed.
	 */
	public static Object getChild(Object parent, int index) throws InvocationTargetException {
		parent = resolveObject(parent);
		Object[] children = getChildren(parent);
		if (children != null && index < children.length) {
			return children[index];
		}
		else {
			return null;
		}
	}

	/**
	 * Returns the first parent GetWidgetParents reports, or null when there are none.
	 */
	public static Object getParent(Object child) throws InvocationTargetException {
		child = resolveObject(child);
		Object[] parents = getParents(child);
		if (parents != null && parents.length > 0) {
			return parents[0];
		}
		else {
			return null;
		}
	}

	public static Object[] getParents(Object child) throws InvocationTargetException {
		child = resolveObject(child);
		return (Object[]) SageApi.api("GetWidgetParents", child);
	}

	/**
	 * Unlike the single-argument overload, this does not check parents for null before reading its
	 * length.
	 */
	public static Object getParent(Object child, int index) throws InvocationTargetException {
		child = resolveObject(child);
		Object[] parents = getParents(child);
		if (index < parents.length) {
			return parents[index];
		}
		else {
			return null;
		}
	}

	/**
	 * Gathers the children of every parent except the widget itself (compared by identity), so a
	 * child shared by two parents appears once for each.
	 */
	public static Object[] getSiblings(Object widget) throws InvocationTargetException {
		widget = resolveObject(widget);
		List widgets = new ArrayList();
		Object[] parents = getParents(widget);
		for (int i = 0; i < parents.length; i++) {
			Object[] children = getChildren(parents[i]);
			for (int j = 0; j < children.length; j++) {
				if (children[j] != widget) {
					widgets.add(children[j]);
				}
			}
		}
		Object[] siblings = new Object[widgets.size()];
		widgets.toArray(siblings);
		return siblings;
	}

	/**
	 * Builds the instance on first use; that instance has no imported widgets, so /Import/ paths
	 * then find nothing.
	 */
	public static Object findWidget(String path) throws InvocationTargetException {
		if (theInstance == null) {
			init();
		}
		return theInstance._findWidget(path);
	}

	/**
	 * The path is relative to root and has no /STV/ or /Import/ prefix; root may itself be a
	 * prefixed path string.
	 */
	public static Object findWidget(Object root, String path) throws InvocationTargetException {
		if (theInstance == null) {
			init();
		}
		root = resolveObject(root);
		return theInstance._findWidget(root, path);
	}

	public static void deleteWidgetTree(Object root) throws InvocationTargetException {
		root = resolveObject(root);
		theInstance._deleteWidgetTree(root);
	}

	/**
	 * Compares children by identity and returns -1 when the child is absent or the parent has no
	 * children.
	 */
	public static int getPositionInParent(Object parent, Object child) throws InvocationTargetException {
		parent = resolveObject(parent);
		child = resolveObject(child);
		Object[] children = getChildren(parent);
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				if (child == children[i]) {
					return i;
				}
			}
			return -1;
		}
		else {
			return -1;
		}
	}

	/**
	 * Appends the child at the end of the parent's children; returns false without calling the API
	 * if either argument fails to resolve.
	 */
	public static boolean linkChild(Object parent, Object child) throws InvocationTargetException {
		parent = resolveObject(parent);
		child = resolveObject(child);
		if (parent == null || child == null) {
			return false;
		}
		else {
			SageApi.api("AddWidgetChild", new Object[] { parent, child });
			return true;
		}
	}

	public static boolean linkChildAtPosition(Object parent, Object child, int pos) throws InvocationTargetException {
		parent = resolveObject(parent);
		child = resolveObject(child);
		if (parent == null || child == null) {
			return false;
		}
		else {
			SageApi.api("InsertWidgetChild", new Object[] { parent, child, new Integer(pos) });
			return true;
		}
	}

	/**
	 * parentName is matched against the names of existingChild's parents, so the insert only
	 * happens under a parent with that name.
	 */
	public static void linkChildBefore(String parentName, Object newChild, Object existingChild) throws InvocationTargetException {
		theInstance._linkChildRelative(parentName, newChild, existingChild, true);
	}

	public static void linkChildAfter(String parentName, Object newChild, Object existingChild) throws InvocationTargetException {
		theInstance._linkChildRelative(parentName, newChild, existingChild, false);
	}

	public static boolean unlinkChild(Object parent, Object child) throws InvocationTargetException {
		parent = resolveObject(parent);
		child = resolveObject(child);
		if (parent == null || child == null) {
			return false;
		}
		else {
			SageApi.api("RemoveWidgetChild", new Object[] { parent, child });
			return true;
		}
	}

	/**
	 * An empty widget name is replaced by the ListenerEvent property, and the name maps and path
	 * lookups all use this result.
	 */
	public static String getWidgetName(Object widget) throws InvocationTargetException {
		widget = resolveObject(widget);
		String name = (String) SageApi.api("GetWidgetName", widget);
		if (name.length() == 0) {
			// use listener event as fallback name
			name = (String) SageApi.api("GetWidgetProperty", new Object[] { widget, "ListenerEvent" });
		}
		return name;
	}

	/**
	 * These six accessors read the maps built by initializeWidgets and return null for an unknown
	 * name.
	 */
	public static Object getExistingMenu(String menuName) {
		return theInstance._getExistingMenu(menuName);
	}

	public static Object getExistingTheme(String themeName) {
		return theInstance._getExistingTheme(themeName);
	}

	public static Object getExistingHook(String hookName) {
		return theInstance._getExistingHook(hookName);
	}

	public static Object getImportedMenu(String menuName) {
		return theInstance._getImportedMenu(menuName);
	}

	public static Object getImportedTheme(String themeName) {
		return theInstance._getImportedTheme(themeName);
	}

	public static Object getImportedHook(String hookName) {
		return theInstance._getImportedHook(hookName);
	}

	/**
	 * Calls init again, so the lookup sees all widgets as existing. The named menu, theme or hook
	 * is found, and a depth-first walk climbs from its first parent through the parents until it
	 * reaches a widget of type Menu. The stack, read from bottom to top, then spells the path from
	 * the start widget up to that Menu, and that path becomes the widget's new name.
	 */
	public static boolean getPath(String pathWidget) throws InvocationTargetException {
		init();
		Util.debugLog("getPath: " + pathWidget);
		Object widget = getExistingMenu(pathWidget);
		if (widget == null) widget = getExistingTheme(pathWidget);
		if (widget == null) widget = getExistingHook(pathWidget);
		if (widget != null) {
			Stack stack = new Stack();
			Set visited = new HashSet();
			Object parent = getParent(widget);
			stack.push(new StackWidget(parent));
			while (!stack.isEmpty()) {
				StackWidget sw = (StackWidget) stack.peek();
				Object obj = sw.widget;
				// Marking a widget visited when it reaches the stack top keeps it from being
				// pushed again through another parent, which ends cycles in the parent graph.
				visited.add(obj);
				Util.debugLog("Current object: " + getWidgetName(obj), 1);
				// The walk stops here, so the Menu keeps a null pathName and its full name heads
				// the path.
				if (SageApi.stringApi("GetWidgetType", obj).equals("Menu")) {
					break;
				}
				Object siblings[] = getSiblings(obj);
				// A widget with no siblings is the only child under its parents, so "*" alone
				// names it in the path.
				if (siblings.length == 0) {
					// use wildcard as default replacement name
					sw.pathName = "*";
				}
				else {
					String name = getWidgetName(sw.widget);
					if (name.length() == 0) {
						name = "Untitled";
					}
					// Tries each prefix that ends at a space, shortest first, until no sibling
					// name starts with it. Example: "Show Details Popup" with siblings "Show List"
					// and "Options": the prefix "Show" clashes, "Show Details" does not, so
					// pathName is "Show Details*". A name with no unique prefix, or with no space,
					// keeps pathName null.
					int index = name.indexOf(" ");
					while (index != -1) {
						boolean unique = true;
						for (int i = 0; i < siblings.length; i++) {
							String siblingName = getWidgetName(siblings[i]);
							if (name.length() == 0) {
								name = "Untitled";
							}
							if (siblingName.startsWith(name.substring(0, index))) {
								unique = false;
								break;
							}
						}
						if (unique) {
							sw.pathName = name.substring(0, index) + "*";
							break;
						}
						index = name.indexOf(" ", index + 1);
					}
				}
				Object parents[] = getParents(obj);
				List list = new ArrayList();
				for (int i = 0; i < parents.length; i++) {
					if (!visited.contains(parents[i])) {
						list.add(parents[i]);
						Util.debugLog("Added parent to list: " + getWidgetName(parents[i]), 1);
					}
					else {
						Util.debugLog("Parent already visited: " + getWidgetName(parents[i]), 1);
					}
				}
				// The List keeps the unvisited parents for backtracking; the first unvisited parent
				// is explored first.
				if (!list.isEmpty()) {
					if (list.size() > 1) {
						stack.push(list);
						Util.debugLog("Pushing list", 1);
					}
					stack.push(new StackWidget(list.get(0)));
					Util.debugLog("Pushing parent: " + getWidgetName(list.get(0)), 1);
				}
				else {
					Util.debugLog("List empty", 1);
					// Dead end: pops entries until it reaches a List that still has alternatives,
					// then drops the exhausted first element and pushes the next one. A List with
					// one element is popped too, and its owner is then popped in turn; the stack
					// ends empty when no branch is left.
					while (!stack.isEmpty()) {
						stack.pop();
						if (!stack.isEmpty() && stack.peek() instanceof List) {
							Util.debugLog("Current stack top is list", 1);
							list = (List) stack.peek();
							if (list.size() == 1) {
								stack.pop();
								Util.debugLog("List size is 1, pop list", 1);
							}
							else {
								list.remove(0);
								stack.push(new StackWidget(list.get(0)));
								Util.debugLog("List size is : " + list.size() + " push element 0: " + list.get(0), 1);
								break;
							}
						}
						else {
							Util.debugLog("Current stack top is widget", 1);
						}
					}
				}
			}
			// The stack can only be non-empty here if the loop stopped at a Menu, since
			// backtracking otherwise empties it.
			if (!stack.isEmpty()) {
				Util.debugLog("Stack not empty, path found !", 1);
				StringBuffer buf = new StringBuffer();
				boolean first = true;
				// Popping goes from the Menu at the top down to the start parent, so the path
				// reads Menu/.../parent; List entries carry no name and are skipped.
				while (!stack.isEmpty()) {
					Object obj = stack.pop();
					if (!(obj instanceof List)) {
						StackWidget sw = (StackWidget) obj;
						String name;
						if (sw.pathName == null) {
							name = getWidgetName(sw.widget);
						}
						else {
							name = sw.pathName;
						}
						if (name.length() == 0) {
							name = "Untitled";
						}
						// Puts a backslash before each double quote, so My "Show" becomes My
						// \"Show\".
						name = name.replaceAll("\"", "\\\\\"");
						// quote slashes since path delimiter is /
						name = name.replaceAll("/", ESCAPED_DELIMITER);
						if (!first) {
							buf.append("/");
						}
						else {
							first = false;
						}
						buf.append(name);
					}
				}
				SageApi.api("SetWidgetName", new Object[] { widget, buf.toString() });
				Util.debugLog("Path " + buf.toString() + " found");
				return true;
			}
			else {
				Util.debugLog("Stack empty, path not found");
				return false;
			}
		}
		else {
			Util.debugLog("Widget " + pathWidget + " not found");
			return false;
		}
	}

	/**
	 * Logs the name and type of a widget or path; a path that does not resolve logs nothing.
	 */
	public static void print(Object widget) throws InvocationTargetException {
		widget = resolveObject(widget);
		if (widget == null) {
			return;
		}
		StringBuffer buf = new StringBuffer();
		buf.append("name=" + getWidgetName(widget));
		buf.append(" type=" + SageApi.stringApi("GetWidgetType", widget));
		Util.debugLog(buf.toString());
	}

	public static void printChildren(Object parent) throws InvocationTargetException {
		parent = resolveObject(parent);
		if (parent == null) {
			return;
		}
		Object[] children = getChildren(parent);
		for (int i = 0; i < children.length; i++) {
			print(children[i]);
		}
	}

	public static void printParents(Object child) throws InvocationTargetException {
		child = resolveObject(child);
		if (child == null) {
			return;
		}
		Object[] parents = getParents(child);
		for (int i = 0; i < parents.length; i++) {
			print(parents[i]);
		}
	}

	/**
	 * Loads every widget as existing and none as imported.
	 */
	private static boolean init() throws InvocationTargetException {
		Util.debugLog("Using import library debug mode");
		return init(null, null);
	}

	/**
	 * Finds existingChild's index j under the parent with the given name and inserts newChild at j
	 * (before) or j+1 (after). With children [A, B, C] and existing B at 1, before inserts at 1
	 * and after inserts at 2. Returns false when no parent with that name has the child.
	 */
	private boolean _linkChildRelative(String parentName, Object newChild, Object existingChild, boolean before) throws InvocationTargetException {
		newChild = resolveObject(newChild);
		existingChild = resolveObject(existingChild);
		if (newChild == null || existingChild == null) {
			return false;
		}
		Object[] parents = getParents(existingChild);
		if (parents != null) {
			for (int i = 0; i < parents.length; i++) {
				Util.debugLog("parent: " + getWidgetName(parents[i]), 1);
				if (getWidgetName(parents[i]).equals(parentName)) {
					Object[] children = getChildren(parents[i]);
					printChildren(parents[i]);
					for (int j = 0; j < children.length; j++) {
						Util.debugLog("child" + j + ": " + getWidgetName(children[j]), 1);
						if (children[j] == existingChild) {
							linkChildAtPosition(parents[i], newChild, before ? j : j + 1);
							return true;
						}
					}
				}
			}
			return false;
		}
		else {
			Util.debugLog("parent " + parentName + " not found");
			return false;
		}
	}

	private Object _getExistingMenu(String menuName) {
		return existingMenus.get(menuName);
	}

	private Object _getExistingTheme(String themeName) {
		return existingThemes.get(themeName);
	}

	private Object _getExistingHook(String hookName) {
		return existingHooks.get(hookName);
	}

	private Object _getImportedMenu(String menuName) {
		return importedMenus.get(menuName);
	}

	private Object _getImportedTheme(String themeName) {
		return importedThemes.get(themeName);
	}

	private Object _getImportedHook(String hookName) {
		return importedHooks.get(hookName);
	}

	/**
	 * Reads through theInstance rather than this instance; these are the same object whenever a
	 * method of the instance is running.
	 */
	private Set getImportedWidgets(String widgetName) {
		return (Set) theInstance.importedWidgets.get(widgetName);
	}

	/**
	 * The cache key keeps the whole prefixed path, so the same relative path under /STV/ and
	 * /Import/ is cached separately.
	 */
	private Object _findWidget(String path) throws InvocationTargetException {
		String key = path;
		boolean imported = false;
		if (path.startsWith("/STV/")) {
			path = path.substring(5);
			imported = false;
		}
		else if (path.startsWith("/Import/")) {
			path = path.substring(8);
			imported = true;
		}
		else if (path.startsWith("/STVi/")) {
			path = path.substring(6);
			imported = true;
		}
		else {
			Util.debugLog("invalid path " + path);
			return null;
		}
		Object widget = pathMap.get(key);
		// A cached null counts as a miss, so a failed path is searched again on each call.
		if (widget == null) {
			// find root of path to speed up search in TreeSearch
			int pos = -1;
			// Search for a / which is not a quoted one
			for (int i = 1; i < path.length(); i++) {
				if (path.charAt(i) == '/' && path.charAt(i - 1) != '!') {
					pos = i;
					break;
				}
			}
			String rootName = null;
			if (pos == -1) {
				rootName = path;
			}
			else {
				rootName = path.substring(0, pos);
			}
			if (rootName.indexOf(ESCAPED_DELIMITER) != -1) {
				// the root element is quoted, remove quotes before searching
				rootName = rootName.replaceAll(ESCAPED_DELIMITER, "/");
			}
			Object root;
			// The root is tried as a menu first, then a hook, then a theme, so a menu wins over a
			// hook or theme of the same name.
			root = (imported ? getImportedMenu(rootName) : getExistingMenu(rootName));
			if (root == null) {
				root = (imported ? getImportedHook(rootName) : getExistingHook(rootName));
				if (root == null) {
					root = (imported ? getImportedTheme(rootName) : getExistingTheme(rootName));
				}
			}
			if (root == null) {
				Util.debugLog("root " + rootName + " in path " + path + " not found");
				return null;
			}
			else if (pos == -1) {
				// A path that is only a root name returns the root without storing it in the
				// cache.
				return root;
			}
			else {
				String subPath = path.substring(pos + 1);
				TreeSearch s = new TreeSearch(root);
				widget = s.getWidget(subPath);
				// Stores the TreeSearch result even when it is null.
				pathMap.put(key, widget);
			}
		}
		if (widget == null) {
			Util.debugLog("widget " + path + " not found");
		}
		return widget;
	}

	/**
	 * Searches directly from the given root and skips the path cache.
	 */
	private Object _findWidget(Object root, String path) throws InvocationTargetException {
		if (root == null) {
			Util.debugLog("ERROR: findWidget(" + path + "): root is null");
			return null;
		}
		TreeSearch s = new TreeSearch(root);
		return s.getWidget(path);
	}

	/**
	 * Iterative delete that uses nodes as a stack and always works on its last element. A node
	 * with children pushes each child not yet in the list; a leaf is unlinked from every parent
	 * and deleted, so its parent becomes a leaf on a later pass. Example: R with leaf children A
	 * and B gives nodes [R, A, B]; B and then A are deleted, then R, which is also unlinked from
	 * its own parents.
	 */
	private void _deleteWidgetTree(Object root) throws InvocationTargetException {
		if (root == null) {
			Util.debugLog("ERROR: deleteWidgetTree(): root is null");
			return;
		}
		List nodes = new ArrayList();
		nodes.add(root);
		while (nodes.size() > 0) {
			Object curNode = nodes.get(nodes.size() - 1);
			Util.debugLog("current node = " + curNode, 1);
			Object[] children = getChildren(curNode);
			Util.debugLog("children length = " + children.length, 1);
			if (children.length > 0) {
				for (int i = 0; i < children.length; i++) {
					Object curChild = children[i];
					// Widgets placed by _link belong to the existing tree, so they are only
					// detached from this node.
					if (linkedWidgets.contains(curChild)) {
						SageApi.api("RemoveWidgetChild", new Object[] { curNode, curChild });
						Util.debugLog("child widget " + getWidgetName(curChild) + " not deleted, unlinked from current node " + getWidgetName(curNode), 1);
					}
					else {
						// A child already in nodes was reached again, for example through a loop;
						// the edge is removed and the current node is taken out of the list and
						// deleted at once.
						if (nodes.contains(curChild)) {
							SageApi.api("RemoveWidgetChild", new Object[] { curNode, curChild });
							Util.debugLog("removed loop from widget " + getWidgetName(curChild) + " to widget " + getWidgetName(curNode), 1);
							nodes.remove(curNode);
							SageApi.apiUI("RemoveWidget", curNode);
							Util.debugLog("widget " + getWidgetName(curNode) + " deleted", 1);
						}
						else {
							nodes.add(curChild);
							Util.debugLog("child widget " + getWidgetName(curChild) + " added to nodes", 1);
						}
					}
				}
			}
			else {
				Object[] parents = getParents(curNode);
				for (int i = 0; i < parents.length; i++) {
					Object curParent = parents[i];
					SageApi.api("RemoveWidgetChild", new Object[] { curParent, curNode });
					Util.debugLog("child widget " + getWidgetName(curNode) + " unlinked from parent widget " + getWidgetName(curParent), 1);
				}
				nodes.remove(curNode);
				SageApi.apiUI("RemoveWidget", curNode);
				Util.debugLog("widget" + getWidgetName(curNode) + " deleted", 1);
			}
		}
		Util.debugLog("tree deleted", 1);
	}

	/**
	 * Replaces every imported widget with that name, not just one. In each of its parents the
	 * existing widget is inserted at the placeholder's old index, so children [X, P, Y] become [X,
	 * E, Y]; the placeholder is then deleted. Returns false if no imported widget has the name or
	 * the target path does not resolve.
	 */
	private boolean _link(String importedWidgetName, String pathOfExistingWidget) throws InvocationTargetException {
		Util.debugLog("linking " + importedWidgetName + " to " + pathOfExistingWidget, 1);
		Set placeholderWidgets = getImportedWidgets(importedWidgetName);
		if (placeholderWidgets == null) {
			Util.debugLog("ERROR: link source (" + importedWidgetName + ") not found in imported widgets");
			return false;
		}
		Object existingWidget = findWidget(pathOfExistingWidget);
		if (existingWidget == null) {
			Util.debugLog("ERROR: link target (" + pathOfExistingWidget + ") not found in existing widgets");
			return false;
		}
		String existingWidgetName = getWidgetName(existingWidget);
		Iterator it = placeholderWidgets.iterator();
		while (it.hasNext()) {
			Object importedWidget = it.next();
			Object[] parents = getParents(importedWidget);
			for (int j = 0; j < parents.length; j++) {
				Object curParent = parents[j];
				// The index is read before the removal so the insert lands in the slot the
				// placeholder held.
				int pos = getPositionInParent(curParent, importedWidget);
				SageApi.api("RemoveWidgetChild", new Object[] { curParent, importedWidget });
				SageApi.api("InsertWidgetChild", new Object[] { curParent, existingWidget, new Integer(pos) });
			}
			linkedWidgets.add(existingWidget);
			SageApi.apiUI("RemoveWidget", importedWidget);
			Util.debugLog("replaced imported widget " + importedWidgetName + " with existing widget " + existingWidgetName, 1);
		}
		return true;
	}

	/**
	 * Strings are treated as paths and anything else, null included, is returned unchanged. An
	 * unresolved /STV/ or /Import/ path gives null; other strings, including a failed /STVi/ path
	 * or a bare path, are retried with both prefixes.
	 */
	private static Object resolveObject(Object object) throws InvocationTargetException {
		Object resolvedObject = null;
		if (object instanceof String) {
			String path = (String) object;
			resolvedObject = findWidget(path);
			if (resolvedObject == null) {
				if (path.startsWith("/STV/") || path.startsWith("/Import/")) {
					Util.debugLog("widget path " + path + " not found");
					return null;
				}
				else {
					return compatibilityResolveObject(path);
				}
			}
		}
		else {
			resolvedObject = object;
		}
		return resolvedObject;
	}

	/**
	 * Tries the existing set before the imported set, so a path valid in both resolves to the
	 * existing widget.
	 */
	private static Object compatibilityResolveObject(String path) throws InvocationTargetException {
		Object resolvedObject = null;
		// if no single valid path type is found use brute force to find widget
		// existing widgets
		String newPath = "/STV/" + path;
		resolvedObject = findWidget(newPath);
		if (resolvedObject == null) {
			// imported widgets
			newPath = "/Import/" + path;
			resolvedObject = findWidget(newPath);
		}
		if (resolvedObject == null) {
			Util.debugLog("widget path " + path + " not found");
			return null;
		}
		else {
			Util.debugLog("found widget path " + path + " in compatibility mode");
		}
		return resolvedObject;
	}

	private void initializeWidgets(Object[] existing, Object[] imported) throws InvocationTargetException {
		// With no existing array, all widgets become existing and any imported array passed in is
		// replaced by an empty one.
		if (existing == null) {
			existing = (Object[]) SageApi.api("GetAllWidgets");
			imported = new Object[0];
		}
		// put menu, theme and hooks objects in maps
		Object[] existingMenuWidgets = (Object[]) SageApi.api("FilterByMethod", new Object[] { existing, "GetWidgetType", "Menu", new Boolean(true) });
		Object[] existingThemeWidgets = (Object[]) SageApi.api("FilterByMethod", new Object[] { existing, "GetWidgetType", "Theme", new Boolean(true) });
		Object[] existingHookWidgets = (Object[]) SageApi.api("FilterByMethod", new Object[] { existing, "GetWidgetType", "Hook", new Boolean(true) });
		Object[] importedMenuWidgets = (Object[]) SageApi.api("FilterByMethod", new Object[] { imported, "GetWidgetType", "Menu", new Boolean(true) });
		Object[] importedThemeWidgets = (Object[]) SageApi.api("FilterByMethod", new Object[] { imported, "GetWidgetType", "Theme", new Boolean(true) });
		Object[] importedHookWidgets = (Object[]) SageApi.api("FilterByMethod", new Object[] { imported, "GetWidgetType", "Hook", new Boolean(true) });
		Util.debugLog("STV contains  " + existing.length + " widgets");
		Util.debugLog("Import contains  " + imported.length + " widgets");
		Util.debugLog("existingMenus: " + existingMenuWidgets.length, 1);
		Util.debugLog("existingThemes: " + existingThemeWidgets.length, 1);
		Util.debugLog("existingHooks: " + existingHookWidgets.length, 1);
		Util.debugLog("importedMenus: " + importedMenuWidgets.length, 1);
		Util.debugLog("importedThemes: " + importedThemeWidgets.length, 1);
		Util.debugLog("importedHooks: " + importedHookWidgets.length, 1);
		for (int i = 0; i < existingMenuWidgets.length; i++) {
			Object widget = existingMenuWidgets[i];
			// A menu named "Main Menu" (any case) with no children is left out, so another menu
			// with that name can fill the slot.
			if (getWidgetName(widget).equalsIgnoreCase("Main Menu") && getChildren(widget).length == 0) {
				Util.debugLog("ignoring empty main menu", 1);
			}
			else {
				existingMenus.put(getWidgetName(widget), widget);
			}
		}
		for (int i = 0; i < existingThemeWidgets.length; i++) {
			Object widget = existingThemeWidgets[i];
			existingThemes.put(getWidgetName(widget), widget);
		}
		for (int i = 0; i < existingHookWidgets.length; i++) {
			Object widget = existingHookWidgets[i];
			existingHooks.put(getWidgetName(widget), widget);
		}
		for (int i = 0; i < importedMenuWidgets.length; i++) {
			Object widget = importedMenuWidgets[i];
			importedMenus.put(getWidgetName(widget), widget);
		}
		for (int i = 0; i < importedThemeWidgets.length; i++) {
			Object widget = importedThemeWidgets[i];
			importedThemes.put(getWidgetName(widget), widget);
		}
		for (int i = 0; i < importedHookWidgets.length; i++) {
			Object widget = importedHookWidgets[i];
			importedHooks.put(getWidgetName(widget), widget);
		}
		// initialize imported widget map - a 1:n map which maps a widget name to all matching imported widgets
		for (int i = 0; i < imported.length; i++) {
			String name = getWidgetName(imported[i]);
			Set widgets = (Set) importedWidgets.get(name);
			if (widgets == null) {
				widgets = new HashSet();
				importedWidgets.put(name, widgets);
			}
			widgets.add(imported[i]);
		}
	}

	public static boolean linkWidgets() {
		return true;
	}

	/**
	 * Turns a path split by a custom delimiter into slash form. A doubled delimiter becomes an
	 * "Untitled" segment, and real slashes are escaped before the delimiter becomes "/", so they
	 * stay part of names. With ";", "Main Menu;Opts;;A/B" becomes "Main Menu/Opts/Untitled/A!/B".
	 * replaceAll reads the delimiter as a regular expression, so metacharacters keep their regex
	 * meaning.
	 */
	public static boolean defineLink(String importedWidget, String pathOfWidgetToLink, String delimiter) throws InvocationTargetException {
		if (pathOfWidgetToLink.indexOf(delimiter + delimiter) != -1) {
			pathOfWidgetToLink = pathOfWidgetToLink.replaceAll(delimiter + delimiter, delimiter + "Untitled" + delimiter);
		}
		String newPathStr = pathOfWidgetToLink.replaceAll("/", ESCAPED_DELIMITER);
		newPathStr = newPathStr.replaceAll(delimiter, "/");
		return defineLink(importedWidget, newPathStr);
	}

	/**
	 * Same delimiter conversion as defineLink, then resolves the result under /STV/.
	 */
	public static Object findExistingWidget(String path, String delimiter) throws InvocationTargetException {
		if (path.indexOf(delimiter + delimiter) != -1) {
			path = path.replaceAll(delimiter + delimiter, delimiter + "Untitled" + delimiter);
		}
		String newPathStr = path.replaceAll("/", ESCAPED_DELIMITER);
		newPathStr = newPathStr.replaceAll(delimiter, "/");
		return findWidget("/STV/" + newPathStr);
	}

	/**
	 * Same delimiter conversion as defineLink, then resolves the result under /Import/.
	 */
	public static Object findImportedWidget(String path, String delimiter) throws InvocationTargetException {
		if (path.indexOf(delimiter + delimiter) != -1) {
			path = path.replaceAll(delimiter + delimiter, delimiter + "Untitled" + delimiter);
		}
		String newPathStr = path.replaceAll("/", ESCAPED_DELIMITER);
		newPathStr = newPathStr.replaceAll(delimiter, "/");
		return findWidget("/Import/" + newPathStr);
	}

	/**
	 * Same delimiter conversion, with the path resolved relative to root and no prefix.
	 */
	public static Object findWidget(Object root, String path, String delimiter) throws InvocationTargetException {
		if (path.indexOf(delimiter + delimiter) != -1) {
			path = path.replaceAll(delimiter + delimiter, delimiter + "Untitled" + delimiter);
		}
		String newPathStr = path.replaceAll("/", ESCAPED_DELIMITER);
		newPathStr = newPathStr.replaceAll(delimiter, "/");
		return findWidget(root, newPathStr);
	}

	/**
	 * Same as link: a path without a /STV/ or /Import/ prefix gets /STV/ added.
	 */
	public static boolean defineLink(String placeHolderWidgetName, String pathOfWidgetToLink) throws InvocationTargetException {
		return link(placeHolderWidgetName, pathOfWidgetToLink);
	}

	public static Object findExistingWidget(String path) throws InvocationTargetException {
		return findWidget("/STV/" + path);
	}

	public static Object findImportedWidget(String path) throws InvocationTargetException {
		return findWidget("/Import/" + path);
	}
}
