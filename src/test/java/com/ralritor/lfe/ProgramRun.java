package com.ralritor.lfe;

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

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}
