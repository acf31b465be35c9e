/*
 * Draws the content of a transparent window. Each redraw fills the whole frame with the clear
 * color and then composites the IrritatingBackground image at the view's origin. The image is
 * loaded in awakeFromNib, so drawing depends on the nib having loaded this view.
 */
package com.ralritor.lfe.cocoa.windows.registration;

import com.apple.cocoa.application.NSBezierPath;
import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.application.NSView;
import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSRect;

public class TransparencyBaseView extends NSView
{
	private NSImage mBackgroundImage;

    public TransparencyBaseView(NSRect frame) 
	{
        super(frame);
    }
	
	
	public void awakeFromNib()
	{
		// Loaded once here and reused on every redraw; requesting display makes the first draw use
		// it.
		mBackgroundImage = NSImage.imageNamed("IrritatingBackground");
		this.setNeedsDisplay(true);
	}
	

	public void drawRect(NSRect r)
	{
        NSColor.clearColor().set();
        NSBezierPath.fillRect(frame());
		
		mBackgroundImage.compositeToPoint(new NSPoint(), 2);
	}
}
