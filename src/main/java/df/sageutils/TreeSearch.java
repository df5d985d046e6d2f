package df.sageutils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * <code>TreeSearch</code> performs a search on SageTV's widget tree
 * structure for the purpose of retrieving desirable widgets to be 
 * used in other scripting operations.
 */

public class TreeSearch 
{
	/**
	 * Every search starts from this widget. The root is only returned when a "<" token expands its
	 * subtree.
	 */
	private Object rootWidget;

	/**
	 * A pending alternative in the search: resume matching at token index from rootNode.
	 */
	private static class SearchBranch 
	{
		int index;
		Object rootNode;

		SearchBranch(int index, Object rootNode)
		{
			this.index = index;
			this.rootNode = rootNode;
		}
	}


	public TreeSearch(Object rootWidget)
	{
		this.rootWidget = rootWidget;
	}

	/** Return a single widget at the path specified
	 * @param path is the widget path to the desired widget
	 * @return the first widget found at that location
	 */
	public Object getWidget(String path) throws InvocationTargetException
	{
		Object[] widgets = getWidgets(path, true);

		// Null when nothing matches the path.
		if (widgets.length > 0) {
			return widgets[0];
		} else {
			return null;
		}
	} // getWidget()

	/** Return a list of widgets at the path specified
	 * @param path is the widget path to the desired widget(s)
	 * @return a list of widgets found at that location
	 */
	public Object[] getWidgets(String path) throws InvocationTargetException
	{
		return getWidgets(path, false);
	} // getWidgets()

	/** Return either a single widget or a list of widgets at the path specified
	 * @param path is the widget path to the desired widget(s)
	 * @param singleResult is the flag indicating that only a single widget is needed (first in items[])
	 * @return a single widget or a list of widgets found at the location specified by path
	 */
	private Object[] getWidgets(String path, boolean singleResult)
		throws InvocationTargetException
	{
		String[] tokens = tokenize(path);


		if (Util.getDebugLevel() >= 1) {
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < tokens.length;  i++) {
				buf.append(tokens[i]);
				if (i < (tokens.length - 1)) buf.append(",");
			}
			Util.debugLog("path = " + path);
			Util.debugLog("tokens = " + buf.toString());
		}


		List matchingList;

		Object[] items;

		Stack branchStack = new Stack();
		SearchBranch branch;

		List resultList = new ArrayList();

		// Depth-first search: each popped branch follows its first match down the remaining
		// tokens, and the other matches wait on the stack.
		branchStack.push(new SearchBranch(0, rootWidget));
		while (!branchStack.isEmpty()) 
		{
			branch = (SearchBranch) branchStack.pop();

			Object node = branch.rootNode;
			matchingList = null;

			// Branches are only pushed with an index below the last token, so this loop always
			// runs at least once and matchingList is set when it ends.
			for (int i = branch.index; i < tokens.length; i++) 
			{
				matchingList = getMatchingChildNodes(node, tokens[i]);
				int listSize = matchingList.size();
				// A dead end leaves matchingList empty, so this branch adds nothing to the
				// results.
				if (listSize == 0) break;

				// On the last token every match is a result, so no branch is needed. Earlier
				// tokens push each match except the first, which this loop follows.
				if ((listSize > 1) && (i < (tokens.length - 1))) {
					// Pushed in reverse so that match 1 is popped first, keeping results in child
					// order.
					for (int j = (listSize - 1); j > 0; j--) {
						branchStack.push(new SearchBranch(i + 1, matchingList.get(j)));
					}
				}
				// Set node to first one that matched in preparation for next loop iteration
				node = matchingList.get(0);
			}

			// With singleResult the whole search stops at the first branch that yields any match.
			if (singleResult && (matchingList.size() > 0)) {
				resultList.add(matchingList.get(0));
				break;
			}
			else {
				int count = matchingList.size();
				for (int i = 0; i < count; i++) {
					resultList.add(matchingList.get(i));
				}
			}	
		}

		items = new Object[resultList.size()];
		items = resultList.toArray(items);

