/*
 * Builds an XLIFF DOM tree from a parsed PO document. convert stores the two locales, creates an
 * xliff root carrying a version attribute and an import processing instruction, then adds one file
 * element holding an empty header and a body. The body walks the entries in order: plural entries
 * become a group of trans-units whose ids share one counter-based prefix plus a bracketed index,
 * and other entries become single trans-units. Comments, msgctxt, previous values, flags and
 * unknown keywords become notes, context-groups and prop-groups on each unit. The instance counter
 * mCounter is only ever incremented, so ids keep rising across repeated convert calls on one
 * instance.
 */
package com.ralritor.loc.po;

import com.ralritor.lfe.xliff.XliffMiscellany;
import com.ralritor.loc.LocUtils;
import com.ralritor.xml.XMLUtilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;

import org.apache.xerces.dom.DOMImplementationImpl;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class POToXliffConverter
{
	/**
	 * Attribute name set on trans-units of yeucky entries; its value is the entry's yeucky prefix.
	 */
	public static String kYeuckyAttribute = "Yeucky";
	
	private static final String kDefaultXliffVersion = "1.0";
	public static final String kResTypeForPluralsGroup = "x-gettext-plurals";
	/**
	 * Localized resname given to every plural group, whatever the entry.
	 */
	public static final String kDefaultPluralGroupName = LocUtils.locString("Plural Group", "Used as the name of a group which is used to represent plural entries in a po file");
	
	/**
	 * Property names added to a unit when the original or the translation begins with an empty
	 * line; the value is always kPropertyIsTrue.
	 */
	public static final String kOriginalStartsOnNewLineProperty = "OriginalStartsOnNewLine";
	public static final String kTranslationStartsOnNewLineProperty = "TranslationStartsOnNewLine";
	public static final String kPropertyIsTrue = "true";
	
	/**
	 * Note authors for plural groups: the first unit gets a note from kPluralMarkerNoteAuthor
	 * holding msgid_plural, and each later unit gets one from kSingularMarkerNoteAuthor holding
	 * msgid.
	 */
	public static final String kPluralMarkerNoteAuthor = "Plural Form";
	public static final String kSingularMarkerNoteAuthor = "Singular Form";

	private static final int kDefaultPluralNotePriority = 2;

	public static final String kImporterTypeIsPO = "po";
	
	/**
	 * Bumped once per non-plural unit and once per plural group, e.g. a non-plural entry gets
	 * ".po:1" and a following plural entry gets ".po:2[0]", ".po:2[1]".
	 */
	private int mCounter = 0;
    private String mSourceLocale;
    private String mTargetLocale;
    	
	/**
	 * The locales must be stored before createAndAddFile runs, because the file attributes and
	 * each source and target xml:lang read these fields.
	 */
	public Document convert(PODocument po, String sourceLocale, String targetLocale)
	{
        mSourceLocale = sourceLocale;
		mTargetLocale = targetLocale;
		
		Document document = createDOM();	
		document.getDocumentElement().setAttribute("version", kDefaultXliffVersion);
		XMLUtilities.createAndAddProcessingInstruction(document, "LFE-Import",  "type",  kImporterTypeIsPO);
		
		createAndAddFile(document,po); 
		return document;
	}
	


	private Document createDOM()	
	{
		DOMImplementation impl = new DOMImplementationImpl();
		return impl.createDocument(null, "xliff", null);
	}
	
	private Element createAndAddBody(Element file, PODocument po)
	{
		Element body = file.getOwnerDocument().createElement("body");
		file.appendChild(body);

		// Entries keep their PO order; having msgid_plural text is what selects the plural path.
		int numEntries = po.countEntries();
		for (int i = 0; i < numEntries; i++)
		{
			POEntry entry = po.getEntryByIndex(i);
			
			if(entry.hasOriginalPluralText())
				handlePluralEntry(body, entry);
			else
				handleNonPluralEntry(body, entry);
		}

		return body;
	}
	
	/**
	 * Produces an empty header; being protected, a subclass can override it to fill one in.
	 */
	protected void createAndAddHeader(Element file, PODocument po)
	{
		Element header = file.getOwnerDocument().createElement("header");
		file.appendChild(header);
	}
	
	private Element createAndAddFile(Document document, PODocument po)
	{
		Element file = document.createElement("file");
		document.getDocumentElement().appendChild(file);
				
		file.setAttribute("original", po.getName());
		file.setAttribute("source-language", mSourceLocale);
		file.setAttribute("datatype", kImporterTypeIsPO);
		file.setAttribute("tool", getToolName());
		file.setAttribute("target-language", mTargetLocale);
		createAndAddHeader(file,po);
		createAndAddBody(file, po);
		return file;
	}
	

	private String getToolName()
	{
		return "RalriTor PO Importer";
	}
 	
	/**
	 * The first unit pairs msgid with translation 0; each later index i pairs msgid_plural with
	 * translation i. The plural translation list must hold at least one element, since index 0 is
	 * read unconditionally.
	 */
	private void handlePluralEntry(Element body, POEntry entry)
	{
		Element group = body.getOwnerDocument().createElement("group");
  
		group.setAttribute("restype", kResTypeForPluralsGroup);
		group.setAttribute("resname",kDefaultPluralGroupName);
		body.appendChild(group);
		
		// One counter increment serves the whole group, e.g. three translations with counter 7
		// give ".po:7[0]", ".po:7[1]" and ".po:7[2]".
		String commonIDPart = createIDString(++mCounter);
		String pluralID = createPlrualIDString(commonIDPart, 0);

		ArrayList plurals = entry.getPluralTranslations();

		Element pluralTransUnit = createAndAddTransUnit(group, entry.getOriginalText(), (String)plurals.get(0), entry.getPOStartingLineNumber(), pluralID, entry);
		// Comments are added after the unit exists because a fuzzy flag looks up the unit's target
		// element to mark it for review.
		addAllComments(entry, pluralTransUnit);
		addAnyMsgctxt(entry, pluralTransUnit);
		createAndAddNote(pluralTransUnit, kPluralMarkerNoteAuthor, entry.getOriginalPluralText(), kDefaultPluralNotePriority);
		handlePotentiallyYeuckyEntry(entry, pluralTransUnit);
		handleAnyEmptyStartLines(entry, pluralTransUnit);

		int count = plurals.size();
		if(count < 2) //only one translation present: add a non-translatable unit for the plural form
			createAndAddDummyPluralEntry(entry, group, commonIDPart);
		else
		{
			for(int i = 1; i < count; i++)
			{			
				pluralID = createPlrualIDString(commonIDPart, i);
	
				Element transUnit = createAndAddTransUnit(group, entry.getOriginalPluralText(), (String)plurals.get(i), entry.getPOStartingLineNumber(), pluralID, entry);
				addAllComments(entry, transUnit);
				addAnyMsgctxt(entry, transUnit);
				createAndAddNote(transUnit, kSingularMarkerNoteAuthor, entry.getOriginalText(), kDefaultPluralNotePriority);
				handlePotentiallyYeuckyEntry(entry, transUnit);
				handleAnyEmptyStartLines(entry, transUnit);
			}
		}
	}
	
	private void addAnyMsgctxt(POEntry entry, Element transUnit)
	{
		if(entry.hasMsgctxt())
			addContext(entry.getMsgctxt(), "x-msgctxt", true, transUnit);	
	}



	/**
	 * Adds unit [1] with msgid_plural as source, a copy of translation 0 as target and
	 * translate="no", so the group still shows both forms.
	 */
	private void createAndAddDummyPluralEntry(POEntry entry, Element group, String commonIDPart) 
	{
		String pluralID = createPlrualIDString(commonIDPart, 1);

		Element pluralTransUnit = createAndAddTransUnit(group, entry.getOriginalPluralText(), (String)entry.getPluralTranslations().get(0), entry.getPOStartingLineNumber(), pluralID, entry);
		pluralTransUnit.setAttribute("translate", "no");
		addAllComments(entry, pluralTransUnit);
		addAnyMsgctxt(entry, pluralTransUnit);
		createAndAddNote(pluralTransUnit, kSingularMarkerNoteAuthor, entry.getOriginalText(), kDefaultPluralNotePriority);
		handlePotentiallyYeuckyEntry(entry, pluralTransUnit);
		handleAnyEmptyStartLines(entry, pluralTransUnit);
	}

	/**
	 * Appends the index in brackets, e.g. ".po:4" and 2 give ".po:4[2]".
	 */
	private String createPlrualIDString(String commonIDPart, int i) 
	{
		return new StringBuffer().append(commonIDPart).append("[").append(i).append("]").toString();
	}

	
	private void handleAnyEmptyStartLines(POEntry entry, Element transUnit)
	{
		if(entry.isOriginalStartsWithEmptyLine())
			XliffMiscellany.addProperty(transUnit, kOriginalStartsOnNewLineProperty,kPropertyIsTrue);
		if(entry.isTranslationStartsWithEmptyLine())
			XliffMiscellany.addProperty(transUnit, kTranslationStartsOnNewLineProperty,kPropertyIsTrue);
	}
	
	private void createAndAddNote(Element transUnit, String name, String text, int priority)
	{
		// A null name falls back to the generated-comment author constant.
		String author = name == null ? PODefinitions.kLFEGeneratedCommentAuthor : name;
		Element note = XMLUtilities.createAndAddElement("note", text, transUnit);
		note.setAttribute("from", author);
		note.setAttribute("priority", Integer.toString(priority)); 	
	}

	/**
	 * Passes a null id so createAndAddTransUnit draws a fresh counter value; no marker note is
	 * added.
	 */
	private Element handleNonPluralEntry(Element body,POEntry entry) 
	{
		Element transUnit = createAndAddTransUnit(body, entry.getOriginalText(), 
                          entry.getTranslatedText(),entry.getPOStartingLineNumber(),null, entry);
		addAllComments(entry, transUnit);
		addAnyMsgctxt(entry, transUnit);
		handleAnyEmptyStartLines(entry, transUnit);
		handlePotentiallyYeuckyEntry(entry, transUnit);
		return transUnit;
	}



	private Element createAndAddTransUnit(Element group, String sourceText, String translationText, int startingLine, String id, POEntry entry) 
	{
		Element transUnit = group.getOwnerDocument().createElement("trans-unit");
		// The ts attribute records the entry's starting line in the PO file.
		transUnit.setAttribute("ts", Integer.toString(startingLine));
		group.appendChild(transUnit);
		
		if(null == id)
			transUnit.setAttribute("id", createIDString(++mCounter));
		else
			transUnit.setAttribute("id", id);
		
		// Child order is fixed here: previous-value contexts first, then source, then target, then
		// unknown keywords.
		if(entry.hasPreviousMsgid())
			addPreviousMsgid(transUnit, entry.getPreviousMsgid());
		if(entry.hasPreviousMsgidPlural())
			addPreviousMsgidPlural(transUnit, entry.getPreviousMsgidPlural());
		if(entry.hasPreviousMsgctxt())
			addPreviousMsgContext(transUnit, entry.getPreviousMsgctxt());
		
		
		createAndAddTransUnitSubElement(transUnit,"source",sourceText,mSourceLocale);
		createAndAddTransUnitSubElement(transUnit,"target",translationText,mTargetLocale);
		
		addAnyUnknownKeywords(entry, transUnit);
		return transUnit;
	}

	
	/**
	 * Counter 3 yields ".po:3".
	 */
	static public String createIDString(int counter) 
	{
		return new StringBuffer().append(".po:").append(counter).toString();
	}
		
	private void addAllComments(POEntry entry, Element transUnit)
	{
		int count = entry.countComments();
		// Each comment goes to the first test that accepts it, in the order flag, reference,
		// translator; anything else is kept verbatim as an unknown comment.
		for(int i = 0; i < count; i++)
		{
			String comment = entry.getCommentByIndex(i);
			if(POUtilities.isFlagComment(comment))
				addAllFlagsInComment(transUnit, comment);
			else if(POUtilities.isReferenceComment(comment))
				addAllReferencesInComment(transUnit,comment);
			else if(POUtilities.isTranslatorsComment(comment))
				addNoteElement(transUnit, comment);
			else
				preserveUnknownComment(comment, transUnit);
		}
	}

	protected void preserveUnknownComment(String comment, Element transUnit)
	{
		// Each unknown comment gets its own prop-group with a single prop.
		Element group = XMLUtilities.createAndAddElement("prop-group", null,transUnit);
		Element prop = XMLUtilities.createAndAddElement("prop",comment,group);
		prop.setAttribute("prop-type", "x-po-unknown-comment");
	}

	/**
	 * Previous values are stored as non-mandatory contexts, unlike msgctxt, which addAnyMsgctxt
	 * marks mandatory.
	 */
	protected void addPreviousMsgContext(Element transUnit, String previousContext) 
	{
		addContext(previousContext, "x-previous-msgctxt", false, transUnit);
	}
	
	protected void addPreviousMsgid(Element transUnit, String previousMsgid) 
	{
		addContext(previousMsgid, "x-previous-msgid", false, transUnit);
	}
	
	
	protected void addPreviousMsgidPlural(Element transUnit, String previousMsgidPlural) 
	{
		addContext(previousMsgidPlural, "x-previous-msgid-plural", false, transUnit);
	}

	
	protected void addAnyUnknownKeywords(POEntry entry, Element transUnit)
	{
		// Each unknown keyword becomes its own prop-group, in the iteration order of the entry's
		// keyword collection.
		Iterator i = entry.getUnknownKeywordItems().iterator();
		while(i.hasNext())
			addUnknownKeyword((String) i.next(), transUnit);
	}
	
	protected void addUnknownKeyword(String keyword, Element transUnit)
	{
		Element group = XMLUtilities.createAndAddElement("prop-group", null,transUnit);
		Element prop = XMLUtilities.createAndAddElement("prop",keyword,group);
		prop.setAttribute("prop-type", "x-po-unknown-keyword");

	}
		
	/**
	 * All PO contexts share the group name "po-context"; mandatory maps to match-mandatory "yes"
	 * or "no".
	 */
	private void addContext(String context, String contextType, boolean mandatory, Element transUnit)
	{
		Element contextGroup = XMLUtilities.createAndAddElement("context-group", null, transUnit);
		contextGroup.setAttribute("name", "po-context");
		contextGroup.setAttribute("purpose", "match information");
		Element contextForGroup = XMLUtilities.createAndAddElement("context", context, contextGroup);
		contextForGroup.setAttribute("context-type", contextType);
		contextForGroup.setAttribute("match-mandatory", mandatory ? "yes" : "no");	
	}

	protected void addAllReferencesInComment(Element transUnit, String comment)
	{
		// Each match adds one location reference from group 1 (file) and group 2 (line); if
		// nothing matches, the whole comment is kept as an unknown reference context group.
		Matcher m = POUtilities.kReferenceCommentGroupPattern.matcher(comment);
		boolean foundSome = false;
		while (m.find())
	  	{
			foundSome = true;
			addOneReference(transUnit, m.group(1), m.group(2));
	 	}
		if(!foundSome)
			addUnkownReferenceComment(transUnit, comment);//if it is a reference, but one in a new sort of format, create a context-group out of it we can see and fix later
	}

	protected void addUnkownReferenceComment(Element transUnit, String comment)
	{
		XliffMiscellany.addContextGroup(transUnit, "po-reference", "unknown", "unknown_comment", comment);
		
	}

	private void addOneReference(Element transUnit, String file, String line)
	{
		XliffMiscellany.addContextGroup(transUnit, "po-reference", "location", "sourcefile", file, "linenumber", line);
	}

	protected void addAllFlagsInComment(Element transUnit, String comment)
	{
		// Every match contributes its group 1 as one flag, so a comment listing several flags
		// yields several context groups.
		Matcher m = POUtilities.kFlagCommentFlagGroupPattern.matcher(comment);
		while (m.find())
	  		addOneFlag(transUnit, m.group(1));
	  
	}

	private void addOneFlag(Element transUnit, String flag)
	{
		// The fuzzy test ignores case; every other flag is stored as a po-flag context group.
		if(flag.toLowerCase().equals("fuzzy"))
			addFuzzyComment(transUnit);
		else
			XliffMiscellany.addContextGroup(transUnit, "po-flag", "generally for error checking", "flag", flag);
	}

	private void addFuzzyComment(Element transUnit)
	{
		transUnit.setAttribute("approved", "no");
		
		//need to find the target element in the trans unit and add 
		// state="needs-review-translation"
		Element targetElem = XMLUtilities.getFirstDirectElement(transUnit, "target", true);
		if(null != targetElem)
			targetElem.setAttribute("state", "needs-review-translation");	
	}
	
	/**
	 * A yeucky entry is made non-translatable unless it is fuzzy; the prefix attribute is set in
	 * both cases.
	 */
	private void handlePotentiallyYeuckyEntry(POEntry entry, Element transUnit)
	{
		if(entry.isYeucky())
		{
			if(false == entry.hasFuzzyFlag())
				transUnit.setAttribute("translate","no");
			transUnit.setAttribute(kYeuckyAttribute, entry.getYeuckyPrefix());
		}
	}

	private void addNoteElement(Element transUnit, String comment)
	{
		Element note = transUnit.getOwnerDocument().createElement("note");
		transUnit.appendChild(note);

		String type = POEntry.getCommentType(comment);
		// Priority 3 for translator comments, 2 for flag comments containing the lowercase word
		// "fuzzy", and 5 otherwise; the from attribute is the comment type.
		String priority = "5";
		
		if(type.equals(PODefinitions.kTranslatorCommentAuthor))
			priority = "3";
		else if(type.equals(PODefinitions.kFlagCommentAuthor) && -1 != comment.indexOf("fuzzy"))
			priority = "2";
		
		note.setAttribute("from", POEntry.getCommentType(comment));
		note.setAttribute("priority", priority);
		
		XMLUtilities.setElementValue(note, POEntry.getCommentText(comment));
	}
		
		

	private void createAndAddTransUnitSubElement(Element transUnit, String name, String text, String language)
	{
		Element el = transUnit.getOwnerDocument().createElement(name);
		transUnit.appendChild(el);
		// xml:lang comes from the locale passed in, the source locale for source and the target
		// locale for target.
		el.setAttribute("xml:lang", language);
		XMLUtilities.setElementValue(el, text);
	}
	
	
}
