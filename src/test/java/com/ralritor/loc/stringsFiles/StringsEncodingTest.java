package com.ralritor.loc.stringsFiles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class StringsEncodingTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    static final String STRINGS = "/* Greeting */\n\"hello\" = \"Hello\";\n\n// Quoted, with a bare key\nquote = \"Say \\\"hi\\\"\";\n\n/* Two\n   lines */\n\"two\" = \"Two\";\n\n";

    // Converts the file in the given encoding to XLIFF, replaces the first target and writes it
    // back over itself; the bytes must be the input's with only that value changed.
    private void assertWrittenBackIn(String encoding) throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), STRINGS.getBytes(encoding));

        Document xliff = new StringsToXliffConverter("t", "Context", 10).convert(file.getPath(), null, "en", "fr");
        ((Element) xliff.getElementsByTagName("target").item(0)).getFirstChild().setNodeValue("Bonjour");
        XliffToStringsConverter.convert(xliff, file.getPath());

        assertArrayEquals(encoding, STRINGS.replace("\"Hello\"", "\"Bonjour\"").getBytes(encoding), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aStringsFileIsWrittenBackInTheEncodingItWasReadIn() throws Exception {
        assertWrittenBackIn("UnicodeLittle"); // UTF-16 with the little-endian byte order mark
        assertWrittenBackIn("UTF-16");        // big-endian with its mark
        assertWrittenBackIn("UTF-8");         // no mark: the default
    }

    // A UTF-8 byte order mark changes nothing, whether the first line is a comment or an entry.
    @Test
    public void aUtf8ByteOrderMarkIsNotReadAsPartOfTheFirstLine() throws Exception {
        for (String strings : new String[] { STRINGS, STRINGS.substring(STRINGS.indexOf('"')) }) {
            assertEquals(readBack(strings), readBack("\uFEFF" + strings));
        }
    }

    // The file, in UTF-8, converted to XLIFF and back to text.
    private String readBack(String strings) throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), strings.getBytes("UTF-8"));
        Document xliff = new StringsToXliffConverter("t", "Context", 10).convert(file.getPath(), null, "en", "fr");
        StringWriter text = new StringWriter();
        XliffToStringsConverter.convert((Element) xliff.getElementsByTagName("file").item(0), text);
        return text.toString();
    }
}
