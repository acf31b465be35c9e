// Stand-in for the Cocoa-Java class NSScriptCommandDescription: no Cocoa here, just what the program calls.
package com.apple.cocoa.foundation;

public class NSScriptCommandDescription extends NSObject {
}
