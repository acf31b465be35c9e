package com.ralritor.lfe.xliff;

import com.ralritor.lfe.utils.FileUtilities;
import com.ralritor.lfe.xliff.tree.FileXElement;
import com.ralritor.lfe.xliff.tree.MutableTSetXElement;
import com.ralritor.loc.xliff.TranslatableTransUnitNodeFilter;
import com.ralritor.loc.xliff.TranslationNodeFilter;
import com.ralritor.utils.StringUtilities;
import com.ralritor.xml.XMLUtilities;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.xerces.dom.DOMImplementationImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

/**
* Things that I don't quite know where to put them yet...
*/
public class XliffMiscellany {

	/**
	 * Leading slash included because stripLeadingByFileType keeps the slash after the bundle name.
	 */
	protected static final String kStandardPath =
		"/Contents/Resources/";
	/**
	 * 20 characters.
	 */
	protected static final int kStandardPathLength = kStandardPath.length();
	public static final String kNoValue = "";
	
	// Policies for changeTargetLocales(...).
	public static final int kChangeLocaleAndRemoveOldTranslation = 1;
	public static final int kChangeLocaleAndRememberOldTranslationAsAlt = 2;
	public static final int kChangeLocaleAndReuseOldTranslation = 3;
	public static final int kChangeLocaleAndReuseOldTranslationButFlagAsUntranslated = 4;
	
	/** Creates an empty version 1.0 <xliff> document.
	 */
	public static Document createNewXliffDocument() {
		DOMImplementation impl = new DOMImplementationImpl();
		Document doc = impl.createDocument("", "xliff", null);
		doc.getDocumentElement().setAttribute("version", "1.0");
		return doc;
	}
	
	/** Creates a transUnit element with a source and, if one is given, a
	 *	target.
	 */
	public static Element createTransUnit(Document doc,
										  String resname,
										  String restype,
										  String id,
										  String source,
										  String target) {
		// The element is created but not attached; the caller must insert it into the document.
		Element transUnit =
			doc.createElement("trans-unit");
		
		// Id is required, resname and restype are optional.
		transUnit.setAttribute("id", id);
		if (null != resname) {
			transUnit.setAttribute("resname", resname);
		}
		if (null != restype) {
			transUnit.setAttribute("restype", restype);
		}
		
		// A source element is always present; with a null source it is left empty.
		Element sourceEl = doc.createElement("source");
		transUnit.appendChild(sourceEl);
		if (null != source) {
			Node sourceText =
				doc.createTextNode(source);
			sourceEl.appendChild(sourceText);
		}
		// With a null target no target element is added at all.
		if (null != target) {
			Element targetEl =
				doc.createElement("target");
			transUnit.appendChild(targetEl);
				Node targetText =
				doc.createTextNode(target);
			targetEl.appendChild(targetText);
		}
		return transUnit;
	}
    
    protected static int getOffset(StringBuffer aPath, String aSubstring) {
        // Returns -1 when aSubstring does not occur.
        return aPath.toString().indexOf(aSubstring);
    }
	
	/** Returns the trans-unit element in the document whose id matches the
     *	one passed in.
     */
	public static Element getTransUnitByID(Document doc,
											String aDesiredId) {
		Element answer = null;
        // Search the document for a trans-unit with this id.
        NodeIterator iter = XMLUtilities.createNamedElementIterator(doc, "trans-unit");
        Element testCase = null;
        while (null != (testCase = (Element) iter.nextNode())) {
            // First match in document order wins; getAttribute returns "" for a trans-unit without
            // an id.
            if (testCase.getAttribute("id").equals(aDesiredId)) {
                answer = testCase;
                break;
            }
        }

		return answer;
	}
    
    /** Returns the first trans-unit element in the document that is not
     *	marked as untranslatable, or null if there is none.
     */
    public static Element getFirstTransUnit(Document doc) {
        // Skip trans-units marked translate="no".
        NodeIterator iter =
			XMLUtilities.createNamedElementIterator(doc,
													"trans-unit");
        Element testCase = null;
        // The loop has no body; it only advances past trans-units whose translate is exactly "no".
        // The test is case-sensitive, unlike isTransUnitTranslatable. Returns null if none
        // qualify.
        while ((null != (testCase = (Element) iter.nextNode())) &&
			(false != "no".equals(
				testCase.getAttribute("translate")))) {
		}
		return testCase;
	}
    
