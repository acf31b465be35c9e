/*
 * Adds an XLIFF export action to documents converted from other formats, exporting the current DOM
 * only when the run check passes.
 */
import com.ralritor.cocoa.loc.CocoaXliffExporter;
import com.ralritor.lfe.cocoa.security.DeModel;

public class XliffConvertedDocument extends XliffDocument
{
	public XliffConvertedDocument(String filePath, String typeName) 
	{
		super(filePath, typeName);
	}

    public void exportAsXliff(Object sender)
    {
        if (DeModel.sharedInstance().okayToRun())
            CocoaXliffExporter.export(getDocument());
    }
}
