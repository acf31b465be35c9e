/*
 * Opens a work glossary by converting its UTF-8 text into an XLIFF DOM. Parse errors are collected
 * in a vault, shown to the user, and then handed to the load step. Saving converts the DOM back
 * into glossary form and writes it out. The other actions run the original or localised
 * application, open base or localised files in an external editor, or start incremental and final
 * passes. Each of these actions runs only when the demo check allows it, and uses the document
 * path with the source or target locale.
 */
import com.ralritor.cocoa.loc.appleglot.AppleGlotAlerts;
import com.ralritor.cocoa.loc.appleglot.AppleGlotNotFoundException;
import com.ralritor.cocoa.loc.appleglot.AppleGlotUtilities;
import com.ralritor.cocoa.loc.appleglot.NotPartOfAGEnvironmentException;
import com.ralritor.lfe.cocoa.app.AppDelegate;
import com.ralritor.lfe.cocoa.security.DeModel;
import com.ralritor.lfe.xliff.XliffMiscellany;
import com.ralritor.lfe.xliff.tree.TSetXElement;
import com.ralritor.loc.xliff.WGToXliffConverter;
import com.ralritor.loc.xliff.XliffToWGConverter;
import com.ralritor.xml.CombinedErrorVault;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WGDocument extends XliffConvertedDocument
{
    /**
     * Holds the errors of the latest read; readFromFile relies on read having set it first.
     */
    private CombinedErrorVault mErrorVault;

    public WGDocument(String filePath, String typeName) 
    {
        super(filePath, typeName);
    }

    /**
     * A null result from read, whose errors it has already shown, skips handleXMLLoaded and makes
     * the load report failure.
     */
    public boolean readFromFile(String filePath, String typeName)
    {
        Document doc = read(filePath);
        if (null != doc)
            handleXMLLoaded(filePath, doc, mErrorVault.getErrors());
        return (null != doc);
    }

    protected Document read(String filename)
    {
        Document doc = null;
        try
        {
            // A fresh vault for each read keeps errors from earlier loads out of this one. It is
            // created before the file is opened, so it exists even when opening fails.
            mErrorVault = new CombinedErrorVault();
            doc = WGToXliffConverter.convert(new InputStreamReader(new FileInputStream(filename), "UTF-8"), mErrorVault);
        }
        catch (FileNotFoundException e)
        {
            // For a missing file, doc stays null and the vault stays empty, so the null result
            // alone marks the failure.
            AppleGlotAlerts.showDocumentNotFoundAlert(getPathForDocument(), windowForSheet());
            e.printStackTrace();
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        // Any collected error discards the converted document, even when conversion produced one.
        if (mErrorVault.hasErrors())
        {
            doc = null;
            // errors are reported against the file being read, so swap it in temporarily
            String oldSaveFileName = mFilenameBeingLoaded;
            mFilenameBeingLoaded = filename;

            displayXMLErrors(mErrorVault.getErrors());
            mFilenameBeingLoaded = oldSaveFileName;
        }

        return doc;
    }

    public boolean writeToFile(String filePath, String typeName)
    {
        // The glossary DOM is built from the current XLIFF tree and written through the shared
        // writeDocument.
        Document documentToSave = XliffToWGConverter.convert(getDocument());
        return writeDocument(documentToSave, filePath);
    }

    public void runLocalisedApp(Object sender)
    {
        if (DeModel.sharedInstance().okayToDemo())
        {
        	TSetXElement tsetXLFE = this.getCurrentTSet();

        	try
            {
                // If no translation set is current, the resulting NullPointerException is caught
                // and printed.
                AppleGlotUtilities.runLocalisedApplicationForWorkGlossary(getPathForDocument(), tsetXLFE.getTargetLocale());
            }
            catch (NotPartOfAGEnvironmentException e)
            {
                AppleGlotAlerts.showNotPartOfAGEnvironmentAlert(getPathForDocument(), windowForSheet());
            }
            catch (NullPointerException e)
            {
                e.printStackTrace();
            }
            catch (AppleGlotNotFoundException e)
            {
                AppleGlotAlerts.showAppleGlotNotFoundAlert(e.getMessage(), windowForSheet());
            }
        }
    }

    public void runOriginalApp(Object sender)
    {
        if (DeModel.sharedInstance().okayToDemo())
        {
        	TSetXElement tsetXLFE = this.getCurrentTSet();

            try
            {
                // The original app is run with the source locale, whereas the localised app above
                // uses the target locale.
                AppleGlotUtilities.runOriginalApplicationForWorkGlossary(getPathForDocument(), tsetXLFE.getSourceLocale());
            }
            catch (NotPartOfAGEnvironmentException e)
            {
                AppleGlotAlerts.showNotPartOfAGEnvironmentAlert(e.getMessage(), windowForSheet());
            }
            catch (NullPointerException e)
            {
                e.printStackTrace();
            }
            catch (AppleGlotNotFoundException e)
            {
                AppleGlotAlerts.showAppleGlotNotFoundAlert(e.getMessage(), windowForSheet());
            }
        }
    }

    public void openLocalisedFileInExtenalEditor(Object sender)
    {
        // Each suffix selects which copy of the original file in the environment is opened.
        this.openInExternalEditor("_NewLoc");
    }

    public void openOriginalFileInExtenalEditor(Object sender)
    {
        this.openInExternalEditor("_NewBase");
    }

    public void openOldLocalisedFileInExtenalEditor(Object sender)
    {
        this.openInExternalEditor("_OldLoc");
    }

    private void openInExternalEditor(String suffix)
    {
        if (DeModel.sharedInstance().okayToDemo())
        {
        	TSetXElement tsetXLFE = this.getCurrentTSet();

            if (null != tsetXLFE)
            {
                // Base suffixes pick the source locale; any other suffix, such as _NewLoc or
                // _OldLoc, picks the target locale.
                String languageCode = (suffix == "_NewBase" || suffix == "_OldBase") ? tsetXLFE.getSourceLocale()
                        : tsetXLFE.getTargetLocale();
                try
                {
                    AppleGlotUtilities.openFileInExternalEditor(getPathForDocument(), tsetXLFE.getOriginalFilePath(), suffix,
                            languageCode);
                }
                catch (FileNotFoundException e)
                {
                    // The alert names the expected folder as the glossary's environment folder
                    // plus the suffix, for example env/_NewLoc.
                    AppleGlotAlerts.showFileNotFoundAlert(tsetXLFE.getOriginalFilePath(), AppleGlotUtilities
                            .getEnvironmentFolderForAGFile(getPathForDocument())
                            + "/" + suffix, windowForSheet());
                }
            }
        }
    }

    private TSetXElement getCurrentTSet()
    {
        // The current translation set is whatever the window controller reports.
        return getWindowController().getCurrentTSet();
    }

    public void performIncrementalPass(Object sender)
    {
        if (DeModel.sharedInstance().okayToDemo())
        {   AppDelegate.sharedInstance().handlePerformIncrementalPass(this, getPathForDocument());  }
    }

    public void performIncrementalPassAndRun(Object sender)
    {
        if (DeModel.sharedInstance().okayToDemo())
        {
        	// Unlike the other actions, this one takes its locale from the document's first
        	// trans-unit rather than from the window's current set.
        	Element element = XliffMiscellany.getFirstTransUnit(getDocument());
        	TSetXElement tSetXLFE = new TSetXElement(element);
            AppDelegate.sharedInstance().handlePerformIncrementalPassAndRun(this, getPathForDocument(), tSetXLFE.getTargetLocale());
        }
    }

    public void performFinalPass(Object sender)
    {
        if (DeModel.sharedInstance().okayToDemo())
        {   AppDelegate.sharedInstance().handlePerformFinalPass(this, getPathForDocument());  }
    }
}
