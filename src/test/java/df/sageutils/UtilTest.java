/*
 * Tests Util's level filter on debug output and its property readers, using properties set in the
 * host and DebugLog lines captured from System.out.
 */
package df.sageutils;

import static df.sageutils.HostWidgets.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class UtilTest {
	@Test
	public void debugLogFiltersByLevel() {
		startLog();
		Util.debugLog("always");
		Util.debugLog("hidden at 0", 1);
		Util.setDebugLevel(1);
		Util.debugLog("shown at 1", 1);
		Util.debugLog("hidden at 1", 2);
		Util.setDebugLevel(0);
		String log = stopLog();
		assertTrue(log.contains("always"));
		assertTrue(log.contains("shown at 1"));
		assertFalse(log.contains("hidden"));
	}

	@Test
	public void readsPropertiesWithDefaults() throws Exception {
		setProperty("util/string", "value");
		setProperty("util/bool", "TRUE");
		// The value yes gives FALSE rather than the default, so only unset keys fall back.
		setProperty("util/notbool", "yes");
		setProperty("util/int", "42");
		assertEquals("value", Util.getStringProperty("util/string", "default"));
		assertEquals("default", Util.getStringProperty("util/unset", "default"));
		assertNull(Util.getStringProperty("util/unset"));
		assertEquals(Boolean.TRUE, Util.getBoolProperty("util/bool", Boolean.FALSE));
		assertEquals(Boolean.FALSE, Util.getBoolProperty("util/notbool", Boolean.TRUE));
		assertEquals(Boolean.TRUE, Util.getBoolProperty("util/unset", Boolean.TRUE));
		// One-argument readers default to FALSE for booleans and to null otherwise.
		assertEquals(Boolean.FALSE, Util.getBoolProperty("util/unset"));
		assertEquals(new Integer(42), Util.getIntProperty("util/int", new Integer(1)));
		assertEquals(new Integer(1), Util.getIntProperty("util/unset", new Integer(1)));
		assertNull(Util.getIntProperty("util/unset"));
	}
}
