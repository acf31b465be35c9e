/*
 * Invokes a public method by name through reflection. It returns the method's result, or null when
 * the target has no such method or the call fails.
 */
package com.ralritor.java.utils;

import java.lang.reflect.Method;

// ** Delegates *****************************************************************

public class Delegates
{
	public static Object tryToPerform( Object target, String actionString
		, Object[] args ) 
	{
		Object result = null;
		
		// Parameter types are the runtime classes of the arguments, so a method declared with an
		// Object or interface parameter is not found for a String argument. Every element of args
		// must be non-null.
		Class[] argumentClasses = getArgumentTypesFromObjects( args );
	
		result = tryToPerform( target, actionString, args, argumentClasses );
		
		return result;
	}

	public static Object tryToPerform( Object target, String actionString
		, Object[] args, Class[] argumentTypeClasses ) 
	{
		Object result = null;
		
		try {
			Method theObjectsMethod = target.getClass().getMethod( actionString, argumentTypeClasses );
			
			result = theObjectsMethod.invoke( target, args );
		}
		catch (NoSuchMethodException e) {
			// target does not implement the action; nothing to perform
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return result;
	}

	public static Class[] getArgumentTypesFromObjects( Object[] args )
	{
		Class[] result = new Class[args.length];

		for ( int n = 0; n < args.length; n += 1 )
		{
			result[n] = args[n].getClass();
		}
		return result;
	}
}
