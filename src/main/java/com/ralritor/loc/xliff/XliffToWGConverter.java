/*
 * Converts an XLIFF DOM back into a work-glossary document: a Proj root holding a ProjName, then
 * one File per XLIFF file element with a TextItem per trans-unit. Each TextItem gets a Description
 * from the unit's notes, a Position from its resname and a TranslationSet of base and tran texts.
 * Source and target languages are read once from the first file element and cached, so every item
 * carries those two codes. The static convert uses a fresh instance each time, so the caches start
 * empty.
 */
package com.ralritor.loc.xliff;

import com.ralritor.xml.XMLUtilities;

import org.apache.xerces.dom.DOMImplementationImpl;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeIterator;

public class XliffToWGConverter
{
	/**
	 * These wrap a nib unit's restype when it has no notes: restype NSButton gives " NSButton ".
	 */
	private static final String kNibDescriptionConstant2 = " ";
	private static final String kNibDescriptionConstant1 = " ";
	private Document mWGDocument;
	private String mTargetLanguage;
	private String mSourceLanguage;

	private static final String kNibFileExtension = ".nib";
	private static final String kAGNibFileExtraExtension = ".strings";

public static Document convert(Document inputDocument)
{
	return new XliffToWGConverter().performConversion(inputDocument);
}
private Document performConversion(Document inputDocument)
{
	// Must exist before convertOneFile runs, because every element is created in it.
	mWGDocument = createEmptyWorkGlossaryDocument(inputDocument);
	NodeIterator fileNodes = XMLUtilities.createNamedElementIterator(inputDocument, "file");
	for (Element fileNode = null; null != (fileNode = (Element)fileNodes.nextNode());)
	{
		convertOneFile(fileNode);
	}
	return mWGDocument;
}
private void convertOneFile(Element xliffFileNode)
{
	Element wgFile = createWGFile(xliffFileNode);
	// File elements follow ProjName under the root, in the document order of the XLIFF files.
	mWGDocument.getDocumentElement().appendChild(wgFile);
	
	// getAttribute yields an empty string, not null, when datatype is missing, so the equals check
	// in createAndAddDescription never receives null.
	String datatype = xliffFileNode.getAttribute("datatype");
	// Finds trans-units at any depth, so units inside groups are flattened into the File in
	// document order.
	NodeIterator transUnitNodes = XMLUtilities.createNamedElementIterator(xliffFileNode, "trans-unit");
	for (Element transUnitNode = null; null != (transUnitNode = (Element)transUnitNodes.nextNode());)
	{
		createTextItem(wgFile, transUnitNode, datatype);
	}
}
private void createTextItem(Element wgFile, Element transUnitNode, String datatype)
{
	Element wgTextItem = mWGDocument.createElement("TextItem");
	wgFile.appendChild(wgTextItem);

	// The child order is Description, Position, then TranslationSet.
	createAndAddDescription(wgTextItem, transUnitNode, datatype);
	createAndAddPosition(wgTextItem, transUnitNode);

	Element wgTranslationSet = mWGDocument.createElement("TranslationSet");
	wgTextItem.appendChild(wgTranslationSet);

	Element wgBaseTransp = XMLUtilities.createAndAddElement("base", XMLUtilities.getElementValue(
										(Element)transUnitNode.getElementsByTagName("source").item(0)), wgTranslationSet);
	wgBaseTransp.setAttribute("loc", getSourceLanguage(transUnitNode));

	NodeList targetList = transUnitNode.getElementsByTagName("target");
	
	// The tran element is always created; when there is no target element, its text argument is
	// null.
	String targetText = null;
	if (0 < targetList.getLength())
		targetText = XMLUtilities.getElementValue((Element)targetList.item(0));
	Element wgTargetElt = XMLUtilities.createAndAddElement("tran", targetText, wgTranslationSet);
	wgTargetElt.setAttribute("loc", getTargetLanguage(transUnitNode));
	wgTargetElt.setAttribute("origin", "");
}
private String getTargetLanguage(Element xliffTransUnit)
{
	// Read from the first file element of the whole document rather than the unit's own file, and
	// cached for all later units.
	if (null == mTargetLanguage)
	{
		Element e = (Element)(XMLUtilities.getFirstDirectNode(xliffTransUnit.getOwnerDocument().getDocumentElement(), "file", false));
		mTargetLanguage = e.getAttribute("target-language");
	}
	return mTargetLanguage;
}
private String getSourceLanguage(Element xliffTransUnit)
{
	if (null == mSourceLanguage)
	{
		Element e = (Element)(XMLUtilities.getFirstDirectNode(xliffTransUnit.getOwnerDocument().getDocumentElement(), "file", false)); 
		mSourceLanguage = e.getAttribute("source-language");
	}
	return mSourceLanguage;
}
private void createAndAddPosition(Element wgTextItem, Element xliffTransUnit)
{
	Element wgPosition = mWGDocument.createElement("Position");
	wgTextItem.appendChild(wgPosition);
	
	// The resname becomes the Position, such as STR# 128:1; a missing resname gives an empty
	// string.
	wgPosition.appendChild(mWGDocument.createTextNode(xliffTransUnit.getAttribute("resname")));
}
private void createAndAddDescription(Element wgTextItem, Element xliffTransUnit, String datatype)
{
	String descriptionText = null;

	Element wgDescription = mWGDocument.createElement("Description");
	wgTextItem.appendChild(wgDescription);

	NodeList notes = xliffTransUnit.getElementsByTagName("note");
	// A nib unit's notes hold its Description, such as "NSMenuItem (Open)"; a nib unit without
	// notes gets one from its restype.
	if (datatype.equals(WGToXliffConverter.kNibDataType) && 0 == notes.getLength())
	{
		// A missing restype gives just the two spaces.
		descriptionText = kNibDescriptionConstant1 + xliffTransUnit.getAttribute("restype") + kNibDescriptionConstant2;
	}

	int noteCount = 0;
	if (0 < (noteCount = notes.getLength()))
	{
		// Notes are joined by newlines: notes "a" and "b" give "a\nb".
		for (int i = 0; i < noteCount; ++i)
		{
			String noteValue = XMLUtilities.getElementValue((Element)notes.item(i));
			if (null == descriptionText)
				descriptionText = noteValue;
			else
				descriptionText += "\n" + noteValue;
		}
	}
	// With no notes and no nib case, the Description stays an empty element.
	if (null != descriptionText)
		wgDescription.appendChild(mWGDocument.createTextNode(descriptionText));
}
private Element createWGFile(Element xliffFileNode)
{
	Element wgFile = mWGDocument.createElement("File");

	String original = xliffFileNode.getAttribute("original");
	// Case-sensitive: MainMenu.nib becomes MainMenu.nib.strings, which
	// WGToXliffConverter.getDataType classifies as a nib file.
	if (original.endsWith(kNibFileExtension))
		original += kAGNibFileExtraExtension;
	XMLUtilities.createAndAddElement("Filepath", original, wgFile);

	return wgFile;
}
private Document createEmptyWorkGlossaryDocument(Document inputDocument)
{
	DOMImplementation impl = new DOMImplementationImpl(); 
	// Xerces' DOM implementation creates a new document with root Proj, an empty namespace URI and
	// no doctype.
	Document doc = impl.createDocument("", "Proj", null);
	Element projName = doc.createElement("ProjName");
	doc.getDocumentElement().appendChild(projName);
	// The product name comes from the product-name attribute of the first file element.
	projName.appendChild(doc.createTextNode(((Element)inputDocument.getElementsByTagName("file").item(0)).getAttribute("product-name")));
	return doc;
}
}
