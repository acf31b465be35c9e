// Stand-in for the Cocoa-Java class NSAppleEventDescriptor: no Cocoa here, just what the program calls.
package com.apple.cocoa.foundation;

// Only the result type of NSAppleScript.execute, which never succeeds here.
public class NSAppleEventDescriptor extends NSObject {
}
