package df.sageutils;

import java.lang.reflect.InvocationTargetException;

import sage.SageTV;

/**
 * <code>SageApi</code> provides easy access to SageTV's global API.  
 * This class is used by several other classes in this package.
 *
 * Methods in this class pass the stored UIContext (the local UI by default).
 * SageTV.apiUI can be called directly whenever a different UIContext is required.
 */

public class SageApi 
{
	/** string used by SageTV as the local UIContext object ID */
	public static final String LOCAL_UI_CONTEXT = "SAGETV_PROCESS_LOCAL_UI";

	/** Stores UIContext object ID */
	private static String uiContext = LOCAL_UI_CONTEXT;

	/**
	 * Sets the UIContext object ID
	 * @param id the string object ID used as the UIContext
	 */
	public static void setUIContext(String id)
	{
		// The ID sits in one static field, so this affects every later call made through this
		// class by any caller, except the apiUI overloads that take their own id.
		uiContext = id;
	}

	/**
	 * Make a SageTV API call without arguments.
	 * Automatically passes null as the argument list
	 * @param apiString name of the API to be called
	 * @return the result of the SageTV API call as an Object
	 * @exception sage.SageTV.apiUI throws InvocationTargetException
	 */
	public static Object api(String apiString) throws InvocationTargetException
	{
		// A null argument list is passed when the API takes no arguments.
		return SageTV.apiUI(uiContext, apiString, null);
	}

	/**
	 * Version of the above method which allows a single object ID to be passed in.
	 * @param apiString name of the API to be called
	 * @param object a single Object that is passed as the first argument in an object[] for SageTV.api
	 * @return the result of the SageTV API call as an Object
	 * @exception sage.SageTV.apiUI throws InvocationTargetException
	 */
	public static Object api(String apiString, Object object) throws InvocationTargetException
	{
		// Even a null object is wrapped, giving a one-element array holding null rather than a
		// null list. An Object[] argument resolves to the array overload instead, so an array
		// meant as a single argument must be wrapped first.
		return SageTV.apiUI(uiContext, apiString, new Object[]{object});
	}

	/**
	 * Version of the above method which allows multiple arguments to be passed in.
	 * @param apiString name of the API to be called
	 * @param args objects passed in as the argument list object[] for SageTV.api
	 * @return the result of the SageTV API call as an Object
	 * @exception sage.SageTV.apiUI throws InvocationTargetException
	 */
	public static Object api(String apiString, Object[] args) throws InvocationTargetException
	{
		return SageTV.apiUI(uiContext, apiString, args);
	}

	/**
	 * Returns a String from a SageTV API call that returns String
	 * @param apiString name of the API to be called
	 * @return the result of the SageTV API call as a String
	 * @exception sage.SageTV.apiUI throws InvocationTargetException
	 */
	public static String stringApi(String apiString) throws InvocationTargetException
	{
		// A null literal resolves to the more specific Object[] overload, so this passes a null
		// argument list, as api(String) does.
		return stringApi(apiString, null);
	}

	/**
	 * Version of the above method which allows a single object ID to be passed in.
	 * @param apiString name of the API to be called
	 * @param object a single Object that is passed as the first argument in an object[] for SageTV.api
	 * @return the result of the SageTV API call as a String
	 * @exception sage.SageTV.apiUI throws InvocationTargetException
	 */
	public static String stringApi(String apiString, Object object) throws InvocationTargetException
	{
		// The explicit array resolves to the Object[] overload below.
		return stringApi(apiString, new Object[]{object});
	}

	/**
	 * Version of the above method which allows multiple arguments to be passed in.
	 * @param apiString name of the API to be called
	 * @param args objects passed in as the argument list object[] for SageTV.api
	 * @return the result of the SageTV API call as a String
	 * @exception sage.SageTV.apiUI throws InvocationTargetException
	 */
	public static String stringApi(String apiString, Object[] args) throws InvocationTargetException
	{
		// A null result is returned as null. A result of any other type throws ClassCastException.
		return (String)SageTV.apiUI(uiContext, apiString, args);
	}

