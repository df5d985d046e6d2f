/*
 * Builds host widgets and properties through SageApi calls and captures console output. widget
 * names a new widget and links it under any given parent; all lists what the host still holds, for
 * checking deletions. startLog redirects System.out into a buffer and stopLog restores it and
 * returns the text, so the two go in pairs.
 */
package df.sageutils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;

/**
 * Sets up the host's content through the stand-in's own API, and reads back what the host logged.
 */
class HostWidgets {
	/**
	 * Saved at class load so stopLog can restore the console.
	 */
	private static PrintStream		out	= System.out;
	private static ByteArrayOutputStream	log;

	static Object widget(String type, String name, Object parent) throws InvocationTargetException {
		Object widget = SageApi.api("CreateWidget", type);
		SageApi.api("SetWidgetName", new Object[] { widget, name });
		if (parent != null) {
			addChild(parent, widget);
		}
		return widget;
	}

	static void addChild(Object parent, Object child) throws InvocationTargetException {
		SageApi.api("AddWidgetChild", new Object[] { parent, child });
	}

	static void setProperty(String name, Object value) throws InvocationTargetException {
		SageApi.api("SetProperty", new Object[] { name, value });
	}

	static List all() throws InvocationTargetException {
		return Arrays.asList((Object[]) SageApi.api("GetAllWidgets"));
	}

	static void startLog() {
		log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
	}

	static String stopLog() {
		System.setOut(out);
		return log.toString();
	}
}