	public static Element getFirstTransUnit(Element aParent) {
        // Skip trans-units marked translate="no".
        NodeIterator iter =
			XMLUtilities.createNamedElementIterator(aParent,
													"trans-unit");
        Element testCase = null;
        // Same search as the Document overload, limited to trans-units under aParent.
        while ((null != (testCase = (Element) iter.nextNode())) &&
			(false != "no".equals(
				testCase.getAttribute("translate")))) {
		}
		return testCase;
	}
	
    public static String getXliffVersion(Document doc) {
        // Stays "" when there is no xliff element; getAttribute also gives "" when version is
        // missing.
        String answer = "";
        NodeIterator iter =
			XMLUtilities.createNamedElementIterator(doc,
													"xliff");
		Node xliffEl = iter.nextNode();
		if (null != xliffEl) {
			answer = ((Element) xliffEl).getAttribute("version");
		}
		return answer;
    }
    
    public static boolean isSupportedXliffVersion(Document doc) {
        boolean answer = false;
        String xliffVersion = getXliffVersion(doc);
        // Only exact "1.0" is accepted.
        String[] supportableXliffVersions = {
            "1.0",
            };
        for (int i = 0; i < supportableXliffVersions.length; ++i) {
            if (xliffVersion.equals(supportableXliffVersions[i])) {
                answer = true;
                break;
            }
        }
        return answer;
    }
	
	/** A default inline is a bx, ex or g whose oinly role is to contain text
	 *	content without any semantic value at all. [Note that this is a
	 *	slightly more lenient definition of "default inline" than the strict
	 *	XLIFF one.]
	 */
	public static boolean isADefaultInline(Element el) {
        boolean answer = false;
		
		Element sourceElement =
			XMLUtilities.getAncestorNamed(el, "source");
		// See if there were no good sources.
		if (null == sourceElement) {
			// Falls back to a target ancestor, so inline elements inside translations are treated
			// the same way as those in sources.
			sourceElement =
				XMLUtilities.getAncestorNamed(el, "target");
		}
        
		if (null != sourceElement) {
            answer = checkForDefaultInline(el, sourceElement);
        }
		
		return answer;
    }
	
	/**
	 * Climbs toward overallSource as long as each node is the sole data-holding node. Reaching
	 * overallSource means no node on the way carried other content.
	 */
	private static boolean checkForDefaultInline(Node testedNode,
												  Element overallSource) {
        boolean answer = false;
		
		if (testedNode == overallSource) {
			answer = true;
		} else if (XMLUtilities.isSoleDataHoldingNode(testedNode)) {
			// Then maybe we're a default inline, in which case we can
			// be suspicious of this node's parent.
			answer = checkForDefaultInline(testedNode.getParentNode(),
											overallSource);
		}
		
		return answer;
    }
	
	public static void replace(StringBuffer aPath, String aSubpath, String aReplacement) {
        int index = getOffset(aPath, aSubpath);
        if (-1 != index) {
            // Only the first occurrence is replaced.
            aPath.replace(index, index + aSubpath.length(), aReplacement);
        }
    }
	
	/** "Standarize" the pathname so that it will be the same crossplatform
	 *	just in case the user switches to Windows or Unix.
	 */
	public static String simplifyPathname(String aRawPathname) {
		String answer = aRawPathname;
		StringBuffer path = new StringBuffer(stripStandardPath(aRawPathname));

		// These replacements only take effect when the markers survive stripStandardPath, for
		// example when the path did not begin with an .app bundle.
		replace(path, "Contents/Resources", "../..");
		replace(path, "English.lproj", "..");

		answer = path.toString();
		
		return answer;
	}

    public static String stripLeadingByFileType(String aPath, String aTypeSuffix) {
        String answer = aPath;
		// Looks only at the first segment. With no slash the path is returned as is.
		int firstSlash = aPath.indexOf("/");
		if (-1 != firstSlash) {
			String possibleApp = aPath.substring(0, firstSlash);
			String suffix =
				FileUtilities.getExtension(possibleApp);
			if (suffix.equals(aTypeSuffix)) {
				// The slash is kept: "Foo.app/x" becomes "/x".
				answer = aPath.substring(firstSlash);
			}
		}
        return answer;
    }
	
