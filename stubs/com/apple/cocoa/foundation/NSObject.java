// Stand-in for the Cocoa-Java class NSObject: no Cocoa here, just what the program calls.
package com.apple.cocoa.foundation;

public class NSObject {
}
