/*
 * Exports to PO. exportFile converts an XLIFF body element into a PODocument through
 * XliffToPOConverter, writes its text, and closes the writer. exportDocument only prints a notice,
 * and prefersExportFile returning true steers callers to exportFile.
 */
package com.ralritor.loc.po;

import com.ralritor.lfe.cocoa.app.Exporter;

import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class POExporter implements Exporter {

	public String getName() {
		return "po";
	}
	public void exportDocument(Document document) {
		System.out.println("use exportFile instead");
	}
	public boolean prefersExportFile() {
		return true;
	}
	public void exportFile(Element body, Writer out) throws IOException {
		XliffToPOConverter converter = new XliffToPOConverter();
		PODocument file = converter.convert(body);
		String s = file.toString();
		out.write(s);
		out.close();
	}
	public String getEncoding(Element body) {
		return POUtilities.getEncodingFromXliffPO(body);
	}
}
