/*
 * Adapts the branded XML importer to HTML input. JTidy parses the stream into a DOM, which the
 * inherited two-argument performConversion then maps into the target document. The vocabulary
 * comes from an HTMLVocabulary.xml resource in the main bundle. The overridden hooks refine the
 * base attribute rules: a meta's content gets a note naming that meta, robots and generator
 * content is skipped, and value attributes on option and li are never localisable.
 */
package com.ralritor.cocoa.loc.xliff;

import com.apple.cocoa.foundation.NSBundle;
import com.ralritor.loc.xml.BrandedXMLImporter;
import com.ralritor.loc.xml.XMLVocabularyFile;
import com.ralritor.xml.CombinedErrorVault;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.tidy.Tidy;

public class HTMLImporter extends BrandedXMLImporter {
	// The arguments are ignored; the HTML vocabulary is always loaded from the main bundle.
	public HTMLImporter(String vocabularyFileResourceName, String importPreambleResourceName)
			throws UnsupportedEncodingException, FileNotFoundException,
			XMLVocabularyFile.VocabParseException,
			XMLVocabularyFile.VocabMissingInfoException {
		this();
	}
	public HTMLImporter()
			throws UnsupportedEncodingException, FileNotFoundException,
			XMLVocabularyFile.VocabParseException,
			XMLVocabularyFile.VocabMissingInfoException {
		super();
		
		// Installs the HTML vocabulary before the importer is used; if the resource is missing,
		// construction fails with FileNotFoundException.
		setVocabulary(createHTMLVocabulary());
	}
	protected XMLVocabularyFile createHTMLVocabulary()
			throws UnsupportedEncodingException,
			FileNotFoundException,
			XMLVocabularyFile.VocabParseException,
			XMLVocabularyFile.VocabMissingInfoException {
		String vocabPath = NSBundle.mainBundle().pathForResource("HTMLVocabulary", "xml");
		if (null == vocabPath) {
			throw new FileNotFoundException(vocabPath);
		}
		return new XMLVocabularyFile(vocabPath);
	}
	protected String generateAttributeNote(String theAttributeName, String theNamespace, String theTagName, Element element) {
		String result = null;
		// For a meta with xhtml:name "description", the note reads <meta name="description">,
		// which tells translators which meta the content belongs to. Every other attribute falls
		// back to the base note.
		if (theAttributeName.equals("xhtml:content") && theTagName.equals("meta")) {
			result = new StringBuffer("<meta name=\"").append(element.getAttribute("xhtml:name")).append("\">").toString();
		}
		if (null == result) {
			result = super.generateAttributeNote(theAttributeName, theNamespace, theTagName, element);
		}
		return result;
	}
	protected boolean isLocalisableAttribute(String theAttributeName, String theTagName, Element element) {
		boolean result = true;
		
		if (theAttributeName.equals("value")) {
			/* option and li values cannot be localised */
			result = false == theTagName.equals("option") && false == theTagName.equals("li");
		} else {
			if (theTagName.equals("meta")) {
				result = isMetaTagAttributeLocalisable(theAttributeName, theTagName, element);
			} else {
				result = super.isLocalisableAttribute(theAttributeName, theTagName, element);
			}
		}
		return result;
	}
	private boolean isMetaTagAttributeLocalisable(String theAttributeName, String theTagName, Element element) {
		boolean result = true;
		// The lowercase attribute spelling wins over NAME, and the value is lowercased, so
		// "Robots" and "robots" compare alike; with neither attribute present, getAttribute yields
		// an empty name.
		String theMetaName = (element.hasAttribute("xhtml:name")?element.getAttribute("xhtml:name") : element.getAttribute("xhtml:NAME")).toLowerCase();
		System.out.println("theMetaName = '" + theMetaName + "'");
		if (theAttributeName.equals("content")) {
			if (theMetaName.equals("robots") || theMetaName.equals("generator")) { 
				result = false;
			}
		} else {
			result = super.isLocalisableAttribute(theAttributeName, theTagName, element);
		}
		
		return result;
	}	

	protected Document performConversion(InputStream is, CombinedErrorVault errorVault, Document document) {
		Tidy tidy = new Tidy();
		// Tidy accepts malformed HTML that a strict XML parser would reject, so the base
		// conversion always gets a well-formed DOM.
		return performConversion(tidy.parseDOM(is, /* out = */ null), document);
	}
}
