/*
 * Converts a work-glossary XML document, read from a Reader, into an XLIFF DOM. The public convert
 * parses the input and builds a fresh XLIFF document only when the error vault holds no errors. It
 * then sorts the glossary's File elements and turns each into an XLIFF file element whose data
 * type comes from its Filepath extension. Nib items are bucketed by the control type that starts
 * each Description, and resource items are grouped by runs of adjacent items sharing a resource
 * type and then a resource instance. Other files get one flat trans-unit per TextItem, and every
 * group and trans-unit draws its id from one static counter.
 */
package com.ralritor.loc.xliff;

import com.ralritor.lfe.utils.FileUtilities;
import com.ralritor.lfe.xliff.XliffMiscellany;
import com.ralritor.loc.appleglot.TextItemComparator;
import com.ralritor.xml.CombinedErrorVault;
import com.ralritor.xml.XMLUtilities;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;
import org.w3c.dom.traversal.NodeIterator;

public class WGToXliffConverter
{
	/**
	 * A target equal to this is handed on as null rather than as an empty string.
	 */
	private static final String kEmptyText = "";
	public static final String kNibDataType = "nib";
	public static final String kResourceDataType = "rsrc";
	private static final String kResourceFileExtension = ".rsrc";
	private static final String kResTypeDelimiter = " ";
	public static final String kStringsDataType = "strings";
	private static final String kStringsFileExtension = ".strings";
	/**
	 * Static, so the counter is shared by every instance and keeps rising across conversions in
	 * one JVM; it is never restarted at AG1 for a new document.
	 */
	private static int mUniqueIDIndex = 0;
	private String mToolName = "LocFactory Editor";
	/**
	 * Set by convert(Document) before any file is converted; every group and trans-unit is created
	 * in this document.
	 */
	protected Document mXliffDocument;
	
	private static final String kResInstanceDelimiter = ":";
	public static final String kDefaultContextNoteAuthor = "Context";
	public static final String kDefaultContextNotePriority = "10";
	public static final String kStringsFileContextNotePriority = "6";

