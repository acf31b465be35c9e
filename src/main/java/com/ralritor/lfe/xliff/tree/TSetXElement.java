/*
 * Wraps an XLIFF trans-unit and works on its source, target, notes, warnings and alt-trans
 * children. Values derived from the tree (owner file, locales, filename, linked units, max chars,
 * alt-trans helper) are cached lazily in fields and stay stale until breakCache clears them. Most
 * edits that change the translation, notes or warnings report to mChangeHelper after the DOM is
 * changed, so listeners see the new tree.
 */
package com.ralritor.lfe.xliff.tree;

import com.ralritor.lfe.prefs.UtilityPrefs;
import com.ralritor.lfe.xliff.AltTransHelper;
import com.ralritor.loc.LocUtils;
import com.ralritor.xml.XMLAddInlineElements;
import com.ralritor.xml.XMLUtilities;
import com.ralritor.xml.utils.InlineHelper;

import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

public class TSetXElement extends XElement
{
	private FileXElement mFileXElement;
	private String mFilename;
	private String mSourceLocale;
	private String mTargetLocale;
	private Vector mLinkedElements; // Other Trans Units with the same Original Text
	/**
	 * -1 means either not yet computed or no character limit.
	 */
	private int mMaxChars = -1;
	private XElementChangeHelper mChangeHelper = XElementChangeHelperFactory.newHelper(this);
	private static final String kWarningTag = "warning";
	private static final String kWarningTypeAttribute = "type";
	boolean mHasLinkedItems;
	boolean mHasLinkedItemsChecked;

	protected AltTransHelper mAltTransHelper;

	public TSetXElement(Element tsetXElement)
	{
		super(tsetXElement);
	}

	/**
	 * mHasLinkedItems is not reset here.
	 */
	protected void breakCache()
	{
		mMaxChars = -1;
		mFileXElement = null;
		mFilename = null;
		mSourceLocale = null;
		mTargetLocale = null;
		mLinkedElements = null;
		mHasLinkedItemsChecked = false;
		mAltTransHelper = null;
	}

	public void addAlternativeTranslation(String sourceText, String sourceLangCode, String targetText, String targetLangCode) 
	{
		// The new alt-trans is appended as the last child, with source before target and each
		// tagged with its xml:lang.
		Element altTransElement = getOwnerDocument().createElement("alt-trans");
		getDOMElement().appendChild(altTransElement);

		XMLUtilities.createAndAddElement("source", sourceText, altTransElement)
		.setAttribute("xml:lang", sourceLangCode);

		XMLUtilities.createAndAddElement("target", targetText, altTransElement)
		.setAttribute("xml:lang", targetLangCode);
	}

	public Element addNote(String from, String note, String priorityLevel) 
	{
		Element noteElement = createAndAddElement("note", note);
		noteElement.setAttribute("from", from);
		noteElement.setAttribute("priority", priorityLevel);
		// Notes added here are always marked editable, and the listener is told only after the
		// note is in the tree.
		noteElement.setAttribute("editable", "yes");

		mChangeHelper.noteAdded(noteElement);
		return noteElement;
	}


	public Element addNote(Element note) 
	{
		// importNode deep-copies the note into this unit's document, so a note taken from another
		// document can be appended. The caller's element is left untouched.
		Element localNote = (Element) importNode(note, true);

		getDOMElement().appendChild(localNote);

		mChangeHelper.noteAdded(localNote);

		return localNote;
	}


	public void addWarning(String warningType, String extraInfo)
	{
		// Any failure is swallowed, so in that case no warning element exists and no notification
		// is sent.
		try
		{
			Element note = createAndAddElement(kWarningTag, extraInfo);
			note.setAttribute(kWarningTypeAttribute, warningType);

			mChangeHelper.warningAdded(note);
		} 
		catch(Exception e)
		{
		}
	}


