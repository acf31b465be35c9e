/*
 * Checks that saving a plural PO entry through XLIFF gives back the same text. saved converts a PO
 * string to XLIFF through a temporary file and writes it back as PO text.
 */
package com.ralritor.loc.po;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XliffToPOConverterTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    String saved(String po) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), po.getBytes(StandardCharsets.UTF_8));
        return new XliffToPOConverter().convert(POUtilities.poToXliffDocument(null, f.getAbsolutePath(), "en", "fr")).toString();
    }

    @Test
    public void aPluralEntryKeepsEachCommentOnceOverTwoSaves() throws Exception {
        String po = "msgid \"\"\nmsgstr \"\"\n\"Plural-Forms: nplurals=2; plural=(n > 1);\\n\"\n\n"
                + "# Count of files\n#: main.c:40\n#, c-format\nmsgid \"%d file\"\nmsgid_plural \"%d files\"\n"
                + "msgstr[0] \"%d fichier\"\nmsgstr[1] \"%d fichiers\"\n";
        String once = saved(po);
        // The first save must match the input character for character, and saving the result again
        // must change nothing. This shows the translator comment, the reference and the flag are
        // neither lost nor duplicated.
        assertEquals(po, once);
        assertEquals(once, saved(once));
    }
}
