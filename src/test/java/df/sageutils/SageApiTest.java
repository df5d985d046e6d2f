/*
 * Sets properties in the host and reads them back through SageApi by API name with each typed
 * result, then calls apiUI with the local UI context.
 */
package df.sageutils;

import static df.sageutils.HostWidgets.setProperty;
import static org.junit.Assert.*;

import org.junit.Test;

public class SageApiTest {
	@Test
	public void callsHostByNameWithEachResultType() throws Exception {
		setProperty("api/string", "text");
		setProperty("api/bool", Boolean.TRUE);
		setProperty("api/int", new Integer(7));
		// The null second argument is the default GetProperty returns for an unset key.
		assertEquals("text", SageApi.api("GetProperty", new Object[] { "api/string", null }));
		assertEquals("text", SageApi.stringApi("GetProperty", new Object[] { "api/string", null }));
		assertTrue(SageApi.boolApi("GetProperty", new Object[] { "api/bool", null }));
		assertEquals(7, SageApi.intApi("GetProperty", new Object[] { "api/int", null }));
		String[] contexts = (String[]) SageApi.apiUI(SageApi.LOCAL_UI_CONTEXT, "GetUIContextNames");
		assertEquals(SageApi.LOCAL_UI_CONTEXT, contexts[0]);
	}
}
