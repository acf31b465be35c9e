// Stand-in for the Cocoa-Java class NSAlertPanel: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

import java.util.ArrayList;
import java.util.List;

// An alert prints its title, message and buttons, and the next input line answers it:
// 1 default, 0 alternate, -1 other; an empty line or the end of input is the default button.
public class NSAlertPanel extends NSObject {
    public static final int DefaultReturn = 1;
    public static final int AlternateReturn = 0;
    public static final int OtherReturn = -1;

    public static int runAlert(String title, String message, String defaultButton, String alternateButton, String otherButton) {
        return run(title, message, defaultButton, alternateButton, otherButton);
    }

    public static int runInformationalAlert(String title, String message, String defaultButton, String alternateButton, String otherButton) {
        return run(title, message, defaultButton, alternateButton, otherButton);
    }

    public static int runCriticalAlert(String title, String message, String defaultButton, String alternateButton, String otherButton) {
        return run(title, message, defaultButton, alternateButton, otherButton);
    }

    // The message is a format: each %@ takes the next argument.
    public static int runCriticalAlert(String title, String message, String defaultButton, String alternateButton, String otherButton, Object[] arguments) {
        return run(title, format(message, arguments), defaultButton, alternateButton, otherButton);
    }

    static String format(String message, Object[] arguments) {
        if (null == message || null == arguments) {
            return message;
        }
        StringBuilder out = new StringBuilder();
        int next = 0;
        int from = 0;
        for (int at = message.indexOf("%@"); at >= 0 && next < arguments.length; at = message.indexOf("%@", from)) {
            out.append(message, from, at).append(arguments[next++]);
            from = at + 2;
        }
        return out.append(message.substring(from)).toString();
    }

    // A missing default button is "OK", as in Cocoa.
    static int run(String title, String message, String defaultButton, String alternateButton, String otherButton) {
        List<String> buttons = new ArrayList<>();
        buttons.add((null == defaultButton) ? "OK" : defaultButton);
        buttons.add(alternateButton);
        buttons.add(otherButton);
        return ask(title, message, buttons);
    }

    // Shows the alert and reads which of up to three buttons (default, alternate, other; null where
    // absent) was chosen: answers 1, 0, -1. Anything else, an empty line or no input is the default.
    static int ask(String title, String message, List<String> buttons) {
        NSApplication.say("Alert: " + ((null == title) ? "" : title));
        if (null != message && !message.isEmpty()) {
            NSApplication.say("  " + message.replace("\n", "\n  "));
        }
        StringBuilder line = new StringBuilder(" ");
        int[] codes = { DefaultReturn, AlternateReturn, OtherReturn };
        for (int i = 0; i < buttons.size() && i < codes.length; i++) {
            if (null != buttons.get(i)) {
                line.append(" [").append(codes[i]).append("] ").append(buttons.get(i));
            }
        }
        NSApplication.say(line.toString());
        String answer = NSApplication.readAnswerLine();
        if (null != answer) {
            for (int i = 0; i < buttons.size() && i < codes.length; i++) {
                if (null != buttons.get(i) && answer.trim().equals(String.valueOf(codes[i]))) {
                    return codes[i];
                }
            }
        }
        return DefaultReturn;
    }
}