	/** For rendering XCode paths in, say, a table cell, we want to lose as
	 *	much of the uninteresting leading pathname as possible for the reading
	 *	pleasure of the user.
	 */
	public static String stripStandardPath(String aPath) {
        String answer = aPath;
        // Example: "Foo.app/Contents/Resources/English.lproj/Bar.nib" becomes
        // "/Contents/Resources/English.lproj/Bar.nib". Removing the 20-character prefix gives
        // "English.lproj/Bar.nib". The lproj step gives "/Bar.nib", and dropping the slash gives
        // "Bar.nib".
        answer = stripLeadingByFileType(answer, "app");
        // Strictly longer, so a path that is exactly "/Contents/Resources/" is left alone.
        if ((answer.length() > kStandardPathLength) &&
                (answer.substring(0, kStandardPathLength).equals(kStandardPath))) {
            answer = answer.substring(kStandardPath.length());
        }
        // Strip any lproj directory.
        int originalLength = answer.length();
        answer = stripLeadingByFileType(answer, "lproj");
        boolean stuffWasStripped = (originalLength != answer.length());
        // Requires more than one character, so a lone "/" is kept rather than emptied.
        if (stuffWasStripped & (answer.length() > 1)) {
            answer = answer.substring(1);
        }
		return answer;
	}

	public String stripLeadingLproj() {
		return null;
	}
    
    public static String getDataType(Element aTransUnitElement) {
		// Returns "" when the trans-unit has no datatype attribute.
		return aTransUnitElement.getAttribute("datatype");
    }
	
	public static int countItemsWithGuesses(Document doc) {
		int answer = 0;
		// Count the alt-trans elements in the document.
        NodeIterator iter =
			XMLUtilities.createNamedElementIterator(doc,
													"alt-trans");
		Element testCase = null;
    	while (null != (testCase = (Element) iter.nextNode())) {
			// Counts alt-trans elements, not trans-units: a trans-unit with two alt-trans elements
			// adds 2.
			++answer;
		}
		return answer;
	}
	
    /** Returns a count of the number of "items." This includes each
     *	trans-unit that is marked as being translatable.
     */
	public static int countItems(Element aParent) {
        NodeIterator iter = TranslatableTransUnitNodeFilter.createNodeIterator(aParent);

        int answer = 0;
        while (null != iter.nextNode()) {
            ++answer;
        }
        
        return answer;        
	}
	
	/** This primitive little method takes an XML document and dredges through
	 *	it, counting all the words contained within the <source> elements of
	 *	translatable trans-units.
	 */
	public static int countOriginalWords(Document doc) {
		return countWordsInDocumentForTag(doc, "source");
	}

	protected static int countWordsInDocumentForTag(Document doc,
													String oneTag) {
        int answer = 0;
		
		NodeIterator iter =
			XMLUtilities.createNamedElementIterator(doc,
													oneTag);
		
		Element testCase = null;
    	while (null != (testCase = (Element) iter.nextNode())) {
			// Is this element in something that's translatable?
			Element possibleParentTransUnit =
				(Element) testCase.getParentNode();
			// Only tags whose direct parent is a trans-unit count, so sources and targets nested
			// in alt-trans are excluded. The translate test here is case-sensitive.
			if ((possibleParentTransUnit.getNodeName()
											.equals("trans-unit"))
					&& (false ==
							"no".equals(
								possibleParentTransUnit.getAttribute(
													"translate")))) {
				answer +=
					StringUtilities.countWords(XMLUtilities.getElementValue(testCase));
			}
		}
		return answer;
    }
	
	/** Changes the target locale of every <file> element and of every
	 *	translatable <target>, handling existing translations according to
	 *	the given policy code.
	 */
	public static void changeTargetLocales(Document doc,
										   String desiredTargetLocale,
										   int policyCode) {
		XliffMiscellany utilObj = new XliffMiscellany();
		
		utilObj.doChangeTargetLocales(doc, desiredTargetLocale, policyCode);
	}
	
	protected void doChangeTargetLocales(Document doc,
										 String desiredTargetLocale,
										 int policyCode) {
		// First, for the sake of aesthetic consistency, change all the
		// file element target locales.
		changeAllFileTargetLocales(doc, desiredTargetLocale);
		// Now iterate over all trans-unit entries, and change their target
		// locales.
		changeAllTransUnitTargetLocales(doc, desiredTargetLocale, policyCode);
	}
	
