package com.soldanor.client.android.jsbridge.offers;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Static helpers that turn the ToJsVariable-annotated getters of an object into JavaScript
 * assignments or JSON, using reflection. The private constructor prevents instances.
 */
public class JsHelper
{
	private JsHelper()
	{
	}

	/**
	 * Given an object with methods annotated with ToJsVariable and a JavaScript variable name, generates
	 * assignments for each method. For example, for an object o with an annotated method named m(), call
	 * generateAssignments("var", o) creates a return value of:
	 *
	 *         var.m = "o.m()";
	 */
	
	public static String generateAssignments(String objectName, Object obj)
	{
		Class<?> objClass = obj.getClass();
		// Only methods declared by the object's own class are scanned; annotated methods inherited
		// from a superclass are ignored. The reflection order is unspecified, so the order of the
		// assignments may vary.
		Method[] methods = objClass.getDeclaredMethods();
		StringBuilder result = new StringBuilder();
		for (Method method: methods)
		{
			Annotation [] annotations = method.getDeclaredAnnotations();
			for (Annotation annotation : annotations)
			{
				if (annotation instanceof ToJsVariable)
				{
					Object invokeResult;
					try
					{
						// Called with no arguments. An annotated method that takes parameters, or
						// a checked exception thrown by a getter, ends up rethrown as an unchecked
						// RuntimeException.
						invokeResult = method.invoke(obj);
					}
					catch (Exception ex)
					{
						throw new RuntimeException("Something is very wrong with reflection: " + ex.toString());
					}
					// Null results produce no assignment at all, so the JavaScript property keeps
					// its previous value or stays undefined.
					if (invokeResult != null)
					{
						result.append(objectName);
						result.append('.');
						result.append(method.getName());
						result.append(" = \"");
						// Escaping keeps quotes and backslashes in the value from closing the
						// double-quoted literal.
						result.append(StringEscapeUtils.escapeJavaScript(invokeResult.toString()));
						result.append("\"; ");
					}
				}
			}
		}
		return result.toString();
	}

	/**
	 * Given an array of objects with methods annotated with ToJsVariable and a JavaScript array/variable name,
	 * generates lists of assignments for each method of each element in the array. For example, for an array
	 * of objects o with an annotated method named m(), call
	 * generateAssignments("var", o, 1, 3) generates code like:
	 *        var[1].m = "o[1].m()";
	 *        var[2].m = "o[2].m()";
	 *        var[3].m = "o[3].m()";
	 */
	public static <T> String generateAssignments(String arrayName, T[] objs, int firstIndex, int numElements)
	{
		StringBuilder result = new StringBuilder();
		// The method list comes from the first element's class, so an empty array fails here. An
		// element of another class makes invoke fail and is rethrown.
		Class<?> objClass = objs[0].getClass();
		Method[] methods = objClass.getDeclaredMethods();
		for (Method method: methods)
		{
			Annotation [] annotations = method.getDeclaredAnnotations();
			for (Annotation annotation : annotations)
			{
				if (annotation instanceof ToJsVariable)
				{
					// The range is clipped at the array end. For example, firstIndex 2,
					// numElements 5 and length 4 visit only 2 and 3. Output is grouped by method,
					// then by element.
					for (int i = firstIndex; i < firstIndex + numElements && i < objs.length; i++)
					{
						Object invokeResult;
						try
						{
							invokeResult = method.invoke(objs[i]);
						}
						catch (Exception ex)
						{
							throw new RuntimeException("Something is very wrong with reflection: " + ex.toString());
						}
						if (invokeResult != null)
						{
							result.append(arrayName+"["+i+"]");
							result.append('.');
							result.append(method.getName());
							result.append(" = \"");
							result.append(StringEscapeUtils.escapeJavaScript(invokeResult.toString()));
							result.append("\"; ");
						}
					}
				}
			}
		}
		return result.toString();
	}

	/**
	 * Given an object, returns a JSON object that contains its ToJsVariable-annotated getters as fields
	 */
	public static JSONObject generateJson(Object obj)
	{
		Class<?> objClass = obj.getClass();
		Method[] methods = objClass.getDeclaredMethods();
		HashMap<String, String> map = new HashMap<String, String>();
		for (Method method : methods)
		{
			Annotation[] annotations = method.getDeclaredAnnotations();
			for (Annotation annotation : annotations)
			{
				if (annotation instanceof ToJsVariable)
				{
					Object invokeResult;
					try
					{
						invokeResult = method.invoke(obj);
					}
					catch (Exception ex)
					{
						throw new RuntimeException("Something is very wrong with reflection: " + ex.toString());
					}
					if (invokeResult != null)
					{
						// Values are stored as they are; JSONObject escapes them when serialized.
						map.put(method.getName(), invokeResult.toString());
					}
				}
			}
		}
		return new JSONObject(map);
	}
	
	/**
	 * Null elements are written as JSON null. A null array throws.
	 */
	public static String toJson(String[] stringArray)
	{
		JSONStringer jsonStringer = new JSONStringer();
		String json = null;
		try
		{
			jsonStringer.array();
			for(int i = 0; i < stringArray.length; i++)
			{
				jsonStringer.value(stringArray[i]);
			}
			jsonStringer.endArray();
		} 
		catch (JSONException e)
		{
			// Returns null if JSONStringer reports an error.
			return json;
		}
		json = jsonStringer.toString();
		return json;
	}
}
