/*
 * Provides a borderless, non-opaque window with a clear background and a shadow that the user
 * moves by dragging anywhere inside it. mouseDown records where the click falls relative to the
 * window origin, in screen coordinates. mouseDragged then moves the origin so that this offset
 * stays under the pointer, keeping the window's top edge at or below the main screen's top.
 */
package com.ralritor.lfe.cocoa.windows.registration;

import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.application.NSEvent;
import com.apple.cocoa.application.NSScreen;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSRect;

public class TransparentJavaWindow extends NSWindow
{
	NSPoint mInitialLocation = null;
	

	public TransparentJavaWindow(NSRect frame, int style, int backingType, boolean defer) 
	{
        // borderless, buffered window regardless of the requested style
        super(frame, 0, 2, false);

        this.setBackgroundColor(NSColor.clearColor());
        this.setAlphaValue(1.0f);
        this.setOpaque(false);
		this.setHasShadow(true);
    }
	
	
	/**
	 * Borderless windows normally refuse key status; returning true lets this one take keyboard
	 * focus.
	 */
	public boolean canBecomeKeyWindow()
	{
        return true;
    }
	
	
	public void mouseDragged(NSEvent event)
	{
        // Reads the pointer's current position instead of the event's location and converts it to
        // screen coordinates, the same space as the offset stored by mouseDown.
        NSPoint currentLocation = this.convertBaseToScreen(this.mouseLocationOutsideOfEventStream());
		float newOriginX = currentLocation.x() - mInitialLocation.x();
		float newOriginY = currentLocation.y() - mInitialLocation.y();
		NSRect frameRect = this.frame();
		NSRect screenRect = NSScreen.mainScreen().frame();
		
		// Example: screen y 0 and height 900 with a frame 250 high; an origin y of 700 would put
		// the top at 950, so it is set to 650.
		if ((newOriginY+frameRect.height()) > (screenRect.y()+screenRect.height())) 
		{
			newOriginY = screenRect.y() + (screenRect.height() - frameRect.height());
		}

		this.setFrameOrigin(new NSPoint(newOriginX, newOriginY));
	}
	
	
	public void mouseDown(NSEvent event)
	{
		NSRect frameRect = this.frame();
		NSPoint currentLocation = this.convertBaseToScreen(event.locationInWindow());
		// Example: a click at screen (300, 400) on a window whose origin is (100, 150) stores
		// (200, 250); dragging to (500, 600) then moves the origin to (300, 350).
		mInitialLocation = new NSPoint(currentLocation.x() - frameRect.x(), currentLocation.y() - frameRect.y());
	}
}
