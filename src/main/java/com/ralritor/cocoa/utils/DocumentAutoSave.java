/*
 * Connects an NSDocument to the shared AutoSaveServer. The constructor registers it as a client
 * and, when a window is given, ties unregistration to that window's close notification. The server
 * then calls back through the AutoSaveClient methods: it reads the document's edited flag and file
 * name, and it triggers saves through a selector that the caller supplies. When a document opens,
 * shouldLoadAutoSavedDocument asks the server whether an auto-save file exists and lets the user
 * choose it. After a successful save, removeAutoSavedDocument has the server delete that file.
 */
package com.ralritor.cocoa.utils;

import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSDocument;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSNotificationCenter;
import com.apple.cocoa.foundation.NSSelector;
import com.ralritor.editor.autosave.AutoSaveClient;
import com.ralritor.editor.autosave.AutoSaveServer;
import com.ralritor.loc.LocUtils;

public class DocumentAutoSave implements AutoSaveClient
{
    protected NSDocument mDocument;
    /**
     * Invoked on mDocument with the auto-save file name as its one argument, so it must name a
     * document method that takes a single String.
     */
    protected NSSelector mAutoSaveSelector;

    
    public DocumentAutoSave(NSDocument d, NSWindow w, NSSelector s)
    {
        super();
        mDocument = d;
        mAutoSaveSelector = s;
        
        // Registration comes before the notification hookup, so the server knows this client even
        // when no window is passed.
        AutoSaveServer.sharedInstance().register(this);
        
        initNotifications(w);
        

    }
    
    public void autoSave(String filename)
    {
        try
        {
            // Any exception from the reflective call is printed and swallowed, so a failed
            // auto-save never reaches the server.
            mAutoSaveSelector.invoke(mDocument, filename);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
    }
    
    public boolean getAutoSaveClientDirtyFlag()
    {
        return mDocument.isDocumentEdited();
    }
    
    public void autoSaveClientMarkAsDirty()
    {
        // Recording a change makes isDocumentEdited report true, which is what
        // getAutoSaveClientDirtyFlag reads back.
        mDocument.updateChangeCount(NSDocument.ChangeDone);
    }

    public String getAutoSaveClientFilename()
    {
        return mDocument.fileName();
    }
    
    /** Returns the auto-save filename that the AutoSaveServer generates for this Document Autosave.
     *
     *   @return String The filename of the autosaved file.
     */
    public String getAutoSavedFileName()
    {
        return AutoSaveServer.sharedInstance().generateAutoSaveName(this);
    }
    
    public void handleDocumentClosing(NSNotification n)
    {
        // Only reached through the window-close notification, so with a null window nothing here
        // unregisters this client.
        AutoSaveServer.sharedInstance().unregister(this);
    }
    
    protected void initNotifications(NSWindow w)
    {
        if (null != w)
        {
            NSSelector selector = new NSSelector("handleDocumentClosing", new Class[] {Object.class});
            // Observes only notifications posted by window w, so closing other windows leaves this
            // client registered.
            NSNotificationCenter.defaultCenter().addObserver( this,  selector, "NSWindowWillCloseNotification", w);
        }
    }
    
    /** If successfully saved this document can remove its file autosave 
    */
    public void removeAutoSavedDocument()
    {
        AutoSaveServer.sharedInstance().removeAutoSavedFile(this);
    }
    

    public boolean shouldLoadAutoSavedDocument()
    {
        boolean result = false;

        if (AutoSaveServer.sharedInstance().checkForAutoSavedFile(this))
        {
            // Runs only when the server reports an auto-save file for this document. The default
            // button, Use Auto-Save File, returns NSAlertPanel.DefaultReturn. Ignore returns
            // NSAlertPanel.AlternateReturn and leaves the result false.
            int answer = NSAlertPanel.runCriticalAlert(LocUtils.locString("A newer Auto-Save file exists. Would you like to use it?", "Title of a critical alert displayed when an auto-saved file has a newer modification date than the file being loaded"),LocUtils.locString("If the file was not saved properly the last time then the auto-saved file may contain extra information.", "Message of a critical alert displayed when an auto-saved file has a newer modification date than the file being loaded."), LocUtils.locString("Use Auto-Save File", "Title of default button in a  critical alert displayed when an auto-saved file has a newer modification date than the file being loaded"), LocUtils.locString("Ignore", "Title of alternate (cancel) button in a  critical alert displayed when an auto-saved file has a newer modification date than the file being loaded"), null); 
            if (NSAlertPanel.DefaultReturn == answer)
            {
                result = true;
            }
            
        }
        
        return result;
    }


}