	protected void changeAllTransUnitTargetLocales(Document doc,
								   String desiredTargetLocale,
								   int policyCode) {
		NodeIterator iter =
			XMLUtilities.createNamedElementIterator(doc,
													"trans-unit");
		Element transUnit;
    	while (null != (transUnit = (Element) iter.nextNode())) {
			Element target =
				XMLUtilities.getFirstDirectElement(transUnit,
												   "target",
												   true);
			// A trans-unit without a target is skipped; no target is created.
			if (null != target) {
				changeTargetLocale(target, desiredTargetLocale, policyCode);
			}
		}
	}

	protected void changeTargetLocale(Element target,
									  String desiredTargetLocale,
									  int policyCode) {
		// Only translatable targets that are not already in the desired
		// locale are changed.
		if (isTargetTranslatable(target)) {
			// getAttribute gives "" when xml:lang is missing, so a target without xml:lang still
			// goes through the policy. The policies, however, only rewrite xml:lang where it
			// already exists.
			if (false ==
					target.getAttribute("xml:lang")
						.equals(desiredTargetLocale)) {
				
				switch (policyCode) {
				case kChangeLocaleAndRemoveOldTranslation:
					changeTargetLocaleAndRemoveOldTranslation(target,
															  desiredTargetLocale);
					break;
				case kChangeLocaleAndRememberOldTranslationAsAlt:
					changeTargetLocaleAndRememberAsAlt(target,
													   desiredTargetLocale);
					break;
				case kChangeLocaleAndReuseOldTranslation:
					changeTargetLocaleAndReuseOldTranslation(target,
															 desiredTargetLocale);
					break;
				case kChangeLocaleAndReuseOldTranslationButFlagAsUntranslated:
					changeTargetLocaleAndReuseOldTranslationButFlagAsUntranslated(target,
																				  desiredTargetLocale);
					break;
				}
			}
		}
	}
	
	public static boolean isTargetTranslatable(Element target) {
		// All that remains to be determined is whether we're on something
		// that is translatable.
		return isTransUnitTranslatable((Element) target.getParentNode());
	}
	
	public static boolean isTransUnitTranslatable(Element aTransUnit) {
		// A missing translate attribute means "yes".
		return !(aTransUnit.hasAttribute("translate") &&
				 aTransUnit.getAttribute("translate")
					.toLowerCase().equals("no"));
	}
	
	protected void changeTargetLocaleAndReuseOldTranslationButFlagAsUntranslated(Element target,
																				 String desiredTargetLocale) {
		if (target.hasAttribute("xml:lang")) {
			target.setAttribute("xml:lang",
								desiredTargetLocale);
		}
		// Mark it with the appropriate state.
		String newStateValue = "needs-translation";
		// If there is already a translation, it should be assumed to be a
		// translation that needs review.
		String currentTranslation = XMLUtilities.getElementValue(target);
		// Empty text gives needs-translation and non-empty text gives needs-review-translation;
		// any earlier state is overwritten.
		if (currentTranslation.length() > 0) {
			newStateValue = "needs-review-translation";
		}
		
		target.setAttribute("state", newStateValue);
	}
	
	protected void changeTargetLocaleAndReuseOldTranslation(Element target,
															String desiredTargetLocale) {
		// Text and state are left untouched, so a translated target stays marked as translated in
		// the new locale.
		if (target.hasAttribute("xml:lang")) {
			target.setAttribute("xml:lang",
								desiredTargetLocale);
		}
		// Don't bother with the state, we are remembering translations.
	}
	
	protected void changeTargetLocaleAndRemoveOldTranslation(Element target,
															 String desiredTargetLocale) {
		if (target.hasAttribute("xml:lang")) {
			target.setAttribute("xml:lang",
								desiredTargetLocale);
		}
		// Whack the old translation. Can't remove the target element, in
		// this case. So, just empty it.
		XMLUtilities.setElementValue(target, "");
		// Mark it as needing translation.
		target.setAttribute("state",
								"needs-translation");
	}
	
	protected void changeTargetLocaleAndRememberAsAlt(Element target,
													  String desiredTargetLocale) {
		new Exception().printStackTrace();
	}
	
