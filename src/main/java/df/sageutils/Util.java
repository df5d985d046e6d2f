/*
 * Keeps a process-wide debug level and wraps SageTV's DebugLog and GetProperty calls through
 * SageApi. Each wrapper catches InvocationTargetException, so a failed call is silent or yields
 * null. TreeSearch checks the level before building costly log text.
 */
package df.sageutils;

import java.lang.reflect.InvocationTargetException;

/**
 * <code>Util</code> provides a few utility methods.
 */

public class Util
{
	private static int debugLevel = 0;

	public static void setDebugLevel(int i)
	{
		debugLevel = i;
	}

	public static int getDebugLevel()
	{
		return debugLevel;
	}

	/**
	 * Logs whatever the debug level is; a failed DebugLog call is ignored.
	 */
	public static void debugLog(String s) 
	{
		try {
			SageApi.api("DebugLog", s);
		}
		catch (InvocationTargetException e) { }
	}

	/**
	 * Logs only when the stored level is at least l, e.g. level 1 logs calls with l of 0 or 1 but
	 * not 2.
	 */
	public static void debugLog(String s, int l) 
	{
		if (debugLevel >= l)
			debugLog(s);
	}

	/**
	 * Returns null when GetProperty throws.
	 */
	public static String getStringProperty(String s, String d)
	{
		try {
			Object args[] = { s, d };
			return SageApi.stringApi("GetProperty", args);
		}
		catch (InvocationTargetException ie) {
		}

		return null;
	}

	public static String getStringProperty(String s)
	{
		return getStringProperty(s, null);
	}

	public static Boolean getBoolProperty(String s, Boolean b)
	{
		try {
			String def = (b == null) ? null : (b.booleanValue() ? "true" : "false");
			Object args[] = { s, def };
			String val = SageApi.stringApi("GetProperty", args);
			// Any value other than "true" in any case, null included, gives false, so null comes
			// back only when the call throws.
			return new Boolean("true".equalsIgnoreCase(val));
		}
		catch(InvocationTargetException ie) {
		}

		return null;
	}

	public static Boolean getBoolProperty(String s)
	{
		return getBoolProperty(s, null);
	}

	public static Integer getIntProperty(String s, Integer i)
	{
		try {
			String def = (i == null) ? null : i.toString();
			Object args[] = { s, def };
			String val = SageApi.stringApi("GetProperty", args);
			// A null value gives null rather than reaching the Integer constructor.
			if (val == null) return null;
			return new Integer(val);
		}
		catch (InvocationTargetException ie) {
		}

		return null;
	}

	public static Integer getIntProperty(String s)
	{
		return getIntProperty(s, null);
	}

}
