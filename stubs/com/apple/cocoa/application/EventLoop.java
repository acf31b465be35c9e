// Part of the Cocoa stand-in: the event loop. Cocoa's loop takes mouse and keyboard events; this one
// reads the commands the README lists from standard input, one per line, and prints what a person
// would see. Before it reads the next command, the work the last one started settles.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

import java.lang.reflect.*;
import java.util.*;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class EventLoop {
    /** Reads and runs commands until done says so; end of input terminates the application. */
    static void run(BooleanSupplier done) {
        settle();
        while (!done.getAsBoolean()) {
            String line = NSApplication.readAnswerLine();
            if (null == line) {
                NSApplication.sharedApplication().terminate(null);
                return;
            }
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            try {
                perform(line);
            } catch (Throwable t) {
                Throwable cause = (t instanceof InvocationTargetException) ? t.getCause() : t;
                NSApplication.say("error: " + cause);
                cause.printStackTrace();
            }
            settle();
        }
    }

    /** Fires due timers and waits while the program's threads are busy or a timer is about to fire. */
    static void settle() {
        long deadline = System.currentTimeMillis() + 30000;
        NSRunLoop loop = NSRunLoop.currentRunLoop();
        while (System.currentTimeMillis() < deadline) {
            loop.fireDueTimers();
            // threads first: one that ends between the two looks has added its timers by then
            boolean busy = busyThreads();
            long wait = loop.nextFireTime() - System.currentTimeMillis();
            if (!busy && wait > 1000) {
                return;
            }
            try {
                Thread.sleep(Math.max(1, Math.min(20, wait)));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static boolean busyThreads() {
        Thread me = Thread.currentThread();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t != me && !t.isDaemon() && t.getThreadGroup() != null && !"system".equals(t.getThreadGroup().getName())
                    && !"DestroyJavaVM".equals(t.getName())
                    && (t.getState() == Thread.State.RUNNABLE || t.getState() == Thread.State.BLOCKED)) {
                return true;
            }
        }
        return false;
    }

    // Time passes with the program left alone: its timers fire and its threads run.
    private static void waitSeconds(double seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end) {
            NSRunLoop.currentRunLoop().fireDueTimers();
            Thread.sleep(20);
        }
    }

    static void perform(String line) throws Exception {
        String[] words = line.split("\\s+", 2);
        String command = words[0], rest = words.length > 1 ? words[1] : "";
        NSApplication app = NSApplication.sharedApplication();
        switch (command) {
            case "menu":
                chooseMenuItem(rest);
                break;
            case "menus":
                printMenu(app.mainMenu(), "");
                break;
            case "open":
                openFiles(rest);
                break;
            case "windows":
                NSArray windows = app.windows();
                for (int i = 0; i < windows.count(); i++) {
                    NSWindow w = (NSWindow) windows.objectAtIndex(i);
                    NSApplication.say(i + ": " + w.title() + (w == app.keyWindow() ? " (key)" : ""));
                }
                break;
            case "window":
                ((NSWindow) app.windows().objectAtIndex(Integer.parseInt(rest))).makeKeyAndOrderFront(null);
                break;
            case "print":
                print(outlet(rest));
                break;
            case "type":
                typeText(rest);
                break;
            case "key":
                pressKey(rest);
                break;
            case "wait":
                waitSeconds(Double.parseDouble(rest));
                break;
            case "applescript":
                sendScriptCommand(rest);
                break;
            default:
                callOutlet(command, rest);
        }
    }

    // ---- menus

    private static void chooseMenuItem(String path) {
        NSMenu main = NSApplication.sharedApplication().mainMenu();
        NSMenuItem item = path.matches("-?\\d+") ? itemWithTag(main, Integer.parseInt(path)) : itemWithPath(main, path);
        if (null == item) {
            NSApplication.say("no menu item " + path);
            return;
        }
        if (!item.isEnabled() || null == item.action()) {
            NSApplication.say("menu item disabled: " + item.title());
            return;
        }
        NSMenu menu = item.menu();
        menu.performActionForItemAtIndex(menu.indexOfItem(item));
    }

    private static NSMenuItem itemWithTag(NSMenu menu, int tag) {
        for (int i = 0; i < menu.numberOfItems(); i++) {
            NSMenuItem item = menu.itemAtIndex(i);
            if (item.tag() == tag) {
                return item;
            }
            if (item.hasSubmenu()) {
                NSMenuItem found = itemWithTag(item.submenu(), tag);
                if (null != found) {
                    return found;
                }
            }
        }
        return null;
    }

    private static NSMenuItem itemWithPath(NSMenu menu, String path) {
        NSMenuItem item = null;
        for (String title : path.split("/")) {
            item = (null == menu) ? null : menu.itemWithTitle(title);
            if (null == item) {
                return null;
            }
            menu = item.submenu();
        }
        return item;
    }

    private static void printMenu(NSMenu menu, String indent) {
        for (int i = 0; null != menu && i < menu.numberOfItems(); i++) {
            NSMenuItem item = menu.itemAtIndex(i);
            if (item.isSeparatorItem()) {
                NSApplication.say(indent + "----" + (item.tag() != 0 ? " [" + item.tag() + "]" : ""));
                continue;
            }
            NSApplication.say(indent + item.title() + (item.tag() != 0 ? " [" + item.tag() + "]" : "")
                    + (item.isEnabled() ? "" : " (disabled)") + (item.state() == 1 ? " (on)" : "")
                    + (null != item.image() ? " (image)" : ""));
            if (item.hasSubmenu()) {
                printMenu(item.submenu(), indent + "  ");
            }
        }
    }

    // ---- files

    private static void openFiles(String paths) {
        NSApplication app = NSApplication.sharedApplication();
        app.openFiles(new NSArray(paths.split("\\|")));
    }

    // ---- outlets

    /** The object that owns the key window: its nib's owner. */
    private static Object keyOwner() {
        NSWindow window = NSApplication.sharedApplication().keyWindow();
        if (null == window) {
            throw new IllegalStateException("no key window");
        }
        Object owner = NibLoader.ownerOfWindow(window);
        return (null != owner) ? owner : window;
    }

    /** An outlet of the key window's owner; a dotted path reaches an outlet of an outlet. */
    static Object outlet(String path) throws Exception {
        Object owner = keyOwner();
        Object object = owner;
        for (String name : path.split("\\.")) {
            Object next = fieldValue(object, name);
            if (next == NO_FIELD && object == owner) {
                Map<String, Object> named = NibLoader.namedObjectsByOwner.get(owner);
                next = (null != named && named.containsKey(name)) ? named.get(name) : NO_FIELD;
            }
            if (next == NO_FIELD) {
                throw new IllegalArgumentException("no outlet " + name + " in " + object.getClass().getName());
            }
            object = next;
        }
        return object;
    }

    private static final Object NO_FIELD = new Object();

    private static Object fieldValue(Object object, String name) throws IllegalAccessException {
        for (Class c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return NO_FIELD;
    }

    private static void callOutlet(String path, String argText) throws Exception {
        String[] words = argText.isEmpty() ? new String[0] : argText.split("\\s+", 2);
        Object target = outlet(path);
        String name = words.length > 0 ? words[0] : "";
        String rest = words.length > 1 ? words[1] : null;
        Method m = NibLoader.findMethod(target.getClass(), name, null == rest ? 0 : 1);
        if (null == m && null != rest) {
            // several arguments, separated by spaces
            String[] args = rest.split("\\s+");
            m = NibLoader.findMethod(target.getClass(), name, args.length);
            if (null == m) {
                throw new IllegalArgumentException("no method " + name + " in " + target.getClass().getName());
            }
            report(m, invoke(m, target, args));
            return;
        }
        if (null == m) {
            // performClick and the like take the sender, which nobody gives here
            m = NibLoader.findMethod(target.getClass(), name, 1);
            if (null == m) {
                throw new IllegalArgumentException("no method " + name + " in " + target.getClass().getName());
            }
            report(m, invoke(m, target, new String[] { null }));
            return;
        }
        report(m, invoke(m, target, null == rest ? new String[0] : new String[] { rest }));
    }

    private static void report(Method m, Object result) {
        if (m.getReturnType() != void.class) {
            NSApplication.say(String.valueOf(result));
        }
    }

    private static Object invoke(Method m, Object target, String[] args) throws Exception {
        Class[] types = m.getParameterTypes();
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = convert(args[i], types[i]);
        }
        m.setAccessible(true);
        return m.invoke(target, values);
    }

    private static Object convert(String text, Class type) throws Exception {
        if (null == text) {
            return type == boolean.class ? Boolean.FALSE : type.isPrimitive() ? 0 : null;
        }
        if (type == int.class || type == Integer.class) return Integer.valueOf(text);
        if (type == long.class || type == Long.class) return Long.valueOf(text);
        if (type == double.class || type == Double.class) return Double.valueOf(text);
        if (type == float.class || type == Float.class) return Float.valueOf(text);
        if (type == boolean.class || type == Boolean.class) return Boolean.valueOf(text);
        if (type == NSRange.class) {
            String[] parts = text.split("[ ,]+");
            return new NSRange(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
        }
        if (type.isAssignableFrom(String.class)) return text;
        return outlet(text);
    }

    // ---- print

    private static void print(Object o) {
        if (o instanceof NSOutlineView) {
            NSOutlineView outline = (NSOutlineView) o;
            for (int row = 0; row < outline.numberOfRows(); row++) {
                StringBuilder indent = new StringBuilder();
                for (int i = 0; i < outline.levelForRow(row); i++) {
                    indent.append("  ");
                }
                NSApplication.say(row + ": " + indent + rowText(outline, row));
            }
        } else if (o instanceof NSTableView) {
            NSTableView table = (NSTableView) o;
            for (int row = 0; row < table.numberOfRows(); row++) {
                NSApplication.say(row + ": " + rowText(table, row));
            }
        } else if (o instanceof NSTextView) {
            NSApplication.say(((NSTextView) o).textStorage().string());
        } else if (o instanceof NSPopUpButton) {
            NSPopUpButton popup = (NSPopUpButton) o;
            for (int i = 0; i < popup.numberOfItems(); i++) {
                NSApplication.say((i == popup.indexOfSelectedItem() ? "* " : "  ") + popup.itemTitleAtIndex(i));
            }
        } else if (o instanceof NSButton) {
            NSButton b = (NSButton) o;
            NSApplication.say(b.title() + " state " + b.state() + (b.isEnabled() ? "" : " (disabled)"));
        } else if (o instanceof NSControl) {
            NSApplication.say(((NSControl) o).stringValue());
        } else if (o instanceof NSToolbar) {
            ((NSToolbar) o).validateVisibleItems();
            NSArray items = ((NSToolbar) o).items();
            for (int i = 0; i < items.count(); i++) {
                NSToolbarItem item = (NSToolbarItem) items.objectAtIndex(i);
                NSView view = item.view();
                NSApplication.say(item.itemIdentifier() + ": " + item.label() + (item.isEnabled() ? "" : " (disabled)")
                        + (null != view ? " = " + viewValue(view) : ""));
            }
        } else {
            NSApplication.say(String.valueOf(o));
        }
    }

    // A control's value (a button its title, "(disabled)" when it is); a view its controls' values.
    private static String viewValue(NSView view) {
        if (view instanceof NSButton) {
            return ((NSButton) view).title() + (((NSButton) view).isEnabled() ? "" : " (disabled)");
        }
        if (view instanceof NSControl) {
            return ((NSControl) view).stringValue();
        }
        StringBuilder text = new StringBuilder();
        NSArray subviews = view.subviews();
        for (int i = 0; i < subviews.count(); i++) {
            text.append(i > 0 ? " | " : "").append(viewValue((NSView) subviews.objectAtIndex(i)));
        }
        return text.toString();
    }

    private static String rowText(NSTableView table, int row) {
        StringBuilder text = new StringBuilder();
        NSArray columns = table.tableColumns();
        for (int c = 0; c < columns.count(); c++) {
            if (c > 0) {
                text.append(" | ");
            }
            text.append(table.objectValueAt(row, (NSTableColumn) columns.objectAtIndex(c)));
        }
        return text.toString();
    }

    // ---- AppleScript

    // AppleScript's part, as Cocoa scripting delivers a command to the front document: the words
    // before the first KEY=VALUE name the handler ("process with script" is
    // handleASCmdProcessWithScript), each KEY=VALUE (up to the next one) is an argument, and a
    // value with | is a list. The handler runs here, on the main thread; what it returns and the
    // command's error, when one is set, are printed.
    private static void sendScriptCommand(String text) throws Exception {
        Matcher argument = Pattern.compile("(\\w+)=(.*?)(?=\\s+\\w+=|$)").matcher(text);
        boolean found = argument.find();
        StringBuilder name = new StringBuilder("handleASCmd");
        for (String word : text.substring(0, found ? argument.start() : text.length()).trim().split("\\s+")) {
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        NSMutableDictionary arguments = new NSMutableDictionary();
        for (; found; found = argument.find()) {
            String value = argument.group(2).trim();
            arguments.setObjectForKey(value.contains("|") ? new NSArray(value.split("\\|")) : value, argument.group(1));
        }
        NSDocument document = NSDocumentController.sharedDocumentController().currentDocument();
        if (null == document) {
            throw new IllegalStateException("no front document");
        }
        Method handler = NibLoader.findMethod(document.getClass(), name.toString(), 1);
        if (null == handler) {
            throw new IllegalArgumentException("no method " + name + " in " + document.getClass().getName());
        }
        NSScriptCommand command = new NSScriptCommand(null);
        command.setArguments(arguments);
        handler.setAccessible(true);
        report(handler, handler.invoke(document, command));
        if (0 != command.scriptErrorNumber()) {
            NSApplication.say("AppleScript error " + command.scriptErrorNumber() + ": " + command.scriptErrorString());
        }
    }

    // ---- keyboard

    private static NSEvent keyEvent(String characters) {
        return NSEvent.keyEvent(NSEvent.KeyDown, null, 0, System.currentTimeMillis() / 1000.0, 0, null,
                characters, characters, false, (short) 0);
    }

    private static NSResponder firstResponder() {
        NSWindow window = NSApplication.sharedApplication().keyWindow();
        if (null == window) {
            throw new IllegalStateException("no key window");
        }
        return window.firstResponder();
    }

    private static void typeText(String text) {
        NSResponder responder = firstResponder();
        if (responder instanceof NSTextView) {
            responder.keyDown(keyEvent(text));
        } else if (responder instanceof NSTextField) {
            NSTextField field = (NSTextField) responder;
            field.setStringValue(field.stringValue() + text);
        } else {
            NSApplication.beep();
        }
    }

    // A text view gets the key as an event (keyDown, interpretKeyEvents), as from the keyboard;
    // return is the Return/Enter key, whose character is Enter's (3), the key that moves on.
    private static void pressKey(String key) {
        String selector, characters;
        switch (key) {
            case "return": selector = "insertNewline"; characters = "\u0003"; break;
            case "tab": selector = "insertTab"; characters = "\t"; break;
            case "backtab": selector = "insertBacktab"; characters = "\u0019"; break;
            case "delete": selector = "deleteBackward"; characters = "\u007f"; break;
            default: throw new IllegalArgumentException("unknown key " + key);
        }
        NSResponder responder = firstResponder();
        if (responder instanceof NSTextView) {
            responder.keyDown(keyEvent(characters));
        } else {
            responder.tryToPerform(new NSSelector(selector, new Class[] { Object.class }), null);
        }
    }
}