	/**
	 * Walks the source elements the iterator yields for the whole owner document. It keeps those
	 * whose parent is a trans-unit, which excludes alt-trans sources, and whose text equals this
	 * unit's source text, but leaves out this unit itself by identity. The cost grows with
	 * document size, which is why getLinkedElements caches the result.
	 */
	protected Vector elementsWithSameOriginalText()
	{
		Vector linkedElements = new Vector();

		NodeIterator sourceIterator = XMLUtilities.createNamedElementIterator(getOwnerDocument(), 
				"source");

		Element sourceElement;

		while(null != (sourceElement = (Element)sourceIterator.nextNode()))
		{
			Element parent = (Element)sourceElement.getParentNode();

			if(parent.getNodeName().equals("trans-unit") &&
					XMLUtilities.getElementValue(sourceElement).equals(getSourceText()))
			{
				Element tsetParent = (Element)sourceElement.getParentNode();

				if(tsetParent != getDOMElement())
				{
					linkedElements.add(tsetParent);
				}
			}
		}

		return linkedElements;
	}

	public Element getSourceElement()
	{
		return getSingleChildElement("source");
	}

	public String getSourceText()
	{	
		return XMLUtilities.getElementValue(getSourceElement());
	}

	public NodeIterator getDirectNotesIterator()
	{
		return XMLUtilities.createNamedElementIterator(getOwnerDocument(), 
				getDOMElement(),
				"note");
	}



	public String getDataType()
	{
		return getOwnerFileXElement().dataType();
	}

	/**
	 * The source's xml:lang wins, then the file's source-language. The result is cached until
	 * breakCache. A source child is expected to be present.
	 */
	public String getSourceLocale()
	{
		if(null == mSourceLocale)
		{
			if(getSourceElement().hasAttribute("xml:lang"))
			{
				mSourceLocale = getSourceElement().getAttribute("xml:lang");
			}
			else
			{
				mSourceLocale = getOwnerFileXElement().sourceLocale();	
			}

			if(null == mSourceLocale)
			{
				new Exception("Couldn't find SourceLocale for " + this).printStackTrace();
			}
		}

		return mSourceLocale;
	}

	public String getTargetLocale() 
	{
		// Tries the target's xml:lang, then the file's target-language, then the user preference
		// General.DefaultTargetLocale with "fr" as its default. For example, with no target and
		// target-language="de" the result is "de". Empty strings at each step fall through to the
		// next one.
		if(null == mTargetLocale)
		{
			mTargetLocale = null;

			Element translationElement = getTranslationElement();

			if(null != translationElement)
			{
				String locale = translationElement.getAttribute("xml:lang");

				if(0 != locale.length())
				{
					mTargetLocale = locale;
				}
			}

			if(null == mTargetLocale)
			{
				String targetLocale = getOwnerFileXElement().getTargetLocale();

				if(0 != targetLocale.length())
				{
					mTargetLocale = targetLocale;
				}
			}

			if(null == mTargetLocale || mTargetLocale.equals(""))
			{
				mTargetLocale = UtilityPrefs.userPrefs().getPref("General.DefaultTargetLocale", "fr");
			}
		}

		return mTargetLocale;
	}

	public String getTranslationText()
	{			
		String translation;

		// Any exception while reading the target yields "", so callers treat a failure and an
		// empty translation alike.
		try
		{
			translation = XMLUtilities.getElementValue(getTranslationElement());
		} 
		catch(Exception e)
		{
			translation = "";
		}

		return translation;
	}

	public Element getTranslationElement()
	{
		return getSingleChildElement("target");
	}

	public Element getOrCreateTranslationElement()
	{
		Element translationElement = getTranslationElement();

		if(null == translationElement)
		{
			// A newly made target is placed after the source element by insertNewNodeAfter.
			translationElement = getOwnerDocument().createElement("target");

			XMLUtilities.insertNewNodeAfter(translationElement,getSourceElement());
		}

		return translationElement;
	}

	/**
	 * Returns "" both when there is no target and when the target has no state attribute.
	 */
	public String getTranslationState()
	{
		String state = "";

		Element translationElement = getTranslationElement();

		if(null != translationElement)
		{
			state = translationElement.getAttribute("state");
		}

		return state;

	}

