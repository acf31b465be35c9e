/*
 * Runs a script file against an XLIFF DOM. runScript asks BSF for the language from the file
 * extension and then takes one of three paths. Groovy scripts run through a GroovyScriptEngine
 * inside a closure with the DOM categories applied. Other known languages are evaluated by a
 * BSFManager, and if that evaluation fails the file is executed as a process. Unknown extensions
 * are only reported. Both engine paths bind one variable, globals, built by generateGlobals.
 * Building it walks every trans-unit and calls getOrCreateTranslationElement on the translatable
 * ones, so the document can be modified before the script runs.
 */
package com.ralritor.scripts;

import com.ralritor.groovy.ExtendedDOMCategory;
import com.ralritor.lfe.prefs.UtilityPrefs;
import com.ralritor.lfe.scripting.UtilsForGroovyScripts;
import com.ralritor.lfe.utils.FileUtilities;
import com.ralritor.lfe.xliff.XliffMiscellany;
import com.ralritor.lfe.xliff.tree.MutableTSetXElement;
import com.ralritor.utils.CommandLineUtils;
import com.ralritor.xml.XMLUtilities;

import groovy.lang.Binding;
import groovy.lang.Closure;
import groovy.util.GroovyScriptEngine;
import groovy.util.ResourceException;
import groovy.util.ScriptException;
import groovy.xml.dom.DOMCategory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.bsf.BSFException;
import org.apache.bsf.BSFManager;
import org.codehaus.groovy.runtime.GroovyCategorySupport;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.traversal.NodeIterator;

//
// Runs Groovy scripts directly and other languages through BSF, with the
// XLIFF document, script location and user details bound as "globals".
//

public class ScriptRunner {

	/**
	 * Language name registered with BSF, and compared against getLangFromFilename to choose the
	 * Groovy path.
	 */
	private static final String kGroovyLanguageName = "Groovy";
	private static final String kClassPath = "java.class.path";
	/**
	 * Created on the first call to sharedInstance; each construction registers the Groovy engine
	 * with BSF.
	 */
	private static ScriptRunner mSharedInstance;

	public ScriptRunner () {

		// register Groovy with BSF for .gy and .groovy files
		BSFManager.registerScriptingEngine (kGroovyLanguageName,(groovyEngineClass == null ? (groovyEngineClass = classForName ("org.codehaus.groovy.bsf.GroovyEngine")) : groovyEngineClass).getName (),new String [] { "gy", "groovy" });
	}

	/**
	 * Caches the engine class so the constructor resolves it only once. classForName turns a
	 * missing class into a NoClassDefFoundError.
	 */
	static Class groovyEngineClass;
	public static ScriptRunner sharedInstance () {

		if (null == mSharedInstance) {

			mSharedInstance = new ScriptRunner ();
		}

		return mSharedInstance;
	}

	public Object runScript (String inScriptPath, Document ioXliffXml, Map optGlobals) throws FileNotFoundException, IOException, BSFException {

		// Passes no directory, so the Groovy path derives its script roots from the script's own
		// location.
		return runScript (inScriptPath,ioXliffXml,optGlobals,null);
	}

	public Object runScript (String inScriptPath, Document ioXliffXml, Map optGlobals, String optCurrentDirectory) throws FileNotFoundException, IOException, BSFException {

		Object theResult = null;

		String theLanguage = null;
		try {

			// BSF throws for an unrecognised extension, and a known language whose engine can't be
			// loaded fails to link. The trace is printed and theLanguage stays null, which leads to
			// runUnknownScriptType.
			theLanguage = BSFManager.getLangFromFilename (inScriptPath);
		}
		catch (BSFException | LinkageError e) {

			e.printStackTrace ();
		}

		if (null == theLanguage) {

			runUnknownScriptType (inScriptPath,ioXliffXml,optGlobals );
		}
		else if (ScriptRunner.kGroovyLanguageName.equals (theLanguage)) {

			// The Groovy path returns nothing, so runScript returns null for Groovy and unknown
			// scripts and only BSF evaluation can produce a value.
			runUsingGroovy (inScriptPath,ioXliffXml,optGlobals,optCurrentDirectory);
		}
		else {

			theResult = runUsingBSF (inScriptPath,ioXliffXml,optGlobals );
		}

		return theResult;
	}

	protected void runUnknownScriptType (String inScriptPath, Document ioXliffXml, Map optGlobals) {

		(new Exception (new StringBuffer ().append ("Unknown Script Type \"").append (inScriptPath).append ("\"").toString ())).printStackTrace ();
	}

