package com.ralritor.lfe;

import static org.junit.Assert.assertTrue;

import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSRunLoop;
import com.apple.cocoa.foundation.NSScriptCommand;
import com.ralritor.lfe.cocoa.app.LFEAppDelegate;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Runs the program as the README starts it, in its own JVM, with a command script on standard
 * input and user.home pointed at the given folder; returns what it printed.
 */
public class ProgramRun {
    /** Agrees to the licence, then finishes the welcome window and cancels its open panel. */
    public static final String LAUNCH = "iAgreeButton performClick\niFirstPanelFinishButton performClick\n\n";

    public static String run(File home, String script, String... files) throws Exception {
        // the build's classes folder, and the dependencies beside it in lib
        File classes = new File(LFEAppDelegate.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        List<String> command = new ArrayList<>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Duser.home=" + home.getAbsolutePath(),
                "-cp", classes + File.pathSeparator + new File(classes.getParentFile(), "lib") + "/*",
                "com.ralritor.lfe.cocoa.app.LFEAppDelegate"));
        command.addAll(Arrays.asList(files));
        File output = new File(home, "stdout.txt");
        Process p = new ProcessBuilder(command).redirectOutput(output)
                .redirectError(new File(home, "stderr.txt")).start();
        try (OutputStream in = p.getOutputStream()) {
            in.write(script.getBytes(StandardCharsets.UTF_8));
        }
        if (!p.waitFor(180, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new IllegalStateException("program did not quit:\n" + read(output));
        }
        return read(output);
    }

    /** Writes content, in UTF-8, to the file of that name in dir, making its folders, and returns the file. */
    public static File write(File dir, String name, String content) throws IOException {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** The command AppleScript sends, with these arguments under these keys. */
    public static NSScriptCommand scriptCommand(Object[] values, Object[] keys) {
        NSScriptCommand command = new NSScriptCommand(null);
        command.setArguments(new NSDictionary(values, keys));
        return command;
    }

    /** In this JVM: lets a document's parse thread finish and the window's timers fire until done holds, and asserts it does. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            NSRunLoop.currentRunLoop().fireDueTimers();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}
