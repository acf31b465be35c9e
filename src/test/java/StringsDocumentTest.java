/*
 * Opens a .strings file written as little-endian UTF-16 with a byte order mark, types a
 * translation for its first entry and saves. The saved bytes must equal the original text with
 * only the typed value changed. Both tests run the program through ProgramRun with one command per
 * line.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.ralritor.lfe.ProgramRun;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A .strings file opens, takes a typed translation and is saved back in its encoding. */
public class StringsDocumentTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Mixes a block comment, a line comment before an unquoted key, escaped quotes in a value and
     * a comment spanning two lines, each of which must survive the round trip byte for byte.
     */
    static final String STRINGS = "/* Greeting */\n\"hello\" = \"Hello\";\n\n// Quoted, with a bare key\nquote = \"Say \\\"hi\\\"\";\n\n/* Two\n   lines */\n\"two\" = \"Two\";\n\n";

    @Test
    public void aUtf16StringsFileIsSavedBackInUtf16WithOnlyTheTypedValueChanged() throws Exception {
        File strings = new File(tmp.newFolder("files"), "Localizable.strings");
        // UnicodeLittle is Java's UTF-16 little-endian charset that writes a byte order mark, so
        // the mark and the byte order must be kept on save.
        Files.write(strings.toPath(), STRINGS.getBytes("UnicodeLittle"));

        // No navigation command: typing goes to the first entry, whose value Hello becomes
        // Bonjour.
        String out = ProgramRun.run(tmp.newFolder("home"), ProgramRun.LAUNCH
                + "open " + strings + "\nokButton performClick\n"
                + "iTranslationWindow makeFirstResponder mTextView\ntype Bonjour\nmenu File/Save\n");

        assertTrue(out, out.contains("window: Localizable.strings"));
        // Hello occurs once in STRINGS, so replace() yields exactly the expected file.
        assertArrayEquals(out, STRINGS.replace("Hello", "Bonjour").getBytes("UnicodeLittle"), Files.readAllBytes(strings.toPath()));
    }

    @Test
    public void anEntryWithoutACommentIsSavedBackWithoutOne() throws Exception {
        // Adds a last entry with no comment before it; saving must not give it one.
        String plain = STRINGS + "\"bye\" = \"Bye\";\n\n";
        File strings = new File(tmp.newFolder("files"), "Localizable.strings");
        Files.write(strings.toPath(), plain.getBytes("UnicodeLittle"));

        String out = ProgramRun.run(tmp.newFolder("home"), ProgramRun.LAUNCH
                + "open " + strings + "\nokButton performClick\n"
                + "iTranslationWindow makeFirstResponder mTextView\ntype Bonjour\nmenu File/Save\n");

        assertArrayEquals(out, plain.replace("Hello", "Bonjour").getBytes("UnicodeLittle"), Files.readAllBytes(strings.toPath()));
    }
}