	protected void changeAllFileTargetLocales(Document doc,
											  String desiredTargetLocale) {
		NodeIterator iter =
			XMLUtilities.createNamedElementIterator(doc,
													"file");
		Element fileEl;
    	while (null != (fileEl = (Element) iter.nextNode())) {
			changeFileTargetLocale(fileEl, desiredTargetLocale);
		}
	}
	
	protected void changeFileTargetLocale(Element fileEl,
										  String desiredTargetLocale) {
		// The attribute is never added, only rewritten where it already exists.
		if (fileEl.hasAttribute("target-language")) {
			fileEl.setAttribute("target-language",
								desiredTargetLocale);
		}
	}
	
	/** The idea here is to count all the words contained within the <target>
	 *	elements of translatable trans-units.
	 */
	public static int countTranslatedWords(Document doc) {
		return countWordsInDocumentForTag(doc, "target");
	}
	
	public static int countTranslations(Element aParent) {
		int answer = 0;
		
		NodeIterator iter =
			TranslationNodeFilter.createTranslationNodeIterator(aParent);
		
        Element aTranslation;
        while (null != (aTranslation = (Element) iter.nextNode())) {
			Element parentTU =
				(Element) aTranslation.getParentNode();
			// The translatable and translated tests look at the parent trans-unit's first target.
			if (isTransUnitTranslatable(parentTU) &&
					isTransUnitTranslated(parentTU)) {
				++answer;
			}
        }
        
        return answer;
	}

	public static int countFiles(Document doc) {
		return XMLUtilities.countNamedElement("file", doc);
	}
	
	public static int countGroups(Document doc) {
		return XMLUtilities.countNamedElement("group", doc);
	}
	
	/** The form the file info window reads back (its T dropped): "20240102T10:30:00". */
	public static String generateDate() {
        return new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss").format(new Date());
	}

	public static Element createFileElement(Document doc,
											String original,
											String sourceLang,
											String targetLang,
											String dataType,
											String tool,
											String productName,
											String productVersion,
                                            boolean doUpConvert) {
		// Create the file element.
		Element fileEl =
			doc.createElement("file");
		// Sets its attributes.
		fileEl.setAttribute("original", original);
		fileEl.setAttribute("source-language", sourceLang);
		fileEl.setAttribute("datatype", dataType);
		fileEl.setAttribute("tool", tool);
		fileEl.setAttribute("date", generateDate());
		fileEl.setAttribute("target-language", targetLang);
		fileEl.setAttribute("product-name", productName);
		fileEl.setAttribute("product-version", productVersion);
        
        // header is appended before body, the order XLIFF 1.x requires inside file.
        if (doUpConvert) {
            // Put in a header and a body.
            Node headerEl = doc.createElement("header");
            fileEl.appendChild(headerEl);
            Node bodyEl = doc.createElement("body");
            fileEl.appendChild(bodyEl);
        }
		return fileEl;
	}
	
	public static Element createGroup(Document doc,
									  String id,
									  String resname) {
		// Create the group element.
		Element groupEl =
			doc.createElement("group");
		// Sets its attributes.
		groupEl.setAttribute("id", id);
		groupEl.setAttribute("resname", resname);
		return groupEl;
	}

	/** Writes the document to the given path using UTF-8.
	 */
	public static void saveAs(Document doc, String fullPathname) throws IOException {
		OutputFormat xliffFormat = new
			OutputFormat();
		OutputStreamWriter osw =
			new OutputStreamWriter(new
								   FileOutputStream(fullPathname),
									   "UTF-8");
		XMLSerializer xliffSerializer = new
			XMLSerializer(osw, xliffFormat);
			xliffSerializer.serialize(doc);
	}
	
	/** Examines each trans-unit in the document and, where applicable,
	 *	removes its translation element.
	 */
	public static void removeAllTranslations(Document doc) {
		NodeIterator iter =
			XMLUtilities.createNamedElementIterator(doc,
													"trans-unit");
		Element transUnit;
    	// Ignores the translate attribute, so untranslatable trans-units also lose their target.
    	while (null != (transUnit = (Element) iter.nextNode())) {
			Element target =
				XMLUtilities.getFirstDirectElement(transUnit,
												   "target",
												   true);
			if (null != target) {
				transUnit.removeChild(target);
			}
		}
	}
	
