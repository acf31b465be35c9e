/*
 * Base for toolbar controllers. It creates and configures an NSToolbar for the given identifier
 * and leaves the item lists and item creation to subclasses. It also offers helpers that fill in a
 * toolbar item so that the item's action is sent to this object.
 */
package com.ralritor.cocoa.utils;

import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.application.NSToolbar;
import com.apple.cocoa.application.NSToolbarItem;
import com.apple.cocoa.application.NSView;
import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSObject;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSSelector;
import com.apple.cocoa.foundation.NSSize;

public abstract class ToolbarBase extends NSObject  
{
    private NSToolbar mToolbar;
    
    public ToolbarBase(String identifier)
    {
        
        super();
        mToolbar = new NSToolbar(identifier);
        // Runs inside the constructor, so a subclass override executes before that subclass's own
        // field initializers.
        initToolbar();
    }
    
    public void initToolbar()
    {

        mToolbar.setAllowsUserCustomization(true);
        // Cocoa saves the user's customized layout under the toolbar identifier, so toolbars that
        // share an identifier share one saved layout.
        mToolbar.setAutosavesConfiguration(true);
        mToolbar.setDisplayMode(2);
    }
    
    public NSToolbar toolbar()
    {
        return mToolbar;
    }
    
    // NSToolbar Delegate 
    public abstract NSArray toolbarDefaultItemIdentifiers(NSToolbar toolbar);
    public abstract NSArray toolbarAllowedItemIdentifiers(NSToolbar toolbar);
    public abstract NSToolbarItem toolbarItemForItemIdentifier(NSToolbar toolbar, String identifier, boolean flag);

    
    protected void initViewBasedToolbarItem(NSToolbarItem item, NSView view, String label, String paletteLabel, String toolTip, NSSelector selector)
    {
        item.setLabel(label);
        item.setPaletteLabel(paletteLabel);
        item.setToolTip(toolTip);
        item.setView(view);
        NSRect r = view.bounds(); 
        // Min and max are both the view's current bounds, so the item keeps a fixed size and
        // ignores later resizing of the view.
        item.setMinSize(new NSSize(r.width(),r.height())); 
        item.setMaxSize(new NSSize(r.width(),r.height())); 
        // Actions go to this object, so selector must name a method on the subclass.
        item.setTarget(this); 
        item.setAction(selector);

    }
    
     protected void initImageBasedToolbarItem(NSToolbarItem item, String label, String paletteLabel, String toolTip, String imageName, NSSelector selector)
     {
        item.setLabel(label);
        item.setPaletteLabel(paletteLabel);
        item.setToolTip(toolTip);
        item.setImage(NSImage.imageNamed(imageName));
        item.setTarget(this); 
        item.setAction(selector);

          
    }

}
