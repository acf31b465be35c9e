package com.ralritor.lfe.dictionaries;

import com.ralritor.lfe.cocoa.windows.UnspecifiedLocalesWarningController;
import com.ralritor.lfe.dictionaries.io.LFDictionaryImporter;
import com.ralritor.lfe.dictionaries.io.LFImportAG3Dictionary;
import com.ralritor.lfe.dictionaries.io.LFImportTMXDictionary;
import com.ralritor.lfe.dictionaries.io.LFImportXliffDictionary;
import com.ralritor.lfe.prefs.UtilityPrefs;
import com.ralritor.lfe.utils.FileUtilities;
import com.ralritor.publications.PublicationCenter;
import com.ralritor.utils.DebugTimer;
import com.ralritor.utils.LFStoppableThread;
import com.ralritor.xml.CombinedErrorVault;
import com.ralritor.xml.XMLReadException;
import com.ralritor.xml.XMLUtilities;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeIterator;

/**
 * A simple bare-bones translation engine that just goes through the whole document and performs translations for all the translation tags
 */
public class LFSimpleTranslator extends LFStoppableThread  {
/**
 *  The dictionary we're using
 */
 	LFDictionaryManager mDictionary;
	/**
	 *  The document we've been asked to translate
	 */
 	Document mOriginalDocument;
 	/**
 	 *  The new document (available once the translation is complete (as a result of the translate message)
 	 */
 	Document mNewDocument;
 	/**
 	 *  The possible errors we come across in all the readers and writers used
 	 */
 	CombinedErrorVault mErrorVault;
	/**
	 * File names of the dictionaries to load. They are read only once, on the first call to
	 * getDictionary.
	 */
	private Vector mDictionaries;
/**
 *  Initialize the simple translator with the given dictionary
 */
public LFSimpleTranslator(String fileName) {
	mDictionaries = new Vector();
	mDictionaries.add(fileName);
	}
/**
 * The vector is kept as passed, not copied. Changes the caller makes before the dictionary is
 * first loaded change what gets read.
 */
public LFSimpleTranslator(Vector dicts) {
	mDictionaries = dicts;
	}
/**
 * Read the given dictionary files into a single dictionary manager, picking an importer by file extension
 */
public LFDictionaryManager readDictionaries(Vector dicts) throws XMLReadException {
	LFDictionaryManager manager = new LFDictionaryManager();
	boolean didWarnAboutLocales = false;
	String sourceLanguage = UtilityPrefs.userPrefs().getPref("General.DefaultSourceLocale","en");
	String targetLanguage = UtilityPrefs.userPrefs().getPref("General.DefaultTargetLocale","fr");
	
	// All files go into one manager, so entries from later files are added to those from earlier
	// ones.
	for(Iterator it = dicts.iterator(); it.hasNext();) {
		String fileName = (String) it.next();
		LFDictionaryImporter importer = null;
		String extension = FileUtilities.getExtension(fileName);
		if(extension.equals("xlf"))
			importer = new LFImportXliffDictionary();
		else if (extension.equals("tmx"))
			importer = new LFImportTMXDictionary();
		else if (extension.equals("wg") || extension.equals("ad") || extension.equals("lg"))
			importer = new LFImportAG3Dictionary();
		else if (extension.equals("po")) {
			// The warning is shown only once per call, for the first .po file. Later .po files
			// reuse the locales read here.
			if(!didWarnAboutLocales) {
				UnspecifiedLocalesWarningController.showWarning();
				didWarnAboutLocales = true;
				// Locales are read again after the warning, so the .po importer gets the
				// preference values current at that point rather than those read at the top.
				sourceLanguage = UtilityPrefs.userPrefs().getPref("General.DefaultSourceLocale","en");
				targetLanguage = UtilityPrefs.userPrefs().getPref("General.DefaultTargetLocale","fr");
				}
			importer = new LFImportPODictionary(sourceLanguage,targetLanguage);
			}
		else
			System.err.println("Didn't recognise dictionary type - ignoring ("+fileName+")");
		
		// An unrecognised extension leaves importer null and is only logged, not added to the
		// error vault. Any exception from doImport ends the loop, so later files are not read.
		if(importer != null)
			importer.doImport(manager,fileName);
	}	
	
return manager;
}
/**
 *  translate the document by looking for any source tags which have a matching translation and creating an alt-trans elements for any LFTranslation for the corresponding target locale
 */
public Document translate(Document originalDocument) {
	mOriginalDocument = originalDocument;
	// Runs synchronously on the calling thread. mNewDocument is set by the time run() returns.
	this.run();
	return mNewDocument;
	}
/**
 *  Tell the simple translator to do the translation in a separate thread
 */

public void threadedTranslate(Document originalDocument) {
	mOriginalDocument = originalDocument;
	// No result is returned here; the new document arrives only in the kTMFinished publication.
	this.start();
}

/**
 *  translate the element by looking for any source tags which have a matching translation and creating an alt-trans elements for any LFTranslation for the corresponding target locale
 */
public void translate(Element originalElement, LFDictionaryManager dictionary) {
	// getElementsByTagName searches all descendants, not just direct children. Only the first
	// source in document order is used.
	NodeList sources = originalElement.getElementsByTagName("source");
	if(sources.getLength() > 0) {
		String originalText = XMLUtilities.getElementValue((Element)sources.item(0));
		String sourceLocale = getSourceLocale(originalElement);
		String targetLocale = getTargetLocale(originalElement);
		// The set starts with an identity entry in the source locale. If the target locale equals
		// the source locale, that entry is returned too and offered as an alt-trans.
		LFTranslationSet translations = new LFTranslationSet(sourceLocale,originalText);
		dictionary.getTranslationsForText(translations,targetLocale);
		Enumeration trs = translations.translations(targetLocale);
		while(trs.hasMoreElements()) {
			tryToUsePossibleTranslation(originalElement,(LFTranslation)trs.nextElement());
			}
		}
	}
/**
 *  Performs the translation of the document
 */
public void run() {
	PublicationCenter.sharedInstance().publish("kTMStarted",mOriginalDocument,null);
	DebugTimer.sharedInstance().start(this);
	// Work on a copy so the caller's document stays unchanged and can be published alongside the
	// result.
	mNewDocument = XMLUtilities.duplicateDOM(mOriginalDocument);
	NodeIterator trIterator  =  XMLUtilities.createNamedElementIterator(mNewDocument,"trans-unit");
	LFDictionaryManager dictionary = getDictionary();
	// If loading the dictionaries failed, no units are translated, but kTMFinished is still
	// published with the error vault.
	if(null != dictionary) {
		while(true) {
			Node transUnitNode;
			if(null==(transUnitNode = trIterator.nextNode())) break;
			Element transUnitElement = (Element)transUnitNode;
			this.translate(transUnitElement,dictionary);
			// Stop is checked after each unit. A stopped run still publishes a document where
			// earlier units have alt-trans added and later ones are untouched.
			if(wasAskedToStop()) break;
			}
		}
	this.threadDidFinish();
	DebugTimer.sharedInstance().stop(this,"Time to translate full document: ");

	HashMap userInfo = new HashMap();
	userInfo.put("kNewDocument",mNewDocument);
	userInfo.put("kErrorVault",getErrorVault());
	PublicationCenter.sharedInstance().publish("kTMFinished",mOriginalDocument,userInfo);

}
/**
 *  Decide if we should try to use a given translation (as long as it's not already one of the alt-trans possibilities)
 */

public void tryToUsePossibleTranslation(Element transUnitElement,LFTranslation translation) {
	boolean foundTheTranslationAlready = false;
	// Existing alt-trans elements anywhere under the unit count. A match needs equal target text
	// and xml:lang; the source is not compared.
	NodeList altTranses = transUnitElement.getElementsByTagName("alt-trans");
	int altTransCount = altTranses.getLength();
	for(int i = 0;  i < altTransCount;i++) {
		if(altTransHasTheTranslation((Element)altTranses.item(i),translation)) {
			foundTheTranslationAlready = true;
			break;
			}
		
		}
		if(!foundTheTranslationAlready) {
			addAltTrans(transUnitElement, translation);
			}
	
}
/**
 *  Create an alt-trans element in the element provided with the specified LFTranslation 
 */

public void addAltTrans(Element transUnitElement, LFTranslation translation) {
	Document owner = transUnitElement.getOwnerDocument();
	Element altTrans = transUnitElement.getOwnerDocument().createElement("alt-trans");
	Element newSource = owner.createElement("source");	
	newSource.setAttribute("xml:lang",translation.getOriginalLocale());
	XMLUtilities.setElementValue(newSource,translation.getOriginalText());
	Element newTarget = owner.createElement("target");
	newTarget.setAttribute("xml:lang",translation.getTranslationLocale());
	XMLUtilities.setElementValue(newTarget,translation.getTranslationText());
	// The new alt-trans always goes last among the unit's children.
	transUnitElement.appendChild(altTrans);
	altTrans.appendChild(newSource);
	altTrans.appendChild(newTarget);
	}
/**
 *  Get the target locale for this translation by looking at this translation first, and then looking at the enclosing file
 */

public String getTargetLocale(Element originalElement) {
	String locale = "";
	NodeList targets = originalElement.getElementsByTagName("target");
	if(targets.getLength() > 0)
		locale = ((Element)targets.item(0)).getAttribute("xml:lang");
	// getAttribute returns an empty string when the attribute is absent. That case falls back to
	// the enclosing file element, which must then exist.
	if(locale.length() == 0)
		locale = getParentFileElement(originalElement).getAttribute("target-language");
	return locale;
	}
/**
 *  Get the source locale for this translation by looking at this translation first, and then looking at the enclosing file
 */
public String getSourceLocale(Element originalElement) {
	String locale = "";
	NodeList sources = originalElement.getElementsByTagName("source");
	if(sources.getLength() > 0)
		locale = ((Element)sources.item(0)).getAttribute("xml:lang");
	if(locale.length() == 0)
		locale = getParentFileElement(originalElement).getAttribute("source-language");
	return locale;
	}
	
/**
 * Returns the nearest ancestor named file, or null when none is found before the parent chain
 * ends.
 */
public Element getParentFileElement(Node originalElement) {

	Element ret = null;
	ret = (Element)originalElement.getParentNode();
	while((null != ret) && !ret.getTagName().equals("file")) {
		ret = (Element)ret.getParentNode();		
		}
	return ret;
	}
public boolean altTransHasTheTranslation(Element altTransElement,LFTranslation translation) {
	boolean hasTheTranslation = false;
	NodeIterator trIterator  =  XMLUtilities.createNamedElementIterator(altTransElement,"target");
	while(true) { 
		Node targetNode;
		if((null == (targetNode = trIterator.nextNode()))) break;
		Element targetElement = (Element)targetNode;
		if((XMLUtilities.getElementValue(targetElement).equals(translation.getTranslationText())) && 
			(targetElement.getAttribute("xml:lang").equals(translation.getTranslationLocale()))) {
			hasTheTranslation = true;
			break;
		}
	}
	return hasTheTranslation;
	}

/**
 *  get the dictionary we're using (lazy loading)
 */
public LFDictionaryManager getDictionary() {
	// On failure mDictionary stays null, so every later call tries to read all the files again and
	// replaces the error vault.
	if(null == mDictionary) {
		try {
			mDictionary = readDictionaries(mDictionaries);
			}
		catch(XMLReadException ex) {
			mErrorVault = ex.getErrorVault();
			}
		}
	return mDictionary;	
	}
/**
 * Indicates if the class hadErrors during its life-time
 */
public boolean hadErrors() {
	// Never null, because getErrorVault creates an empty vault on demand.
	return getErrorVault().hasErrors();
	}
/**
 * get the Combined Error Vault (which will be empty if no errors were logged)
 */
public CombinedErrorVault getErrorVault() {
	if(null == mErrorVault)
		mErrorVault = new CombinedErrorVault();
	return mErrorVault;
	}
	}
