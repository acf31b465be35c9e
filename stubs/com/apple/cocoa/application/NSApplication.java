// Stand-in for the Cocoa-Java class NSApplication: no Cocoa here, just what the program calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

public class NSApplication extends NSResponder {
    // Cocoa's modal session results.
    private static final int RunStoppedResponse = -1000;
    private static final int RunAbortedResponse = -1001;

    private static NSApplication shared;
    private static BufferedReader input;

    private Object delegate;
    private NSMenu mainMenu;
    // Windows that have been ordered in and not closed, front to back.
    private final List<NSWindow> windows = new ArrayList<>();
    private NSWindow keyWindow;
    private NSWindow mainWindow;
    // One entry per running modal session, innermost last; null until the session ends.
    private final List<Integer> modalResponses = new ArrayList<>();
    private final List<NSWindow> modalWindows = new ArrayList<>();
    private final Map<NSWindow, Sheet> sheets = new HashMap<>();
    private int openOrPrintReply;

    private static class Sheet {
        Object delegate;
        NSSelector didEnd;
        Object context;
    }

    private NSApplication() {
    }

    public static synchronized NSApplication sharedApplication() {
        if (null == shared) {
            shared = new NSApplication();
        }
        return shared;
    }

    // Host I/O: the next line of standard input (null at its end), and one line of what a user would see.
    public static synchronized String readAnswerLine() {
        try {
            if (null == input) {
                input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            }
            return input.readLine();
        } catch (IOException e) {
            return null;
        }
    }

    public static void say(String line) {
        synchronized (System.out) {
            System.out.println(line);
            System.out.flush();
        }
    }

    public static void beep() {
        say("(beep)");
    }

    public static boolean loadNibNamed(String name, Object owner) {
        return NibLoader.load(name, owner);
    }

    public Object delegate() {
        return delegate;
    }

    public void setDelegate(Object delegate) {
        this.delegate = delegate;
    }

    public NSMenu mainMenu() {
        return mainMenu;
    }

    public void setMainMenu(NSMenu menu) {
        mainMenu = menu;
    }

    public synchronized NSArray windows() {
        return new NSArray(windows.toArray());
    }

    public synchronized NSWindow keyWindow() {
        return keyWindow;
    }

    public synchronized NSWindow mainWindow() {
        return mainWindow;
    }

    // What the launcher does once the main nib is loaded: the files it was given go to the delegate,
    // then launching finishes and the event loop runs until the end of input.
    public void run(String[] files) {
        if (files.length > 0) {
            openFiles(new NSArray(files));
        }
        NSNotification note = new NSNotification("NSApplicationDidFinishLaunchingNotification", this, null);
        NSNotificationCenter.defaultCenter().postNotification(note);
        callDelegate(delegate, "applicationDidFinishLaunching", new Class[] { NSNotification.class }, new Object[] { note });
        runEventsUntil(() -> false);
    }

    // What the Finder's "open" does: the delegate opens the files, else the document controller.
    void openFiles(NSArray files) {
        if (null != delegate && new NSSelector("applicationOpenFiles", new Class[] { NSApplication.class, NSArray.class }).implementedByObject(delegate)) {
            callDelegate(delegate, "applicationOpenFiles", new Class[] { NSApplication.class, NSArray.class }, new Object[] { this, files });
            return;
        }
        for (int i = 0; i < files.count(); i++) {
            NSDocumentController.sharedDocumentController().openDocumentWithContentsOfFile((String) files.objectAtIndex(i), true);
        }
    }

    void runEventsUntil(BooleanSupplier done) {
        EventLoop.run(done);
    }

    public int runModalForWindow(NSWindow window) {
        int depth;
        synchronized (this) {
            modalResponses.add(null);
            modalWindows.add(window);
            depth = modalResponses.size();
        }
        if (null != window) {
            window.makeKeyAndOrderFront(this);
        }
        runEventsUntil(() -> null != modalResponse(depth));
        synchronized (this) {
            modalWindows.remove(depth - 1);
            Integer response = modalResponses.remove(depth - 1);
            return (null == response) ? RunAbortedResponse : response.intValue();
        }
    }

    // The window of the innermost modal session still running, or null.
    public synchronized NSWindow modalWindow() {
        for (int i = modalResponses.size() - 1; i >= 0; i--) {
            if (null == modalResponses.get(i)) {
                return modalWindows.get(i);
            }
        }
        return null;
    }

    private synchronized Integer modalResponse(int depth) {
        return (modalResponses.size() >= depth) ? modalResponses.get(depth - 1) : null;
    }

    private synchronized void endModal(int response) {
        // Ends the innermost session still running; without a session there is nothing to end.
        for (int i = modalResponses.size() - 1; i >= 0; i--) {
            if (null == modalResponses.get(i)) {
                modalResponses.set(i, response);
                return;
            }
        }
    }

    public void stopModal() {
        endModal(RunStoppedResponse);
    }

    public void abortModal() {
        endModal(RunAbortedResponse);
    }

    public void beginSheet(NSWindow sheet, NSWindow docWindow, Object modalDelegate, NSSelector didEndSelector) {
        beginSheet(sheet, docWindow, modalDelegate, didEndSelector, null);
    }

    public void beginSheet(NSWindow sheet, NSWindow docWindow, Object modalDelegate, NSSelector didEndSelector, Object contextInfo) {
        if (null == sheet) {
            throw new IllegalArgumentException("beginSheet: no sheet window");
        }
        Sheet record = new Sheet();
        record.delegate = modalDelegate;
        record.didEnd = didEndSelector;
        record.context = contextInfo;
        synchronized (this) {
            sheets.put(sheet, record);
        }
        sheet.makeKeyAndOrderFront(this);
        if (null != docWindow) {
            docWindow.makeMainWindow();
        }
    }

