/*
 * Wraps an XLIFF file element. It reads the element's attributes (original path, locales,
 * datatype, product data) and finds its header/reference children and the element under which
 * groups belong. The static overloads take a raw element, so TSetXElement can read the same values
 * from a file element it has only found by walking up the tree. Every attribute read relies on DOM
 * getAttribute, which gives an empty string, not null, when the attribute is missing.
 */
package com.ralritor.lfe.xliff.tree;

import com.ralritor.xml.XMLUtilities;

import org.w3c.dom.Element;
import org.w3c.dom.traversal.NodeIterator;

public class FileXElement extends XElement
{
	private static final String kPathSeparatorChar = "/";

	/**
	 * Cuts the original path down after the first "Contents/Resources/" and then after the first
	 * ".lproj/". For example, "App/Contents/Resources/en.lproj/Main.strings" becomes
	 * "en.lproj/Main.strings" and then "Main.strings". A marker that is absent leaves the string
	 * as it is.
	 */
	static public String interestingFilename(Element fileElement)
	{
		String interestingFilename = takeAfterSubString(fullPath(fileElement), "Contents/Resources/");
		interestingFilename = takeAfterSubString(interestingFilename, ".lproj/");

		return interestingFilename;
	}

	public FileXElement(Element fileElement)
	{
		super(fileElement);
	}
	
	/**
	 * Returns the href of header/reference's "external-file" child, or null when there is none;
	 * a missing href gives an empty string.
	 */
	public String getExternalReferenceURL()
	{
		String referenceURL = null;
		Element referenceElement = getReferenceElement();

		if(null != referenceElement)
		{
			Element externalFile = (Element)XMLUtilities.getChildNamed(referenceElement, "external-file");

			if(null != externalFile)
			{			
				referenceURL = externalFile.getAttribute("href");
			}
		}

		return referenceURL;
	}
	
	
	public Element getInternalRefernceElement()
	{
		Element referenceElement = null;
		
		Element reference = getReferenceElement();

		if(null != reference)
		{
		
			referenceElement = (Element) XMLUtilities.getChildNamed(reference, "internal-file");
		}

		return referenceElement;
	}

	/**
	 * A file element is its own owning file, so lookups from a FileXElement resolve to itself
	 * instead of searching ancestors as XElement does.
	 */
	@Override
	public Element getParentFileElement() 
	{		
		return getDOMElement();
	}
	
	public Element getReferenceElement()
	{
		  Element referenceElement = null;
		  
		  Element headerElement = (Element) XMLUtilities.getChildNamed(getDOMElement(), "header");
		  
		  if(null != headerElement)
		  {
			  referenceElement = (Element) XMLUtilities.getChildNamed(headerElement, "reference");
		  }
		  
		  return referenceElement;
	}	
	
	/**
	 * For "macres" files this is the first node the group iterator yields under this element. It
	 * falls back to the file element itself when there is none, and for every other datatype.
	 */
	public Element getSuitableGroupingParent()
	{
		Element suitableParent = getDOMElement();

		if(null != dataType() && dataType().equals("macres"))
		{
			NodeIterator groupIterator = XMLUtilities.createNamedElementIterator(getDOMElement(),
					"group");

			suitableParent = (Element)groupIterator.nextNode();
		}

		if(null == suitableParent)
		{
			suitableParent = getDOMElement();
		}

		return suitableParent;
	}

	public String actualFilename()
	{
		return actualFilename(getDOMElement());
	}

	/**
	 * Takes the text after the last "/", so "a/b/c.strings" gives "c.strings". A path with no "/"
	 * gives lastIndexOf -1, start index 0, and the whole path.
	 */
	static public String actualFilename(Element fileElement)
	{
		String fullPath = fullPath(fileElement);

		return fullPath.substring(fullPath.lastIndexOf(kPathSeparatorChar) + 1, fullPath.length());
	}

	public String fullPath()
	{
		return fullPath(getDOMElement());
	}

	static public String fullPath(Element fileElement)
	{
		return fileElement.getAttribute("original");
	}

	public String product()
	{
		return getDOMElement().getAttribute("product-name");
	}

	public String productVersion()
	{
		return getDOMElement().getAttribute("product-version");
	}

	public String productBuild()
	{
		return getDOMElement().getAttribute("build-num");
	}

	public String getDateAttribute()
	{
		return getDOMElement().getAttribute("date");
	}

	public String dataType()
	{
		return getDOMElement().getAttribute("datatype");
	}

	public String tool()
	{
		return getDOMElement().getAttribute("tool");
	}

	public String sourceLocale()
	{
		return sourceLocale(getDOMElement());
	}

	public String sourceLocale(Element fileElement)
	{
		return fileElement.getAttribute("source-language");
	}

	public String getTargetLocale() 
	{
		return getTargetLocale(getDOMElement());
	}

	static public String getTargetLocale(Element fileElment)
	{
		return fileElment.getAttribute("target-language");
	}

	/**
	 * Only the first occurrence of search counts, and a miss returns initialString unchanged.
	 */
	static private String takeAfterSubString(String initialString, String search)
	{

		String chopString = initialString;

		int index = initialString.indexOf(search);

		if(index != -1)
		{
			int cutOffPoint = index + search.length();

			chopString = initialString.substring(cutOffPoint);
		}

		return chopString;

	}

	/**
	 * The match ignores case, so "html" and "XHTML" both qualify. A missing datatype reads as ""
	 * and gives false.
	 */
	public boolean isHTMLFile()
	{
		return dataType().toLowerCase().endsWith("html");
	}
}
