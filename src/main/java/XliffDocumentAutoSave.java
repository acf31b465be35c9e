/*
 * Autosave client for XliffDocument that reports dirty only when the document is edited and the
 * DOM's edit count has grown since the last autosave.
 */
import com.apple.cocoa.application.NSDocument;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.foundation.NSSelector;
import com.ralritor.cocoa.utils.DocumentAutoSave;
import com.ralritor.lfe.cocoa.editor.xliff.EditCounter;

public class XliffDocumentAutoSave extends DocumentAutoSave {
	/**
	 * Edit count recorded at the last autoSave; it starts at 0.
	 */
	int mLastSavedEditCount;
	public XliffDocumentAutoSave(NSDocument aDocument, NSWindow aWindow, NSSelector aSaveMethod) {
		super(aDocument, aWindow, aSaveMethod);
	}
	
	public boolean getAutoSaveClientDirtyFlag() {
		boolean result = false;
		try {
			if (mDocument.isDocumentEdited() &&
				EditCounter.sharedInstance().getEditCount(((XliffDocument)this.mDocument).getDocument()) > mLastSavedEditCount)
				result = true;
		} catch (Exception e) {}
		return result;
	}
	public void autoSave(String aFileName) {
		// Records the count before delegating.
		try {
			mLastSavedEditCount = 
				EditCounter.sharedInstance().getEditCount(
					((XliffDocument)this.mDocument).getDocument());
		} catch (Exception e) {System.out.println("autoSave called without a DOM");}
		super.autoSave(aFileName);
	}
}
