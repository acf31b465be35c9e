/*
 * Reads a PO file into an XLIFF DOM, using the default source and target locales from the user
 * preferences. Saving converts that DOM back into a PO document. Before each save, updateHeader
 * stamps the header entry, which is the translation of the first trans-unit, with the current
 * revision date and translator details. The output encoding is taken from the XLIFF document
 * element. Read failures are reported through dialogs or stack traces and leave the document
 * unloaded.
 */
import com.ralritor.cocoa.loc.po.POUIUtilities;
import com.ralritor.lfe.cocoa.windows.UnspecifiedLocalesWarningController;
import com.ralritor.lfe.cocoa.windows.editor.POTranslationWindowController;
import com.ralritor.lfe.prefs.UtilityPrefs;
import com.ralritor.lfe.xliff.XliffMiscellany;
import com.ralritor.lfe.xliff.tree.TSetXElement;
import com.ralritor.loc.po.PODocument;
import com.ralritor.loc.po.POUtilities;
import com.ralritor.loc.po.XliffToPOConverter;
import com.ralritor.parsers.IllegalLineStart;
import com.ralritor.parsers.ParseException;
import com.ralritor.utils.DebugTimer;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Date;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class POCocoaDocument extends XliffConvertedDocument
{
	public POCocoaDocument(String filePath, String typeName) 
	{
		super(filePath, typeName);
    }

	public void makeWindowControllers()
	{
		System.out.println("POCocoaDocument.makeWindowControllers()");
		// The translation editor controller is the only window controller added for PO documents.
		addWindowController(new POTranslationWindowController());
	}
	
	public void updateHeader()
    {
        // The first trans-unit holds the PO header; if the document has none, nothing is changed.
        Element element = XliffMiscellany.getFirstTransUnit(getDocument());

        if (null != element)
        {
            TSetXElement xLFE = new TSetXElement(element);
            String translation_text = xLFE.getTranslationText();

            // An empty header translation is left as it is, so no header is built from nothing.
            if (0 != translation_text.length())
            {
                translation_text = POUtilities.setAttribute("PO-Revision-Date", POUtilities.formatDate(new Date()), translation_text);

                // Without a saved address, the placeholder text asking for one is written into
                // Last-Translator instead.
                String email = UtilityPrefs.userPrefs().getPref("User.EmailAddress", "*Set Email address in Preferences*");

                translation_text = POUtilities.setAttribute("Last-Translator",
                        POUtilities.formatTranslatorInfo(UtilityPrefs.userPrefs().getDefaultUsername(), email), translation_text);
            }

            if (0 != translation_text.length())
            {
                xLFE.setTranslation(translation_text);
            }
        }
    }

    public boolean readFromFile(String filePath, String typeName)
    {
		Document doc = read(filePath);

		if (null != doc)
		{
			mDOMDocument = doc;
			// A PO read gathers no error list, so an empty one is passed.
			this.handleXMLLoaded(filePath, mDOMDocument, new Vector<>());
		}

		return (null != doc);
    }

    protected Document read(String filePath)
    {
        String sourceLocale, targetLocale;
        // The warning is shown before the locale preferences are read; the locales fall back to en
        // and fr when they are unset.
        UnspecifiedLocalesWarningController.showWarningIfNecessary();
        sourceLocale = UtilityPrefs.userPrefs().getPref("General.DefaultSourceLocale", "en");
        targetLocale = UtilityPrefs.userPrefs().getPref("General.DefaultTargetLocale", "fr");

		Document doc = null;

		try
		{
			doc = POUtilities.poToXliffDocument(null, filePath, sourceLocale, targetLocale);
		}
		catch (FileNotFoundException ex)
		{
			ex.printStackTrace();
		}
		catch (UnsupportedEncodingException ex)
		{
			ex.printStackTrace();
			POUIUtilities.handleUnsupportedEncoding(ex);
		}
		catch (IllegalLineStart err)
		{
			POUIUtilities.showIllegalLineStart(err);
		}
		catch (ParseException err)
		{
			POUIUtilities.showParseError(err);
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
        catch (Exception e)
        {
            // Any other exception is shown as a parse error with no details; on every failure path
            // doc stays null.
            POUIUtilities.showParseError(null);
        }
		return doc;
    }

	/**
	 * The header gets its new PO-Revision-Date and Last-Translator first. Returns false only on an
	 * IOException. The timer is stopped whether or not the write succeeds.
	 */
	public boolean writeToFile(String filePath, String typeName)
	{
		boolean result = true;
		String DebugTimer_writeToFile = "writeToFile";
        DebugTimer.sharedInstance().start(DebugTimer_writeToFile);

		updateHeader();
		// The PO text is built in memory before the file is opened, so a conversion that throws
		// leaves the existing file untouched.
		XliffToPOConverter converter = new XliffToPOConverter();
		PODocument po = converter.convert(getDocument());
		try
		{
			// Try-with-resources closes the writer and then the stream, flushing the text even
			// when write throws.
			try (FileOutputStream stream = new FileOutputStream(filePath);
				Writer output = new OutputStreamWriter(stream, POUtilities.getEncodingFromXliffPO(getDocument().getDocumentElement())))
			{
				output.write(po.toString());
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			result = false;
		}
        DebugTimer.sharedInstance().stop(DebugTimer_writeToFile, "Time to save .po file : ");
		return result;

	}

}
