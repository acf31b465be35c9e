// Stand-in for the registration framework linked into the application: a licence server that
// answers the program's registration notifications. It is not rebuilt: each request prints one
// line saying what was asked, and the answer is always a refusal.
package com.apple.cocoa.foundation;

import com.apple.cocoa.application.NSApplication;

class LicenceServer {
    // The framework's observers are in place as soon as there is a notification center.
    static void listen(NSNotificationCenter center) {
        LicenceServer server = new LicenceServer();
        center.addObserver(server, new NSSelector("checkStoredSerial", new Class[] { NSNotification.class }), "cvs", null);
        center.addObserver(server, new NSSelector("checkSerialInformation", new Class[] { NSNotification.class }), "csi", null);
        center.addObserver(server, new NSSelector("tryPurchase", new Class[] { NSNotification.class }), "TryPurchase", null);
    }

    // The answer replaces the entry the serial came in; anything but "YES" is a refusal.
    private static void refuse(NSNotification note) {
        if (note.userInfo() instanceof NSMutableDictionary) {
            ((NSMutableDictionary) note.userInfo()).setObjectForKey("NO", "Editor.TableData");
        }
    }

    void checkStoredSerial(NSNotification note) {
        NSApplication.say("Licence server: is this copy registered? no");
        refuse(note);
    }

    void checkSerialInformation(NSNotification note) {
        NSDictionary info = note.userInfo();
        NSApplication.say("Licence server: check serial for " + ((null == info) ? "nobody" : info.objectForKey("LFN.UserName")) + ": refused");
        refuse(note);
    }

    void tryPurchase(NSNotification note) {
        NSApplication.say("Licence server: purchase: not paid");
    }
}
