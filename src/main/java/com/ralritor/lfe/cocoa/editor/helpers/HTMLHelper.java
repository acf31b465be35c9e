/*
 * Edit helper for the html data type. preview opens an HTML preview window for the current
 * document and loads the trans-unit into it. Edits are mapped through a SegmentBasedChangeHelper,
 * so translation changes are applied as offset-based edits rather than as whole-section rewrites.
 */
package com.ralritor.lfe.cocoa.editor.helpers;

import com.apple.cocoa.application.NSDocumentController;
import com.ralritor.lfe.cocoa.editor.SegmentBasedChangeHelper;
import com.ralritor.lfe.cocoa.editor.TextViewChangeHelper;
import com.ralritor.lfe.cocoa.editor.XliffTextView;
import com.ralritor.lfe.cocoa.html.HTMLPreviewWindowController;

import java.io.IOException;

import org.w3c.dom.Element;

public class HTMLHelper extends SpecialisedEditHelper {
    public String getSupportedDataType() {
        return "html";
    }

    public void preview(Element transUnit) {
        HTMLPreviewWindowController controller = new HTMLPreviewWindowController(NSDocumentController.sharedDocumentController().currentDocument());
        controller.showWindow(this);
        try {
            // If the reload fails, the error is printed and the window is left open.
            controller.reload(transUnit);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public TextViewChangeHelper getSuitableChangeHelper(XliffTextView xliffTextView) {
        return new SegmentBasedChangeHelper(xliffTextView);
    }
}
