/*
 * The host's part of an import, run against the host stand-in: a small existing UI and a small
 * imported set are made through the host's API, then an import script's calls are made on them.
 */
import java.util.Arrays;

import df.sageutils.Import;
import df.sageutils.SageApi;

public class ImportExample {
	/**
	 * Creates a widget of the given type through the host API and names it; a non-null parent gets
	 * it attached as a child, while null leaves it a root such as a menu.
	 */
	static Object widget(String type, String name, Object parent) throws Exception {
		Object widget = SageApi.api("CreateWidget", type);
		SageApi.api("SetWidgetName", new Object[] { widget, name });
		if (parent != null) {
			SageApi.api("AddWidgetChild", new Object[] { parent, widget });
		}
		return widget;
	}

	public static void main(String[] args) throws Exception {
		// Existing tree: Main Menu holds Watch TV and Recorded Shows, Recorded Shows holds Program
		// Guide, and the hook sits under Program Guide; the imported tree is Imported Menu > Open
		// Recordings > RECORDINGS_PLACEHOLDER.
		Object mainMenu = widget("Menu", "Main Menu", null);
		Object tv = widget("Item", "Watch TV", mainMenu);
		Object recordings = widget("Item", "Recorded Shows", mainMenu);
		Object guide = widget("Item", "Program Guide", recordings);
		Object hook = widget("Hook", "pathwidget", guide);
		Object importedMenu = widget("Menu", "Imported Menu", null);
		Object item = widget("Item", "Open Recordings", importedMenu);
		Object placeholder = widget("Item", "RECORDINGS_PLACEHOLDER", item);

		// init takes the existing widgets first and the imported ones second, and must come before
		// the link and lookup calls; finished at the end releases it.
		Import.init(new Object[] { mainMenu, tv, recordings, guide, hook }, new Object[] { importedMenu, item, placeholder });
		System.out.println("defineLink: " + Import.defineLink("RECORDINGS_PLACEHOLDER", "Main Menu>Recorded Shows", ">"));
		// The placeholder was the only child of Open Recordings, so after the link child 0 is the
		// linked Recorded Shows widget.
		System.out.println("child of Open Recordings: " + Import.getWidgetName(Import.getChild(item, 0)));
		Object found = Import.findExistingWidget("Main Menu>Recorded Shows>Program Guide", ">");
		System.out.println("found by path: " + Import.getWidgetName(found));
		// Deleting the imported tree leaves the linked existing widget alone, so the next lines
		// report Recorded Shows still present with Main Menu as its parent.
		Import.deleteWidgetTree(importedMenu);
		Object[] all = (Object[]) SageApi.api("GetAllWidgets");
		System.out.println("imported menu left: " + Arrays.asList(all).contains(importedMenu));
		System.out.println("Recorded Shows left: " + Arrays.asList(all).contains(recordings) + ", in " + Import.getWidgetName(Import.getParent(recordings)));
		// getPath renames the hook named pathwidget to a path leading to its parent, which the
		// next line prints.
		System.out.println("getPath: " + Import.getPath("pathwidget"));
		System.out.println("hook renamed to: " + Import.getWidgetName(hook));
		Import.finished();
	}
}
