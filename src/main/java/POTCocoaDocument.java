/*
 * Treats a .pot template as a PO document, but first tells the user in a critical alert that the
 * file names no text encoding and that UTF-8 will be assumed.
 */
import com.apple.cocoa.application.NSAlertPanel;
import com.ralritor.loc.LocUtils;
import com.ralritor.utils.StringUtilities;

public class POTCocoaDocument extends POCocoaDocument
{
	public POTCocoaDocument(String filePath, String typeName) 
	{
		super(filePath, typeName);
	}

	public boolean readFromFile(String filePath, String typeName)
	{
		// The warning always returns true, so once the alert is dismissed loading goes on to the
		// PO read.
		return showTextEncodingWarning(filePath) && super.readFromFile(filePath, typeName);
	}

    protected boolean showTextEncodingWarning(String filePath)
    {
        String msg = LocUtils
				.locString(
					".pot files do not specify the text encoding used. LocFactory Editor will use UTF-8 as a default, but this may lead to some characters may not being displayed correctly.",
					"Alert Message");
        Object[] subStrings = { filePath };
        msg = StringUtilities.format(msg, subStrings);

        NSAlertPanel.runCriticalAlert(LocUtils.locString("Text Encoding Unknown", "Alert Title"), msg, LocUtils.locString("OK", "Default Button in Encoding Alert"), null,
                null);

        return true;
    }
}
