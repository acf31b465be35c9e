/*
 * Document callbacks for autosaving: a dirty flag, the document's file name, and writing itself to
 * a given path.
 */
package com.ralritor.editor.autosave;

// ** AutoSaveClient ************************************************************
	
public interface AutoSaveClient
{
	public boolean getAutoSaveClientDirtyFlag();
	
	public void autoSaveClientMarkAsDirty();

	public String getAutoSaveClientFilename();
	
	public void autoSave( String filename );
}
