// Stand-in for WebKit's WebView: WebKit rendering is a host that is not rebuilt. The view keeps the
// URL it was handed, so `print` shows what it would display, and says what it was asked to load.
package com.apple.cocoa.webkit;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSControl;
import com.apple.cocoa.application.NSView;

public class WebView extends NSView {
    private String url = "";

    // The action a URL field sends: load the URL the field holds.
    public void takeStringURLFrom(Object sender) {
        url = ((NSControl) sender).stringValue();
        NSApplication.say("WebKit: load " + url);
    }

    public String toString() {
        return url;
    }
}