	private void runUsingGroovy (String inScriptPath, Document ioXliffXml, Map optGlobals, String inPath) throws IOException, BSFException {
	
		// Roots from which the engine loads the script and anything it references.
		String [] theScriptPaths = getDefaultScriptPaths (inScriptPath,inPath);
		GroovyScriptEngine theEngine = new GroovyScriptEngine (theScriptPaths);
		Binding theBinding = new Binding ();
		// Only globals is bound; scripts reach the DOM, script details and user details through
		// it.
		initBindings (theBinding,ioXliffXml,inScriptPath,optGlobals);

		// run the script inside a closure so the categories are in effect
		Closure theClosure = makeClosure (theEngine,inScriptPath,theBinding);
		List theCategories = new ArrayList ();
		theCategories.add (ExtendedDOMCategory.class);
		// after ExtendedDOMCategory, so its get and putAt come first for elements
		theCategories.add (DOMCategory.class);
		theCategories.add (UtilsForGroovyScripts.class);
	
		try {
	
			// The categories apply only during this call, on the calling thread.
			org.codehaus.groovy.runtime.GroovyCategorySupport.use (theCategories, theClosure);
		}
		catch (Exception e) {
	
			// RuntimeExceptions that the closure wraps around ResourceException or ScriptException
			// also end here, so Groovy failures are printed and never reach runScript's caller.
			dealWithScriptException (e);
		}
	}

	protected void dealWithScriptException (Exception e) {

		e.printStackTrace ();
	}

	private String[] getDefaultScriptPaths (String inScriptPath, String inPath) {
	
		// An explicit directory takes priority; otherwise the script path is resolved and its
		// folder is used. For example, with script scripts/fix.groovy and no directory, the folder
		// list comes from the resolved scripts folder.
		List theLocs = FileUtilities.folderListGenerator (null != inPath ? inPath : FileUtilities.getPathFromPathAndFilename (FileUtilities.resolvePartialPath (inScriptPath)));
		// The working directory is added after the script folders in the list of roots.
		theLocs.add (FileUtilities.getWorkingDirectory ());
		String[] theScriptPaths = (String[]) theLocs.toArray (new String [theLocs.size ()]);
		return theScriptPaths;
	}

	private Object runUsingBSF (String inScriptPath, Document ioXliffXml, Map optGlobals ) throws FileNotFoundException, IOException, BSFException {

		Object theResult = null;
	
		// Computed again here; runScript has already checked that this resolves to a language.
		String theLanguage = BSFManager.getLangFromFilename (inScriptPath);
		BSFManager theManager = new BSFManager ();
		initBindings (theManager,ioXliffXml,inScriptPath,optGlobals);
		// The whole file is read as a string, and eval receives the path only as a source name.
		String theScriptString = FileUtilities.readFileIntoString (inScriptPath,null);
		// Changes the java.class.path system property for the whole process before evaluation.
		ScriptRunner.addToClassPath (inScriptPath);
	
		// First try to run it using BSF. 
		try {
			// Line and column 0 are passed as the source position.
			theResult = theManager.eval (theLanguage,inScriptPath,0,0,theScriptString);
		}
		catch (BSFException e) {
			// Any BSF evaluation error falls back to running the file as a command, and the result
			// is then null.
			theResult = runScriptWithoutBSF (e, theLanguage, inScriptPath, ioXliffXml, optGlobals );
		}
	
		return theResult;
	}

	protected Object runScriptWithoutBSF (BSFException inException, String inLanguage, String inScriptPath, Document ioXliffXml, Map optGlobals ) {

		Object theResult = null;
		try {
	
			// Runtime.exec splits the string on whitespace and runs it as a command, so the file
			// itself must be executable.
			Process theProcess = Runtime.getRuntime ().exec (inScriptPath);
			String theOutput = CommandLineUtils.waitForProcessAndRecordErrorStream (theProcess);
			// Prints what waitForProcessAndRecordErrorStream returns; nothing from the process is
			// returned to the caller.
			System.out.println (theOutput);
		}
		catch (IOException e1) {
	
			e1.printStackTrace ();
		}
		return theResult;
	}

	private void initBindings (Object ioManager, Document ioXliffXml, String inScriptPath, Map optGlobals) throws BSFException {

		// Everything goes into one variable named globals, bound in the form that each engine
		// expects.
		bindGlobalVariable (ioManager,"globals",generateGlobals (ioXliffXml,inScriptPath,optGlobals));
	}

	private Map generateGlobals (Document ioXliffXml, String inScriptPath, Map optGlobals) {
	
		Map theDefaultGlobals = optGlobals != null ? optGlobals : new HashMap ();
	
		// Copied so that entries added below do not change the caller's map; caller keys named
		// xliff, script or user are replaced.
		Map theGlobals = new HashMap (theDefaultGlobals);
	
		Object theTransUnitsList = getAllTransUnits (ioXliffXml);
	
		Map theXliffGlobals = new HashMap ();
		// items lists only the translatable trans-units, while dom and root expose the whole
		// document.
		theXliffGlobals.put ("items",theTransUnitsList);
		theXliffGlobals.put ("dom",ioXliffXml);
		theXliffGlobals.put ("root",ioXliffXml.getDocumentElement ());
	
		theGlobals.put ("xliff",theXliffGlobals);
	
		Map theScriptGlobals = new HashMap ();
		
		// path is the folder of the resolved script path, and name is taken from the path as
		// given.
		String theScriptPath = FileUtilities.getPathFromPathAndFilename (FileUtilities.resolvePartialPath (inScriptPath));
		String theScriptFilename = FileUtilities.getFilenameFromPath (inScriptPath);
		theScriptGlobals.put ("path",theScriptPath);
		theScriptGlobals.put ("name",theScriptFilename);
	
		theGlobals.put ("script",theScriptGlobals);
	
		Map theUserGlobals = new HashMap ();
	
		theUserGlobals.put ("name",UtilityPrefs.userPrefs ().getDefaultUsername ());
		// Placeholder text is used when no email address is set, and empty strings are used for
		// company and phone.
		theUserGlobals.put ("email_address",UtilityPrefs.userPrefs ().getPref ("User.EmailAddress","*Set Email address in Preferences*"));
		theUserGlobals.put ("company_name",UtilityPrefs.userPrefs ().getPref ("User.CompanyName",""));
		theUserGlobals.put ("phone_number",UtilityPrefs.userPrefs ().getPref ("User.TelephoneNumber",""));
	
		theGlobals.put ("user",theUserGlobals);
	
		return theGlobals;
	}

