package com.ralritor.lfe.cocoa.app;

import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface Exporter
{
	String getName();
	
	/**
		When exporting an entire document, if this method returns true then the export will be performed on a per file basis.
		If this method returns false then exportDocument will be called with the document.
	*/
	boolean prefersExportFile();

	void exportFile(Element aFileElement, Writer writer) throws IOException;
	
	void exportDocument(Document aDocument);
	
	/**
		Given a file element, return the encoding to be used when exporting the file.
		An example would be "UTF-8"
	*/
	String getEncoding(Element aFileElement);
	
}