	/** Turns each trans-unit's current translation into an alternative
	 *	translation and removes the translation element.
	 */
	public static void makeAllTranslationsGuesses(Document doc) {
		NodeIterator iter =
			XMLUtilities.createNamedElementIterator(doc,
													"trans-unit");
		MutableTSetXElement tSetElement = new MutableTSetXElement();
		Element transUnit;
    	while (null != (transUnit = (Element) iter.nextNode())) {
			// One MutableTSetXElement is repointed at each trans-unit in turn.
			tSetElement.setDOMElement(transUnit);
			String originalText = tSetElement.getSourceText();
			String sourceLocale = tSetElement.getSourceLocale();
			String oldTranslation = tSetElement.getTranslationText();
			String targetLocale = tSetElement.getTargetLocale();
			
			// The alternative is added before the target is removed, so the old text is captured
			// first. This runs for every trans-unit, whatever its translate value or whether it
			// has a translation.
			tSetElement.addAlternativeTranslation(originalText,
												  sourceLocale,
												  oldTranslation,
												  targetLocale);
			
			// Okay, that should have stored this guy. Now get rid of the old
			// translation.
			if (null != tSetElement.getTranslationElement()) {
				transUnit.removeChild(tSetElement.getTranslationElement());
			}
		}
	}
	
	public static boolean isTargetTranslated(Element target) {
		// A translation is "translated" if:
		// a. the trans-unit explicitly says that it is untranslatable; or
		// b. it has a state of translated, final or signed-off; or
		// c. it has no state and has nontrivial text.
		
		boolean answer = false;
	 	
		// A null target is never translated.
		if (target != null) {
			// "no" is matched case-insensitively here. Example: a target with
			// state="needs-translation" is untranslated even when it has text, because a state
			// overrides the text test.
			if ((((Element) target.getParentNode())
				  .getAttribute("translate"))
				.toLowerCase().equals("no")) {
				// ...then we are done. Cool.
				answer = true;
			} else if (target.hasAttribute("state")) {
				String stateValue =
					target.getAttribute("state");

				answer = (stateValue.equals("translated") ||
						  stateValue.equals("final") ||
						  stateValue.equals("signed-off"));
			} else if (XMLUtilities.getElementValue(target).length() > 0) {
				answer = true;
			}
		}
		return answer;
	}
	
	public static boolean isTransUnitTranslated(Element transUnit) {
		Element target =
				XMLUtilities.getFirstDirectElement(transUnit,
												   "target",
												   true);
		
		// A trans-unit with no target is untranslated, even one marked translate="no".
		return ((null != target) && isTargetTranslated(target));
	}

	public static boolean hasUntranslatedChildren(Element parent) {
        boolean answer = false;
        NodeIterator iter =
            XMLUtilities.createNamedElementIterator(parent, "trans-unit");
        Element transUnit;
        while (null != (transUnit = (Element) iter.nextNode())) {
            Element target =
                XMLUtilities.getFirstDirectElement(transUnit,
												   "target",
												   true);
			// A trans-unit without a target reaches isTargetTranslated as null and so counts as
			// untranslated. The search stops at the first hit.
			if (!XliffMiscellany.isTargetTranslated(target)) {
                answer = true;
                break;
            }
        }
        return answer;
    }
	
    /** Adds a property item to the element. If the prop-group element isn't
    *	there, it creates it too.
    */
    public static void addProperty(Element aParent,
								   String primaryKeyName,
								   String primaryKeyValue) {
        // A new property consists of a prop element containing a type and some
        // text. Let's locate the prop-group that is supposed to contain it:
        Element propGroup =
            XMLUtilities.getFirstDirectElement(aParent,
											   "prop-group",
											   true);
        // Reuses the first existing prop-group; a second one is never created.
        if (null == propGroup) {
            // We have to create our own.
            propGroup =
                XMLUtilities.createAndAddElement("prop-group",
												 null,
												 aParent);
        }
        // Always appends, so calling this twice with the same key gives two prop elements.
        Element prop =
            XMLUtilities.createAndAddElement("prop",
                                             primaryKeyValue,
                                             propGroup);
        prop.setAttribute("prop-type", primaryKeyName);
    }

