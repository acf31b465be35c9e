/*
 * Feeds handleXMLLoaded a null DOM with one fatal parse error, as a failed parse would deliver it,
 * and checks that the error is listed and that no DOM is kept.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralritor.xml.CombinedDocError;
import java.util.Vector;
import org.junit.Test;

public class XliffDocumentLoadTest {
    @Test
    public void aParseThatBuiltNoDomShowsItsErrors() {
        XliffDocument doc = new XliffDocument();
        doc.mFilenameBeingLoaded = "/nowhere/broken.xlf";
        Vector errors = new Vector();
        errors.add(new CombinedDocError("Content is not allowed in prolog.", null, CombinedDocError.kFatalError));

        doc.handleXMLLoaded(doc.mFilenameBeingLoaded, null, errors);

        assertEquals(1, doc.mErrorWindow.iErrorTable.numberOfRows());
        assertNull(doc.mDOMDocument);
    }
}