	private void bindGlobalVariable (Object ioManager, String inGlobalsName, Object inGlobalsMap) throws BSFException {

		if (ioManager instanceof BSFManager) {

			BSFManager theScriptingManager = (BSFManager) ioManager;
			// The bean is declared with the map's runtime class as its type.
			theScriptingManager.declareBean (inGlobalsName,inGlobalsMap,inGlobalsMap.getClass ());
		}
		else if (ioManager instanceof Binding) {

			Binding theBinding = (Binding) ioManager;
			theBinding.setVariable (inGlobalsName,inGlobalsMap);
		}
		else {

			// initBindings here is only ever passed a BSFManager or a Binding.
			throw new IllegalArgumentException ("the specified Script Manager is of an unsupported type");
		}
	}

	private Closure makeClosure (final GroovyScriptEngine inEngine, final String inScriptPath, final Binding inBinding) {

		// the engine is the closure's delegate; the script runs when the closure is called
		return new Closure (inEngine) {

			public Object call () {

				Object theReturnedObject = null;
				try {

					// getDelegate returns the engine passed to the Closure constructor.
					theReturnedObject = ((GroovyScriptEngine) getDelegate ()).run (inScriptPath,inBinding);
				}
				catch (ResourceException e) {

					// Checked Groovy exceptions are wrapped because call cannot declare them;
					// runUsingGroovy catches the wrapper.
					throw new RuntimeException (e);
				}
				catch (ScriptException e) {

					throw new RuntimeException (e);
				}

				return theReturnedObject;
			}
		};
	}

	public static void addToClassPath (String inScriptPath) {

		// appends the script's folder to the class path unless it is already there
		String theClassPath = System.getProperty (ScriptRunner.kClassPath);
		String theScriptPath = FileUtilities.getPathFromPathAndFilename (FileUtilities.resolvePartialPath (inScriptPath));
		// Matches the folder when it starts the class path or follows ':', and is followed by ':'
		// or ends the class path. Example: for
		// folder /a/b and class path /x:/a/b, the end branch matches and nothing is appended.
		// Quoting keeps characters like '.' literal.
		if (false == Pattern.compile (new StringBuffer ().append ("(^|:)").append (Pattern.quote (theScriptPath)).append ("(:|$)").toString ()).matcher (theClassPath).find ()) {

			// Joins with ':' to match the separator that the pattern above looks for.
			System.setProperty (ScriptRunner.kClassPath, new StringBuffer ().append (theClassPath).append (":").append (theScriptPath).toString ());
		}
	}

	private Object getAllTransUnits (Document ioXliffXml) {

		ArrayList theTransUnitsList = new ArrayList ();
	
		// One wrapper is reused for every element by resetting its DOM element on each pass.
		MutableTSetXElement theTransUnitInModel = new MutableTSetXElement ();
		NodeIterator theTransUnitElements =  XMLUtilities.createNamedElementIterator (ioXliffXml.getDocumentElement (), "trans-unit");
		Element theTransUnitElementOfInterest = null;
	
		// Walks the trans-unit elements under the root in iterator order until nextNode returns
		// null.
		while (null != (theTransUnitElementOfInterest = (Element) theTransUnitElements.nextNode ())) {

			if (XliffMiscellany.isTransUnitTranslatable (theTransUnitElementOfInterest)) {

				// make sure each translatable unit has a translation element
				theTransUnitInModel.setDOMElement (theTransUnitElementOfInterest);
				theTransUnitInModel.getOrCreateTranslationElement ();
				// The DOM element is added rather than the wrapper, so scripts work on the
				// document directly.
				theTransUnitsList.add (theTransUnitElementOfInterest);
			}
		}

		return theTransUnitsList;
	}

	static Class classForName (String path) {
		try {
			return Class.forName (path);
		} catch (ClassNotFoundException cnfe) {
			// Turns the checked exception into an Error that keeps the original as its cause, so
			// the constructor need not declare it.
			throw (NoClassDefFoundError) (new NoClassDefFoundError ()).initCause (cnfe);
		}
	}

}
