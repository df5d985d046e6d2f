/*
 * A plain stand-in for the media-center host, which supplies the real sage.SageTV at run time and
 * is not rebuilt here. It keeps the host's widgets and properties in memory and answers the API
 * calls that df.sageutils makes, plus CreateWidget, SetProperty and SetWidgetProperty so that a
 * caller can set up the host's content. The UI context argument is ignored.
 */
package sage;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SageTV {
	private static class Widget {
		String	type;
		String	name		= "";
		Map		properties	= new HashMap();
		List	children	= new ArrayList();
		List	parents		= new ArrayList();
	}

	private static List	widgets		= new ArrayList();
	private static Map	properties	= new HashMap();

	public static Object apiUI(String uiContext, String apiName, Object[] args) throws InvocationTargetException {
		if (apiName.equals("DebugLog")) {
			System.out.println(args[0]);
			return null;
		}
		else if (apiName.equals("GetProperty")) {
			Object value = properties.get(args[0]);
			return (value == null) ? args[1] : value;
		}
		else if (apiName.equals("SetProperty")) {
			properties.put(args[0], args[1]);
			return null;
		}
		else if (apiName.equals("GetUIContextNames")) {
			// Always one fixed name here, while the real host lists the names of whichever UI
			// contexts it has running.
			return new String[] { "SAGETV_PROCESS_LOCAL_UI" };
		}
		else if (apiName.equals("GetAllWidgets")) {
			return widgets.toArray();
		}
		else if (apiName.equals("FilterByMethod")) {
			Object[] data = (Object[]) args[0];
			List result = new ArrayList();
			for (int i = 0; i < data.length; i++) {
				Object value = apiUI(uiContext, (String) args[1], new Object[] { data[i] });
				boolean matched = (args[2] == null) ? (value == null) : args[2].equals(value);
				if (matched == ((Boolean) args[3]).booleanValue()) {
					result.add(data[i]);
				}
			}
			return result.toArray();
		}
		else if (apiName.equals("CreateWidget")) {
			Widget widget = new Widget();
			widget.type = (String) args[0];
			widgets.add(widget);
			return widget;
		}
		Widget widget = (args != null && args[0] instanceof Widget) ? (Widget) args[0] : null;
		if (apiName.equals("GetWidgetType")) {
			return widget.type;
		}
		else if (apiName.equals("GetWidgetName")) {
			return widget.name;
		}
		else if (apiName.equals("SetWidgetName")) {
			widget.name = (String) args[1];
			return null;
		}
		else if (apiName.equals("GetWidgetProperty")) {
			Object value = widget.properties.get(args[1]);
			return (value == null) ? "" : value;
		}
		else if (apiName.equals("SetWidgetProperty")) {
			widget.properties.put(args[1], args[2]);
			return null;
		}
		else if (apiName.equals("GetWidgetChildren")) {
			return widget.children.toArray();
		}
		else if (apiName.equals("GetWidgetParents")) {
			return widget.parents.toArray();
		}
		else if (apiName.equals("AddWidgetChild")) {
			widget.children.add(args[1]);
			((Widget) args[1]).parents.add(widget);
			return null;
		}
		else if (apiName.equals("InsertWidgetChild")) {
			widget.children.add(((Integer) args[2]).intValue(), args[1]);
			((Widget) args[1]).parents.add(widget);
			return null;
		}
		else if (apiName.equals("RemoveWidgetChild")) {
			widget.children.remove(args[1]);
			((Widget) args[1]).parents.remove(widget);
			return null;
		}
		else if (apiName.equals("RemoveWidget")) {
			widgets.remove(widget);
			while (!widget.children.isEmpty()) {
				apiUI(uiContext, "RemoveWidgetChild", new Object[] { widget, widget.children.get(0) });
			}
			while (!widget.parents.isEmpty()) {
				apiUI(uiContext, "RemoveWidgetChild", new Object[] { widget.parents.get(0), widget });
			}
			return null;
		}
		throw new InvocationTargetException(new UnsupportedOperationException("no such API: " + apiName));
	}
}