	/**
	 * Does nothing, and sends no notification, when the state is unchanged. A differing state
	 * goes on the target, which is made when there is none.
	 */
	public void setTranslationState(String newState)
	{
		String oldState = getTranslationState();

		if(!oldState.equals(newState))
		{
			getOrCreateTranslationElement().setAttribute("state", newState);

			mChangeHelper.translationStateChanged(oldState, newState);
		}
	}

	public void setApproved(boolean approved)
	{
		// Unlike the translation setters, this sends no change notification.
		getDOMElement().setAttribute("approved", approved ? "yes" : "no");
	}

	public boolean isTranslatable()
	{
		 // Only the exact value "no" makes a unit untranslatable. A missing attribute reads as ""
		 // and counts as translatable.
		 return false == getDOMElement().getAttribute("translate").equals("no");
	}

	/**
	 * Only direct children count. The first match is returned, any extra ones are ignored, and
	 * null is returned when there is none.
	 */
	public Element getSingleChildElement(String childName)
	{
		Vector children = XMLUtilities.getDirectElementsByTagName(getDOMElement(), childName);

		if(children.size() > 0)
		{
			return (Element)children.elementAt(0);
		}

		return null;
	}

	public FileXElement getOwnerFileXElement()
	{ 
		if(null == mFileXElement)
		{
			// The factory maps a "file" tag to FileXElement, and getParentFileElement stops only
			// at a "file" tag, which is why the cast holds.
			mFileXElement = (FileXElement)XliffElementFactory.createElement(getParentFileElement());
		}

		return mFileXElement;
	}

	public AltTransHelper getAltTransHelper()
	{
		if(null == mAltTransHelper)
		{
			mAltTransHelper = new AltTransHelper(getDOMElement());
		}

		return mAltTransHelper;
	}

	public int getAlternativeTranslationsCount() 
	{
		return getAltTransHelper().count();
	}

	public String getAlternativeTranslationByIndex(int altTransIndex) 
	{
		return getAltTransHelper().getAltTransByIndex(altTransIndex);
	}

	public String getAlternativeTranslationOriginalByIndex(int altTransIndex) 
	{
		return getAltTransHelper().getOriginalForAltTransByIndex(altTransIndex);
	}

	/**
	 * The cached list is not refreshed when other units change; only breakCache forces a new scan.
	 */
	public Vector getLinkedElements()
	{
		if(null == mLinkedElements)
		{
			mLinkedElements = elementsWithSameOriginalText();
		}

		return mLinkedElements;
	}


	public String getNiceResourceNameOrID()
	{
		String nice = getAttribute("resname");

		// Falls back to the localized "ID = " prefix followed by the id, e.g. "ID = 42" before
		// localization.
		if(null == nice || nice.equals(""))
		{
			nice = LocUtils.locString("ID = ", 
					"followed by the value of the Xliff ID attribute") + getAttribute("id");
		}

		return nice;                 
	}

	protected int getMaxChars()
	{
		if(-1 == mMaxChars)
		{
			String sizeUnit = getAttribute("size-unit");

			// A limit applies only when size-unit is exactly "char". For example, maxwidth="40"
			// gives 40, while a missing or unparsable maxwidth leaves -1, so such units re-read
			// the attributes on every call.
			if("char".equals(sizeUnit))
			{
				try
				{
					mMaxChars = Integer.parseInt(getAttribute("maxwidth"));
				}
				catch(NumberFormatException nfe) 
				{      
				}
			}
		}

		return mMaxChars;
	}

	public String getOwnerInterestingFilename()
	{
		if(null == mFilename)
		{
			mFilename = FileXElement.interestingFilename(getParentFileElement());
		}

		return mFilename;
	}
	
	public String getOriginalFilePath()
	{		
		return getOwnerFileXElement().fullPath();
	}

	public String getTranslationPhaseName()
	{
		Element translationElement = getTranslationElement();

		return null == translationElement ? "" : translationElement.getAttribute("phase-name");
	}

	public String getUniqueID()
	{
		return getDOMElement().getAttribute("id");
	}

	public boolean hasAlternativeTranslations()
	{
		return 0 < getAlternativeTranslationsCount();
	}

	public boolean hasMaxChars()
	{
		return -1 != getMaxChars();
	}

