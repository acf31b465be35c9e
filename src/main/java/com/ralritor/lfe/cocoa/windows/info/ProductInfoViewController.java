/*
 * Fills the product pane of the tabbed info window from the element that getFileXElement supplies.
 * update copies product name, version, build and tool into text fields, then reformats the
 * processing date for display and looks up an application icon by product name.
 */
package com.ralritor.lfe.cocoa.windows.info;

import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.application.NSImageView;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWorkspace;
import com.apple.cocoa.foundation.NSSize;
import com.ralritor.loc.LocUtils;
import com.ralritor.utils.StringUtilities;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ProductInfoViewController extends BaseFileInfoViewController
{
	public NSTextField iProductName;
	public NSTextField iProductVersion;
	public NSTextField iProductBuild;
	public NSTextField iToolName;
	public NSTextField iProcessTime;

	public NSImageView iProductIcon;
	
	private SimpleDateFormat mFromISOFormatter = new SimpleDateFormat("yyyyMMddHH:mm:ss");
	private SimpleDateFormat mStandardFormatter = new SimpleDateFormat();
	
	/**
	 * FileInfoWindowController.setHeight reads this when the product tab is chosen, and resizes
	 * the window to 250 points tall with its top edge kept in place.
	 */
	public float getPreferredHeight()
	{
		return 250;
	}


	protected void update()
	{
		iProductName.setStringValue(getFileXElement().product());
		iProductVersion.setStringValue(getFileXElement().productVersion());
		iProductBuild.setStringValue(getFileXElement().productBuild());
		iToolName.setStringValue(getFileXElement().tool());

		updateDateAndTime();
		updateIcon();
	}

	// update the date and time of processing
	protected void updateDateAndTime() 
	{
			String dateAttribute = StringUtilities.replace(
					StringUtilities.replace(getFileXElement().getDateAttribute(), "'T'", ""), "T", "");
			Date fileDate = null;
			
			try {
				// The T separators were stripped above, so the hour follows the day digits
				// directly, as the pattern expects. parse with a ParsePosition returns null
				// instead of throwing on a mismatch, and formatting null then throws, so the catch
				// shows N/A.
				fileDate = mFromISOFormatter.parse(dateAttribute, new ParsePosition(0));
				iProcessTime.setStringValue(mStandardFormatter.format(fileDate));
			} catch (Exception e) {
				iProcessTime.setStringValue(LocUtils.locString("N/A", "Used in the 'Show Product Info' window when the date is not available "));
			}
	}

	// update the tool graphic
	protected void updateIcon() 
	{
		// load the application icon
		String product = getFileXElement().product();
		String productPath = "/Applications/" + product;
		NSImage productIcon = NSWorkspace.sharedWorkspace().iconForFile(productPath);

		productIcon.setSize(new NSSize(128, 128));
		iProductIcon.setImage(productIcon);
	}
}