	/**
	 * Returns a boolean from a SageTV API call that return boolean
	 * @param apiString name of the API to be called
	 * @return the result of the SageTV API call as a boolean
	 * @exception sage.SageTV.apiUI throws InvocationTargetException
	 */
	public static boolean boolApi(String apiString) throws InvocationTargetException
	{
		// Resolves to the Object[] overload with a null list, as in stringApi(String).
		return boolApi(apiString, null);
	}

	/**
	 * Version of the above method which allows a single object ID to be passed in.
	 * @param apiString name of the API to be called
	 * @param object a single Object that is passed as the first argument in an object[] for SageTV.api
	 * @return the result of the SageTV API call as a boolean
	 * @exception sage.SageTV.apiUI throws InvocationTargetException
	 */
	public static boolean boolApi(String apiString, Object object) throws InvocationTargetException
	{
		return boolApi(apiString, new Object[]{object});
	}

	/**
	 * Version of the above method which allows multiple arguments to be passed in.
	 * @param apiString name of the API to be called
	 * @param args objects passed in as the argument list object[] for SageTV.api
	 * @return the result of the SageTV API call as a boolean
	 * @exception sage.SageTV.apiUI throws InvocationTargetException
	 */
	public static boolean boolApi(String apiString, Object[] args) throws InvocationTargetException
	{
		// A null result throws NullPointerException when unboxed. A non-Boolean result throws
		// ClassCastException.
		return (((Boolean)SageTV.apiUI(uiContext, apiString, args)).booleanValue());
	}

	/**
	 * Returns an int from a SageTV API call that return int
	 * @param apiString name of the API to be called
	 * @return the result of the SageTV API call as an int
	 * @exception sage.SageTV.apiUI throws InvocationTargetException
	 */
	public static int intApi(String apiString) throws InvocationTargetException
	{
		// Resolves to the Object[] overload with a null list, as in stringApi(String).
		return intApi(apiString, null);
	}

	/**
	 * Version of the above method which allows a single object ID to be passed in.
	 * @param apiString name of the API to be called
	 * @param object a single Object that is passed as the first argument in an object[] for SageTV.api
	 * @return the result of the SageTV API call as an int
	 * @exception sage.SageTV.apiUI throws InvocationTargetException
	 */
	public static int intApi(String apiString, Object object) throws InvocationTargetException
	{
		return intApi(apiString, new Object[]{object});
	}

	/**
	 * Version of the above method which allows multiple arguments to be passed in.
	 * @param apiString name of the API to be called
	 * @param args objects passed in as the argument list object[] for SageTV.api
	 * @return the result of the SageTV API call as an int
	 * @exception sage.SageTV.apiUI throws InvocationTargetException
	 */
	public static int intApi(String apiString, Object[] args) throws InvocationTargetException
	{
		// A null result throws NullPointerException when unboxed. A non-Integer result throws
		// ClassCastException.
		return (((Integer)SageTV.apiUI(uiContext, apiString, args)).intValue());
	}


	/** The following methods are provided to allow direct calls to sage.SageTV.apiUI 
	 * @exception sage.SageTV.apiUI throws InvocationTargetException
	 */
	public static Object apiUI(String apiString) throws InvocationTargetException
	{
		return SageTV.apiUI(uiContext, apiString, null);
	}

	/**
	 * A call with two String arguments resolves to apiUI(String id, String apiString) below,
	 * because it is more specific. The first string is then taken as the UIContext ID. Cast the
	 * argument to Object to reach this overload.
	 */
	public static Object apiUI(String apiString, Object object) throws InvocationTargetException
	{
		return SageTV.apiUI(uiContext, apiString, new Object[]{object});
	}

	public static Object apiUI(String apiString, Object[] args) throws InvocationTargetException
	{
		return SageTV.apiUI(uiContext, apiString, args);
	}

	/**
	 * The overloads taking an id ignore the stored UIContext and use id for this call only.
	 */
	public static Object apiUI(String id, String apiString) throws InvocationTargetException
	{
		return SageTV.apiUI(id, apiString, null);
	}

	public static Object apiUI(String id, String apiString, Object object) throws InvocationTargetException
	{
		return SageTV.apiUI(id, apiString, new Object[]{object});
	}

	public static Object apiUI(String id, String apiString, Object[] args) throws InvocationTargetException
	{
		return SageTV.apiUI(id, apiString, args);
	}
}