	public boolean hasLinkedItems()
	{
		return 0 != getLinkedElements().size();                      
	}

	public boolean hasTranslationWarnings()
	{
		return false;
	}

	public boolean hasWarning(String warningType) 
	{
		boolean foundWarning = false;

		// Stops at the first warning element whose type attribute equals warningType.
		NodeIterator iteratorNotes = XMLUtilities.createNamedElementIterator(getDOMElement(), kWarningTag);

		Element note;
		while(null != (note = (Element)iteratorNotes.nextNode()))
		{
			String type = note.getAttribute(kWarningTypeAttribute);

			if(type.equals(warningType))
			{
				foundWarning = true;
				break;
			}
		}

		return foundWarning;
	}

	public void removeNote(Element note)
	{
		// The listener receives the note after it has been detached.
		XMLUtilities.removeNode(note);
		mChangeHelper.noteRemoved(note);
	}

	public void removeWarning(String warningType)
	{
		NodeIterator iterator = XMLUtilities.createNamedElementIterator(getDOMElement(), kWarningTag);
		Element note;

		while(null != (note = (Element)iterator.nextNode()))
		{
			String type = note.getAttribute(kWarningTypeAttribute);

			if(type.equals(warningType))
			{
				// Only the first matching warning is removed, and it must be a direct child of the
				// trans-unit, which is where addWarning appends warnings.
				getDOMElement().removeChild(note);
				mChangeHelper.warningRemoved(note);
				break;
			}
		}
	}

	public void setNote(Element noteElement, String newNote) 
	{
		// Only text nodes are replaced, so other children such as inline elements stay, with the
		// new text appended after them. No change notification is sent.
		XMLUtilities.removeChildrenOfType(noteElement, Node.TEXT_NODE);

		noteElement.appendChild(getOwnerDocument().createTextNode(newNote));
	}

	public void setTranslation(String translation)
	{
		// The old text must be read before getOrCreateTranslationElement runs, because an empty
		// result is what triggers copying default inlines from the source.
		String oldTranslation = getTranslationText();

		Element translationElement = getOrCreateTranslationElement();

		if(oldTranslation.length() == 0)
		{
			// The returned element is used from here on, since addAnyDefaultInlines hands back the
			// target to write into.
			translationElement = InlineHelper.sharedInstance().addAnyDefaultInlines(getSourceElement(), translationElement);
		}

		XMLUtilities.setElementValue(translationElement, translation);

		mChangeHelper.translationChanged(translation, oldTranslation);
	}

	public void changeTranslation(int rangeStart, int rangEnd, String textToInsert)
	{
		String oldTranslation = getTranslationText();
		Element translationElement = getOrCreateTranslationElement();

		if(oldTranslation.length() == 0)
		{
			translationElement = InlineHelper.sharedInstance().addAnyDefaultInlines(getSourceElement(), translationElement);
		}

		// Replaces the text between rangeStart and rangEnd in the target with textToInsert.
		XMLUtilities.changeElementValue(translationElement, rangeStart, rangEnd, textToInsert);

		String newTranslation = getTranslationText();

		// An edit that leaves the translation empty removes the target entirely, so "no
		// translation" is always represented by a missing target element, never an empty one.
		if(0 == newTranslation.length())
		{
			translationElement = getOrCreateTranslationElement();

			Node parent = translationElement.getParentNode();
			parent.removeChild(translationElement);
		}

		// The reported new text is read back after the edit, not computed from the arguments.
		mChangeHelper.translationChanged(newTranslation, oldTranslation);
	}

	public void useAltTransAtIndex(int altTransIndex)
	{
		// Going through setTranslation gives the same default-inline handling and notification as
		// a typed translation.
		setTranslation(getAlternativeTranslationByIndex(altTransIndex));
	}


	public void addInlineElements(List inlineElemets, int startOffset, int endOffset) throws Exception
	{
		// Pastes into the existing target without creating one, so a target should already be
		// present.
		XMLAddInlineElements.sharedInstance().paste(inlineElemets, getTranslationElement(), startOffset, endOffset);
		mChangeHelper.inlineElementsChanged();
	}
}
