/*
 * Publish/subscribe hub that indexes each subscription twice: once by publication name and once by
 * publisher object. publish collects the matching subscribers from both indexes, merges them
 * without duplicates and invokes each one's Method reflectively with the name, the publisher and
 * an argument map. A subscriber registered with only a name hears that name from any publisher,
 * one with only a publisher hears everything from that publisher, and one with both needs both to
 * match. Callbacks must take (String, Object, Map), the shape that getMethodForObject looks up.
 */
package com.ralritor.publications;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

//
// Simple publish/subscribe hub: subscribers register by publication name
// and/or publisher, and are called back through reflection.
//

public class PublicationCenter {

	/**
	 * Created on the first call to sharedInstance; the class can still be constructed directly as
	 * well.
	 */
	protected static PublicationCenter mSharedInstance;
	/**
	 * Maps a publication name to a Vector of Subscriber objects.
	 */
	protected HashMap byName = new HashMap ();
	/**
	 * Maps a publisher object to a Vector of Subscriber objects, with HashMap keying on the
	 * publisher's equals and hashCode.
	 */
	protected HashMap byPublisher = new HashMap ();

	public static PublicationCenter sharedInstance () {

		if (null == mSharedInstance) {

			mSharedInstance = new PublicationCenter ();
		}

		return mSharedInstance;
	}

	public void addSubscriber (Map ioMap, Object inKey, Object inSubscriber) {

		Vector theSubscribers = (Vector) ioMap.get (inKey);
		if (theSubscribers == null) {

			theSubscribers = new Vector ();
		}
		// Subscriber does not override equals, so this compares identity, and two subscribe calls
		// with the same arguments still store two entries.
		if (false == theSubscribers.contains (inSubscriber)) {

			theSubscribers.add (inSubscriber);
		}

		// Put back unconditionally so that a newly created Vector is stored in the map.
		ioMap.put (inKey,theSubscribers);
	}

	public Method getMethodForObject (Object inOwnerObject, String inMethodName) {

		Method theMethod = null;
		try {

			// Only a public method, possibly inherited, whose parameters are exactly (String,
			// Object, Map) is found; otherwise a trace is printed and null is returned.
			theMethod = inOwnerObject.getClass ().getMethod (inMethodName,new Class [] { String.class,Object.class,Map.class });
		}
		catch (Exception e) {

			System.out.println (new StringBuffer ().append ("inOwnerObject = ").append (inOwnerObject).append ("inMethodName = ").append (inMethodName).toString ());
			e.printStackTrace ();
		}

		return theMethod;
	}

	public Vector getSubscribers (String inName, Object inPublisher) {

		// A subscriber with both a name and a publisher sits in both maps. For example,
		// subscribing with "saved" and P and then publishing "saved" from P finds it twice, and
		// mergeVectors keeps one copy so it is called once.
		return mergeVectors (getSubcribers (byName,inName,inName,inPublisher),getSubcribers (byPublisher,inPublisher,inName,inPublisher));
	}

	public Vector getSubcribers (Map ioMap, Object inKey, String inName, Object inPublisher) {

		Vector theResult = new Vector ();
		Vector theNameSubscribers = (Vector) ioMap.get (inKey);
		if (null != theNameSubscribers) {

			for (Iterator i = theNameSubscribers.iterator();i.hasNext();) {

				Subscriber theSubscriber = (Subscriber) i.next ();
				// Skips a subscriber whose name is set and differs, or whose publisher is set and
				// is not the same object. A null field matches anything. The publisher test here
				// uses identity, not equals.
				if (((null != theSubscriber.mName) && (false == theSubscriber.mName.equals (inName))) || ((null != theSubscriber.mPublisher) && (inPublisher != theSubscriber.mPublisher))) {

					continue;
				}

				theResult.add (theSubscriber);
			}
		}

		return theResult;
	}

	public Vector mergeVectors (Vector inLHS, Vector inRHS) {

		// Keeps the order of inLHS, then appends each item of inRHS that is not already present by
		// equals.
		Vector theResult = new Vector (inLHS);
		for (Iterator i = inRHS.iterator();i.hasNext();) {

			Object theObject = i.next ();
			if (false == theResult.contains (theObject)) {

				theResult.add (theObject);
			}
		}

		return theResult;
	}

	public void publish (String inName, Object inPublisher, Map inArgs) {

		// Subscribers are called in turn, and an exception from one is printed while the rest are
		// still called.
		for (Iterator i = getSubscribers (inName,inPublisher).iterator();i.hasNext();) {

			 Subscriber theSubscriber = (Subscriber) i.next ();
			 try {

			 	// The argument array matches the (String, Object, Map) shape; a Method of any
			 	// other shape fails here and the failure is only printed.
			 	theSubscriber.mMethod.invoke (theSubscriber.mOwnerObject, new Object [] { inName,inPublisher,inArgs });
			 }
			 catch (Exception e) {
				
			 	System.out.println (new StringBuffer ().append ("theSubscriber = ").append (theSubscriber).toString ());
			 	e.printStackTrace ();
			 }
		}
	}

	public void publishKeyValue (String inName, Object inPublisher, String inKey, Object inValue) {

		// Wraps the single key and value in a new map so that callers need not build one.
		HashMap theMap = new HashMap ();
		theMap.put (inKey,inValue);
		publish (inName,inPublisher,theMap);
	}

	public void subscribe (Object inOwnerObject, Method inMethod, String inName, Object inPublisher) {

		Subscriber theSubscriber = new Subscriber (inOwnerObject,inMethod,inName,inPublisher);
		// A subscriber with neither a name nor a publisher goes into no map and is never called.
		if (null != inName) {

			addSubscriber (byName,inName,theSubscriber);
		}
		if (null != inPublisher) {

			addSubscriber (byPublisher,inPublisher,theSubscriber);
		}
	}

	public void unsubscribe (Object inOwnerObject, String inName, Object inPublisher) {

		(new Exception ("Not Written Yet!")).printStackTrace();
	}

	/**
	 * This is an inner, non-static class, so each Subscriber also holds a reference to the
	 * PublicationCenter that created it.
	 */
	public class Subscriber {
	
		/**
		 * Object the method is invoked on. mName and mPublisher act as filters, and null in either
		 * accepts any value.
		 */
		Object mOwnerObject;
		Method mMethod;
		String mName;
		Object mPublisher;
	
	
		public Subscriber (Object inOwnerObject, Method inMethod, String inName, Object inPublisher) {
	
			mOwnerObject = inOwnerObject;
			mMethod = inMethod;
			mName = inName;
			mPublisher = inPublisher;
		}
	
	
		public String toString () {
	
			return new StringBuffer ().append (super.toString ()).append ("{ mOwnerObject = ").append (mOwnerObject).append ("mMethod = ").append (mMethod).append ("mName = ").append (mName).append ("mPublisher = ").append (mPublisher).append ("}").toString ();
		}
	}

}
