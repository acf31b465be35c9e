package com.ralritor.loc.xml;

import com.ralritor.lfe.cocoa.app.Exporter;
import com.ralritor.xml.XMLUtilities;

import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BrandedXMLExporter extends XliffToXMLConverterBase implements Exporter		
{		
	public String getName()
	{
		return "xml";
	}	

	/**
	 * This only logs. prefersExportFile returns true, so callers are expected to go through
	 * exportFile, which has a Writer to target.
	 */
	public void		exportDocument(Document xliffDocument)
	{
		//no general issue with not having a File object to write against but
		//Suspect that if this code ever gets called we have a problem.
		System.out.println("BrandedXMLImporter.exportDocument() should never be called");
	}

	public boolean	prefersExportFile()
	{
		return true;
	}
	/** Outputs the xliff document XML at <i>xliffElement</i> converted to xml  to a <i>writer</i>.
		@param xliffElement The root element of the xliff document to output.
		@param writer The output steam. Note that this must be UTF-8.
		@exception java.io.IOException
	*/
	public void		exportFile(Element xliffElement, Writer writer) throws IOException
	{
		// By default, comments are kept and whitespace-only text is not.
		exportFile(xliffElement, writer, true, false);		
	}	
	
	public void		exportFile(Element xliffElement, Writer writer, boolean keepComments, boolean keepTextWhitespace) throws IOException
	{
		// Conversion is kept separate from writing so that a subclass can inspect or alter the
		// converted document in outputConvertedDocument before it is written.
		Document doc = convert(xliffElement, keepComments, keepTextWhitespace);
		outputConvertedDocument(doc, writer);		
	}

	/** Method that actually outputs the xml document once we have it all converted.
		Abstracted so subclasses can subclass this method to inspect the generated xml doc 
		prior to outputing it.
	*/
	protected void	outputConvertedDocument(Document xmlDoc, Writer writer) throws IOException
	{
		XMLUtilities.write(xmlDoc, writer);
	}	

    /** Need to provide encoding info for this document */
	public String getEncoding(Element xliffElement)
	{
        // FIXME:
        //Should we store encoding on the doc and if so should it be the encoding that the
        //original doc was in?  Despite the fact that most utf-8 files are utf-8 without a
        //BOM there will need to be some way of initialising the encoding from the utf-8
        //import.
		return "UTF-8";
	}
}