		return items;
	}

	/** 
	 * Get the list of children that matches a particular token. 
	 * If the token is "*", all children are expanded.
	 * If the token is "<", the whole subtree is returned.
	 * If the token is an actual name or ends with a star, returned
	 * children are filtered based on that condition.  
	 * @param root is the node whose children that need to be expanded
	 * @param token is the search phrase for returning a matching node
	 * @return a list of children matching the criteria provided
	 */
	private List getMatchingChildNodes(Object root, String token)
		throws InvocationTargetException
	{

		Object[] children;

		List result = new ArrayList();

		// "*" is handled before the trailing-star check, so it never becomes an empty prefix.
		Util.debugLog("root = " + Import.getWidgetName(root) + " token = " + token, 1);
		if (token.equals("*")) {
			children = (Object[]) SageApi.api("GetWidgetChildren", root);
			Util.debugLog(" children = " + children.length, 1);
			for (int i = 0; i < children.length; i++) {
				result.add(children[i]);
			}

			return result;
		}

		if (token.equals("<")) {
			result = getSubtree(root);
			return result;
		}

		children = (Object[]) SageApi.api("GetWidgetChildren", root);
		Util.debugLog(" children = " + children.length, 1);

		String widgetName;
		boolean match;
		boolean matchByStartWith = false;
		boolean matchUntitled = false;

		// For a prefix token such as "Untitled*", the Untitled rule below does not apply, so
		// widgets with an empty name are not matched.
		if (token.endsWith("*")) {
			token = token.substring(0, token.length() - 1);
			matchByStartWith = true;
		}
		if (token.equals("Untitled")) {
			matchUntitled = true;
		}

		for (int i = 0; i < children.length; i++) {
			Object node = children[i];
			widgetName = Import.getWidgetName(node);
			Util.debugLog("child widget name = " + widgetName, 1);

			match = false;
			if (matchByStartWith) {
				match = widgetName.startsWith(token);
			} else {
				match = widgetName.equals(token);
				// "Untitled" also matches widgets with an empty name
				if (matchUntitled && (!match)) {
					match = widgetName.length() == 0;
				}
			}

			if (match) {
				result.add(node);
				Util.debugLog("child matched", 1);
			}
		}

		return result;
	} // getMatchingChildNodes()

	/** 
	 * Looks up the subtree for a given node and 
	 * returns a list that contains all the nodes in the subtree.
	 * @param node is the root node of the subtree
	 * @return a list of widgets contained in the subtree
	 */
	private List getSubtree(Object node) 
		throws InvocationTargetException
	{
		// The result includes node itself. For example, "/Menu" becomes tokens "<","Menu",
		// matching a Menu child of the root or of any descendant.
		List visitedNodes = new ArrayList();
		List currentNodes = new ArrayList();

		currentNodes.add(node);
		while (currentNodes.size() > 0) {
			Object curNode = currentNodes.remove(currentNodes.size() - 1);
			visitedNodes.add(curNode);
			Util.debugLog("current node = " + curNode + " added to visitedNodes", 1);

			Object[] children = Import.getChildren(curNode);
			Util.debugLog("children length = " + children.length, 1);
			if (children.length > 0) {
				for (int i = 0; i < children.length; i++) {
					Object curChild = children[i];
					// A child already visited or pending is skipped, so a cycle in the widget graph
					// cannot loop forever and a widget with two parents is listed once.
					if (visitedNodes.contains(curChild) || currentNodes.contains(curChild)) {
						Util.debugLog("loop from widget " + Import.getWidgetName(curChild) + 
								  " to widget " + Import.getWidgetName(curNode) + " ignored", 1);
					}
					else {
						currentNodes.add(curChild);
						Util.debugLog("child widget " + Import.getWidgetName(curChild) + 
								  " added to nodes", 1);
					}
				}
			}
		}

		return visitedNodes;
	}

	/** 
	 * Parses the path string and expands leading and double slashes to include
	 * the subtree wildcard "<".
	 * Then the normalized path is tokenized for parsing. 
	 * @param path is the search string
	 * @return a string[] that contains the tokenized search path
	 */
	private String[] tokenize(String path)
	{
		String[] tokens = null;
		// Placeholder for escaped delimiters. Any "#!#" already in a path is turned into "/"
		// within its token.
		String ESCAPED_TOKEN = "#!#";

		// A leading slash searches the whole subtree: "/a/b" becomes "</a/b".
		if (path.startsWith("/")) {
			path = path.replaceFirst("/", "</");
		}

		// A double slash inserts a subtree step: "a//b" becomes "a/</b", giving tokens a,<,b.
		if (path.indexOf("//") != -1) {
			path = path.replaceAll("//", "/</");
		}

		if (path.indexOf(Import.ESCAPED_DELIMITER) != -1) {
			// replaceAll treats Import.ESCAPED_DELIMITER as a regular expression.
			path = path.replaceAll(Import.ESCAPED_DELIMITER, ESCAPED_TOKEN);

			Util.debugLog("tmp path = " + path, 1);

			// Splitting before restoring the placeholder keeps escaped slashes inside a single
			// token. Trailing empty tokens are dropped by split.
			tokens = path.split("/");

			for (int i = 0; i < tokens.length; i++) {
				tokens[i] = tokens[i].replaceAll(ESCAPED_TOKEN, "/");
				Util.debugLog("tokens[i] = " + tokens[i], 1);
			}

			return tokens;
		}

		tokens = path.split("/");
		return tokens;

	} // tokenize()


}