    // Ends the sheet and tells the modal delegate; the sheet stays on screen until someone orders it out.
    public void endSheet(NSWindow sheet) {
        Sheet record;
        synchronized (this) {
            record = sheets.remove(sheet);
        }
        if (null != record && null != record.delegate && null != record.didEnd) {
            perform(record.delegate, record.didEnd, new Object[] { sheet, RunStoppedResponse, record.context });
        }
    }

    // A sheet is key while it is up, but its parent stays the main window.
    synchronized boolean isSheet(NSWindow window) {
        return sheets.containsKey(window);
    }

    public void replyToOpenOrPrint(int reply) {
        openOrPrintReply = reply;
    }

    public void terminate(Object sender) {
        if (null != delegate) {
            Object answer = callDelegate(delegate, "applicationShouldTerminate", new Class[] { NSApplication.class }, new Object[] { this });
            // 0 is NSTerminateCancel
            if (answer instanceof Integer && 0 == ((Integer) answer).intValue()) {
                return;
            }
        }
        NSNotification note = new NSNotification("NSApplicationWillTerminateNotification", this, null);
        NSNotificationCenter.defaultCenter().postNotification(note);
        callDelegate(delegate, "applicationWillTerminate", new Class[] { NSNotification.class }, new Object[] { note });
        System.out.flush();
        System.exit(0);
    }

    // NSApplication handles what it implements itself, then passes the action to its delegate.
    public boolean tryToPerform(NSSelector action, Object argument) {
        return super.tryToPerform(action, argument) || perform(delegate, action, new Object[] { argument });
    }

    // Sends the action to the target, or with no target down the responder chain: the key window's
    // first responder and its superviews, the key window, its delegate, its controller and document,
    // the same for the main window, the application, its delegate and the document controller.
    public boolean sendActionToTargetFrom(NSSelector action, Object target, Object sender) {
        if (null == action) {
            return false;
        }
        if (null != target) {
            return perform(target, action, new Object[] { sender });
        }
        for (Object responder : responderChain()) {
            if (perform(responder, action, new Object[] { sender })) {
                return true;
            }
        }
        return false;
    }

    private List<Object> responderChain() {
        List<Object> chain = new ArrayList<>();
        NSWindow key = keyWindow();
        NSWindow main = mainWindow();
        addWindowChain(chain, key);
        if (main != key) {
            addWindowChain(chain, main);
        }
        chain.add(this);
        if (null != delegate) {
            chain.add(delegate);
        }
        chain.add(NSDocumentController.sharedDocumentController());
        return chain;
    }

    private static void addWindowChain(List<Object> chain, NSWindow window) {
        if (null == window) {
            return;
        }
        for (NSResponder responder = window.firstResponder(); null != responder && responder != window; responder = responder.nextResponder()) {
            chain.add(responder);
        }
        chain.add(window);
        Object windowDelegate = window.delegate();
        if (null != windowDelegate) {
            chain.add(windowDelegate);
        }
        NSWindowController controller = window.windowController();
        if (null != controller && controller != windowDelegate) {
            chain.add(controller);
        }
        if (null != controller && null != controller.document() && controller.document() != windowDelegate) {
            chain.add(controller.document());
        }
    }

    // Window bookkeeping, called by NSWindow.

    synchronized void windowOrderedFront(NSWindow window) {
        windows.remove(window);
        windows.add(0, window);
    }

    void windowBecomesKey(NSWindow window) {
        NSWindow old;
        synchronized (this) {
            old = keyWindow;
            if (old == window) {
                return;
            }
            keyWindow = window;
        }
        if (null != old) {
            old.postWindowEvent("DidResignKey");
        }
        if (null != window) {
            window.postWindowEvent("DidBecomeKey");
        }
    }

    void windowBecomesMain(NSWindow window) {
        NSWindow old;
        synchronized (this) {
            old = mainWindow;
            if (old == window) {
                return;
            }
            mainWindow = window;
        }
        if (null != old) {
            old.postWindowEvent("DidResignMain");
        }
        if (null != window) {
            window.postWindowEvent("DidBecomeMain");
        }
    }

    // A window left the screen (ordered out, or closed when gone is true): the frontmost visible
    // windows that can take over become key and main.
    void windowWentAway(NSWindow window, boolean gone) {
        NSWindow nextKey = null;
        NSWindow nextMain = null;
        boolean wasKey;
        boolean wasMain;
        synchronized (this) {
            if (gone) {
                windows.remove(window);
                sheets.remove(window);
            }
            wasKey = (keyWindow == window);
            wasMain = (mainWindow == window);
            for (NSWindow candidate : windows) {
                if (candidate != window && candidate.isVisible()) {
                    if (null == nextKey && candidate.canBecomeKeyWindow()) {
                        nextKey = candidate;
                    }
                    if (null == nextMain && candidate.canBecomeMainWindow() && !sheets.containsKey(candidate)) {
                        nextMain = candidate;
                    }
                }
            }
        }
        if (wasKey) {
            windowBecomesKey(nextKey);
        }
        if (wasMain) {
            windowBecomesMain(nextMain);
        }
    }

    // Reflection helpers for the package: methods are found by name and argument count, any
    // visibility, and called only when the object implements them.

    static boolean perform(Object target, NSSelector selector, Object[] args) {
        if (null == target || null == selector || !selector.implementedByObject(target)) {
            return false;
        }
        NSResponder.invoke(selector, target, args);
        return true;
    }

    static Object callDelegate(Object target, String name, Class[] types, Object[] args) {
        NSSelector selector = new NSSelector(name, types);
        return (null != target && selector.implementedByObject(target)) ? NSResponder.invoke(selector, target, args) : null;
    }
}