    public static String getProperty(Element aParent,
									 String aPropertyName) {
        String answer = "";
        NodeIterator iter =
            XMLUtilities.createNamedElementIterator(aParent, "prop");
        Element prop = null;
        while (null != (prop = (Element) iter.nextNode())) {
            // Type names match case-insensitively; the first match wins, and "" is returned when
            // none matches.
            if (prop.getAttribute("prop-type").equalsIgnoreCase(aPropertyName)) {
                answer = XMLUtilities.getElementValue(prop);
                break;
			}
		}
		return answer;
	}
	
	/** Returns the <body> element of the given <file> element.
	 */
	public static Element getBodyElementForFile(Element fileElement) {
		return XMLUtilities.getFirstDirectElement(fileElement,
												  "body",
												  true);
	}
	
	public static String getFilePathForFileElement(Element filElement) {
		return FileXElement.fullPath(filElement);
	}
	
	public static Element getTransUnitByIndex(Element parentElement,
											  int index) {
		return XMLUtilities.getNamedElementByIndex("trans-unit",
												   parentElement,
												   index);
	}
	
	public static Element getFirstFileElement(Document doc) {
		return XMLUtilities.getFirstNamedElement(doc.getDocumentElement(),
												 "file");
	}
	
	/** Adds a context group to a trans-unit element or a trans-unit group.
	 */
	public static Element addContextGroup(Element parent,
											 String name,
											 String purpose,
											 String contextType,
											 String contextValue) {
		return addContextGroup(parent, name, purpose,
							   contextType, contextValue,
							   null, null);
	}
	
	/** Adds a two-item context group to a trans-unit element or a trans-unit
	 *	group.
	 */
	public static Element addContextGroup(Element parent,
											 String name,
											 String purpose,
											 String contextType1,
											 String contextValue1,
											 String contextType2,
											 String contextValue2) {
		HashMap contexts = new HashMap();
		// A null type drops that pair. If both types are equal, the second value replaces the
		// first.
		if (null != contextType1) {
			contexts.put(contextType1, contextValue1);
		}
		if (null != contextType2) {
			contexts.put(contextType2, contextValue2);
		}
		return addContextGroup(parent, name, purpose, contexts);
	}
	
	/** Adds a context-group to the parent, which is typically a trans-unit
	 *	or a trans-unit group, with one context element per map entry.
	 */
	private static Element addContextGroup(Element parent,
										   String name,
										   String purpose,
										   Map contexts) {
		Element contextGroup =
			XMLUtilities.createAndAddElement("context-group",
											 null,
											 parent);
		contextGroup.setAttribute("name", name);
		contextGroup.setAttribute("purpose", purpose);
		
		// HashMap iteration order is unspecified, so context elements may not follow argument
		// order.
		for (String currentKey : (Set<String>) contexts.keySet()) {
			Element context =
				XMLUtilities.createAndAddElement("context",
												 (String) contexts.get(currentKey),
												 contextGroup);
			context.setAttribute("context-type", currentKey);
		}
		
		return contextGroup;
	}
	
	/** Predicate indicating whether a translation appears to be in need of
	 *	review or not. You should determine if it's a trans-unit that really
	 *	matters on your own.
	 */
	public static boolean transUnitMarkedAsNeedingReview(Element transUnit) {
		boolean answer = false;
		
		Element target =
						XMLUtilities.getFirstDirectElement(transUnit,
														   "target",
														   true);
		if (null != target) {
			answer = targetMarkedAsNeedingReview(target);
		}
		
		return answer;
	}
	
	public static boolean targetMarkedAsNeedingReview(Element targetElement) {
		String state = (null == targetElement )
			? "" : targetElement.getAttribute("state");
		
		// Any state beginning with "needs" counts, including needs-translation, not just the
		// review states.
		boolean answer = state.startsWith("needs");
		
		return answer;
	}
	
	/** Returns the <file> element of which this element is a part, if it
	 *	exists.
	 */
	public static Element getParentFileElement(Element immediateParent) {
		Element answer = null;
		try {
			// Starts at the parent, so an element that is itself a file is never returned as its
			// own file. A detached chain ends with null.
			for (answer = (Element) immediateParent.getParentNode();
				(null != answer) && (!answer.getTagName().equals(
				"file")); ) {
				answer = (Element) answer.getParentNode();
			}
		} catch (Exception e) {
			// We'll interpret this as meaning that there are no file elements
			// whose parent it is.
		}
			
		return answer;
	}
}