	private static final String kNibFileExtension = ".nib.strings";
	private static final String kNibResTypeDelimiter = " ";
	public static final String kStringResType = "string";

/**
 * Uses a new instance per call, so mXliffDocument is not shared between calls; the result is null
 * when parsing recorded errors.
 */
public static Document convert(Reader in, CombinedErrorVault errorVault)
{
	return new WGToXliffConverter().convert(in, errorVault, true);
}
private void addTranslationsFromFile(Element wgFile, Element xliffFile, String type)
{
	Element body = getBodyElement(xliffFile);
	String uniqueResId = "TextItem";
	// Each TextItem becomes one trans-unit directly under the body, in document order, with no
	// grouping and note priority 6.
	NodeIterator itemIter = XMLUtilities.createNamedElementIterator(wgFile, uniqueResId);
	for (Element item = null; null != (item = (Element)itemIter.nextNode());)
	{
		body.appendChild(createTransUnit(item, type, kStringsFileContextNotePriority));
	}
}
private void addNote(Element transUnit, String text, String from, String priority)
{
	Document doc = transUnit.getOwnerDocument();
	Element note = doc.createElement("note");
	note.setAttribute("from", from);
	if (null != priority)
		note.setAttribute("priority", priority);
	Text noteNoteText = doc.createTextNode(text);
	note.appendChild(noteNoteText);
	// Appended, so the note follows the unit's source and target.
	transUnit.appendChild(note);
}
private void addTranslationsFromRsrcFile(Element wgFile, Element xliffFile)
{
	Element body = getBodyElement(xliffFile);

	// Group consecutive items by resType.
	NodeIterator itemIter = XMLUtilities.createNamedElementIterator(wgFile, "TextItem");

	for (Element textItem = null; null != (textItem = (Element)itemIter.nextNode());)
	{
		// tryGroupByResType consumes a whole run of same-type items itself and leaves the iterator
		// before the first item of another type, so only an item whose successor differs in type
		// is added singly here. For positions "STR# 128:1", "STR# 128:2", "MENU 129:1", the first
		// two go into a STR# group holding a nested 128 group, and the MENU item is appended
		// alone.
		if (false == tryGroupByResType(textItem, body, itemIter))
			body.appendChild(createTransUnit(textItem, getResType(textItem), kDefaultContextNotePriority));
	}
}
private void addTranslationsFromNibFile(Element wgFile, Element xliffFile)
{
	Element body = getBodyElement(xliffFile);

	// sortAndGroup returns a TreeMap, so the lists come out in ascending order of their type
	// string.
	for (Iterator itemsIter = sortAndGroup(wgFile).values().iterator(); itemsIter.hasNext();)
	{
		addNibItems( (List)itemsIter.next(), body );
	}
}
private void addNibItems(List items, Element body)
{
	Element parent = body;
	// A type with one item gets no group, and its trans-unit goes straight into the body. The
	// group is named after the first item's type, which every item in the list shares.
	if (items.size() > 1)
	{
		Element group = XliffMiscellany.createGroup(mXliffDocument, generateSimpleUniqueID(), getNibItemResType((Element)items.get(0)));
		body.appendChild(group);
		parent = group;
	}
	// Sort the items within the group.
	Collections.sort(items, new TextItemComparator());

	for (Iterator nibItems = items.iterator(); nibItems.hasNext();)
	{
		Element textItem = (Element)nibItems.next();
		parent.appendChild(createTransUnit(textItem, getNibItemResType(textItem), null));
	}
}
private Map sortAndGroup(Element wgFile)
{
	NodeIterator itemIter = XMLUtilities.createNamedElementIterator(wgFile, "TextItem");
	// Keyed by getNibItemResType; each list keeps document order until addNibItems sorts it.
	TreeMap groups = new TreeMap();
	for (Element item = null; null != (item = (Element)itemIter.nextNode());)
	{
		String resType = getNibItemResType(item);
		List g = (List)groups.get(resType);
		if (null == g)
			g = new ArrayList();
		g.add(item);
		groups.put(resType, g);
	}
	return groups;
}
/**
 * Text of the trimmed Description up to its first space: "NSMenuItem (Open)" yields "NSMenuItem",
 * and " NSButton ", as XliffToWGConverter builds it for a nib unit without notes, "NSButton".
 */
private String getNibItemResType(Element textItem)
{
	Element description = (Element)textItem.getElementsByTagName("Description").item(0);
	String rawValue = XMLUtilities.getElementValue(description).trim();
	int index = rawValue.indexOf(kNibResTypeDelimiter);
	return (-1 != index) ? rawValue.substring(0, index) : rawValue;
}
private Document convert(Document db)
{
	// Must be set before convertOneFile runs, because every element is created in this document.
	mXliffDocument = XliffMiscellany.createNewXliffDocument();

	for (Iterator files = sortFiles(db).iterator(); files.hasNext();)
		convertOneFile( (Element)files.next());

	return mXliffDocument;
}
private List sortFiles(Document db)
{
	Vector wgFiles = XMLUtilities.getDirectElementsByTagName(db.getDocumentElement(), "File");
	// FileElementComparator decides the order of the XLIFF file elements.
	Collections.sort(wgFiles, new FileElementComparator());
	return wgFiles;
}
private Document convert(Reader in, CombinedErrorVault errorVault, boolean bValidating)
{
	Document xliff = null;

	Document db = XMLUtilities.parse(in, errorVault);

	// On any parse error no conversion runs and null is returned.
	if (false == errorVault.hasErrors())
	{
		xliff = convert(db);
	}

	return xliff;
	
}
private void convertOneFile(Element wgFile)
{
	// The languages come from the first TextItem of the whole glossary, so a File without one
	// gets them too.
	Element base = (Element)wgFile.getOwnerDocument().getElementsByTagName("base").item(0);
	String srcLang = base.getAttribute("loc");

	Element tran = (Element)wgFile.getOwnerDocument().getElementsByTagName("tran").item(0);
	String tarLang = tran.getAttribute("loc");

	String filename = getFilename(wgFile);
	String datatype = getDataType(wgFile);
	// getDataType returns one of these constant strings itself or null, so the identity comparison
	// matches the constants.
	if (WGToXliffConverter.kNibDataType == datatype)
	{
		// For a nib the extension is stripped through FileUtilities; XliffToWGConverter appends
		// .strings again to an original that ends in .nib.
		filename = FileUtilities.removeExtension(filename);
	}
	
	Element xliffFile = XliffMiscellany.createFileElement(mXliffDocument, filename,
														srcLang, tarLang, datatype,
														getToolName(), getProductName(wgFile),
														getProductVersion(wgFile), true);

	mXliffDocument.getDocumentElement().appendChild(xliffFile);

	// A name with none of the three known extensions gets a null datatype and falls to the last
	// branch, so its trans-units get a null type; .strings files use the type "string".
	if (WGToXliffConverter.kNibDataType == datatype)
		addTranslationsFromNibFile(wgFile, xliffFile);			
	else if (WGToXliffConverter.kResourceDataType == datatype)
		addTranslationsFromRsrcFile(wgFile, xliffFile);			
	else if (WGToXliffConverter.kStringsDataType == datatype)
		addTranslationsFromFile(wgFile, xliffFile, kStringResType);
	else
		addTranslationsFromFile(wgFile, xliffFile, datatype);
}
private Element createTransUnit(Element textItem, String type, String contextNotePriority)
{
	String sourceText = getSourceFromTextItem(textItem);
	String targetText = getTargetFromTextItem(textItem);

	if (targetText.equals(kEmptyText))
		targetText = null;

	String position = XMLUtilities.getElementValue((Element)textItem.getElementsByTagName("Position").item(0));

	// The id comes from the shared counter, and the first Position element of the item is passed
	// along unchanged.
	Element tu = XliffMiscellany.createTransUnit(mXliffDocument, position, type, generateSimpleUniqueID(), sourceText, targetText);

	String description = XMLUtilities.getElementValue((Element)textItem.getElementsByTagName("Description").item(0));
	// Nib items pass a null priority, so their note has none. Items with an empty Description get
	// no note.
	if (0 < description.length())
	{
		addNote(tu, description, kDefaultContextNoteAuthor, contextNotePriority);
	}
	return tu;
}
private String generateSimpleUniqueID()
{
	// Pre-increment, so the first id is AG1, then AG2 and so on.
	return "AG" + ++mUniqueIDIndex;
}
private Element getBodyElement(Element xliffFile)
{
	return (Element)xliffFile.getElementsByTagName("body").item(0);
}
private String getDataType(Element wgFile)
{
	String retValue = null;
	String filename = getFilename(wgFile);
	filename = filename.toLowerCase();
	// The name is lowercased first, so the match ignores case. .nib.strings must be tested before
	// .strings, because a nib file's name also ends with .strings; any other name yields null.
	if (filename.endsWith(kResourceFileExtension))
		retValue = kResourceDataType;
	else if (filename.endsWith(kNibFileExtension))
		retValue = kNibDataType;
	else if (filename.endsWith(kStringsFileExtension))
		retValue = kStringsDataType;
	return retValue;
}
private String getFilename(Element wgFile)
{
	return XMLUtilities.getElementValue( (Element)wgFile.getElementsByTagName("Filepath").item(0) ); 
}
private String getProductName(Element wgFile)
{
	return XMLUtilities.getElementValue(
			(Element) ((Element)wgFile.getParentNode()).getElementsByTagName("ProjName").item(0) ); 
}
private String getProductVersion(Element wgFile)
{
	// Always empty, so each file element gets an empty product version.
	return "";
}
private String getResInstance(Element textItem)
{
	String position = XMLUtilities.getElementValue( (Element)textItem.getElementsByTagName("Position").item(0) );
	int first = position.indexOf(kResTypeDelimiter);
	int second = position.indexOf(kResInstanceDelimiter);
	// Text between the first space and the first colon: "STR# 128:1" gives "128". Without either
	// delimiter the whole Position is returned.
	return (-1 != first && -1 != second) ? position.substring(first+1, second) : position;
}
private String getResType(Element textItem)
{
	String position = XMLUtilities.getElementValue( (Element)textItem.getElementsByTagName("Position").item(0) );
	int first = position.indexOf(kResTypeDelimiter);
	// Text before the first space: "STR# 128:1" gives "STR#". With no space, the whole Position is
	// returned.
	return (-1 != first) ? position.substring(0, first) : position;
}
private String getSourceFromTextItem(Element textItem)
{
	return XMLUtilities.getElementValue( (Element) textItem.getElementsByTagName("base").item(0) );
}
private String getTargetFromTextItem(Element textItem)
{
	return XMLUtilities.getElementValue( (Element) textItem.getElementsByTagName("tran").item(0) );
}
private String getToolName()
{
	return mToolName;
}
private boolean tryGroupByResInstance(Element prev, Element body, NodeIterator nodes)
{
	boolean bRetVal = false;
	String resInstance = getResInstance(prev);
	Element next = prev;
	// Peeks at the following item: nextNode then previousNode leaves the iterator just after prev
	// again, so the loop below first handles prev itself.
	Element nextNext = (Element)nodes.nextNode();
	if (null != nextNext)
		nodes.previousNode();

	// A group is made only when the next item shares both instance and type; a lone item returns
	// false so the caller adds it.
	if (null != nextNext && resInstance.equals(getResInstance(nextNext)) && getResType(prev).equals(getResType(nextNext)))
	{
		bRetVal = true;
		Element group = XliffMiscellany.createGroup(mXliffDocument, generateSimpleUniqueID(), resInstance);
		body.appendChild(group);
		do
		{
			if (false == resInstance.equals(getResInstance(next)) || false == getResType(prev).equals(getResType(next)))
			{
				// Steps back so the caller's next nextNode returns this non-matching item instead
				// of skipping it.
				nodes.previousNode();
				return bRetVal;
			}

			// Every item here has prev's type, and its unit goes into the instance group.
			group.appendChild(createTransUnit(next, getResType(prev), kDefaultContextNotePriority));
		} while (null != (next = (Element)nodes.nextNode()));
	}
	return bRetVal;
}
private boolean tryGroupByResType(Element prev, Element body, NodeIterator nodes)
{
	boolean bRetVal = false;
	String resType = getResType(prev);
	Element next = prev;
	// Same peek as in tryGroupByResInstance.
	Element nextNext = (Element)nodes.nextNode();
	if (null != nextNext)
		nodes.previousNode();

	if (null != nextNext && resType.equals(getResType(nextNext)))
	{
		bRetVal = true;
		// The group is named after the type, such as STR#, and sits in the body; instance groups
		// nest inside it.
		Element xgroup = XliffMiscellany.createGroup(mXliffDocument, generateSimpleUniqueID(), resType);
		body.appendChild(xgroup);
		do
		{
			if (false == resType.equals(getResType(next)))
			{
				nodes.previousNode();
				return bRetVal;
			}

			// When instance grouping takes a run, it has already consumed that run and stepped
			// back, so nextNode below yields the first item after it.
			if (false == tryGroupByResInstance(next, xgroup, nodes))
				xgroup.appendChild(createTransUnit(next, resType, kDefaultContextNotePriority));
		} while (null != (next = (Element)nodes.nextNode()));
	}
	return bRetVal;
}
}
