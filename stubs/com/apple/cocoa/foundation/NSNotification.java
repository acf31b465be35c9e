// Stand-in for the Cocoa-Java class NSNotification: no Cocoa here, just what the program calls.
package com.apple.cocoa.foundation;

public class NSNotification extends NSObject {
    private final String name;
    private final Object object;
    private final NSDictionary userInfo;

    public NSNotification(String name, Object object) {
        this(name, object, null);
    }

    public NSNotification(String name, Object object, NSDictionary userInfo) {
        this.name = name;
        this.object = object;
        this.userInfo = userInfo;
    }

    public String name() {
        return name;
    }

    public Object object() {
        return object;
    }

    public NSDictionary userInfo() {
        return userInfo;
    }

    public String toString() {
        return "NSNotification " + name + " object=" + object + " userInfo=" + userInfo;
    }
}
