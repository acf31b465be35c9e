/*
 * Loads a strings file by converting it into an XLIFF DOM, and saves by converting that DOM back
 * into a strings file at the chosen path.
 */
import com.ralritor.cocoa.loc.CocoaStringsFileImporter;
import com.ralritor.loc.stringsFiles.XliffToStringsConverter;

import java.io.IOException;
import java.util.Vector;

import org.w3c.dom.Document;

public class StringsDocument extends XliffConvertedDocument
{
    public StringsDocument(String filePath, String typeName)
    {
        super(filePath, typeName);
    }

    public boolean readFromFile(String filePath, String typeName)
    {
        Document doc = this.read(filePath);

        if (null != doc)
        {
            // The importer gives no error list, so an empty one is passed.
            this.handleXMLLoaded(filePath, doc, new Vector<>());
        }
        return (null != doc);
    }

    protected Document read(String filePath)
    {
        return CocoaStringsFileImporter.convertStringsToXliffDOM(filePath);
    }

    public boolean writeToFile(String filePath, String typeName)
    {
        // Stays false if the converter throws an IOException, which is only printed.
        boolean success = false;
        try
        {
            XliffToStringsConverter.convert(getDocument(), filePath);
            success = true;
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        return success;
    }
}
