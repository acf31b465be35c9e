// Stand-in for the Cocoa-Java class NSHFSFileTypes: no Cocoa here, just what the program calls.
package com.apple.cocoa.foundation;

public class NSHFSFileTypes extends NSObject {
    // "'TEXT'" becomes the four-character code 'TEXT' as a big-endian int (0x54455854);
    // any other form is not an HFS type string and gives 0.
    public static int hfsTypeCodeFromFileType(String fileType) {
        if (null == fileType || fileType.length() != 6
            || fileType.charAt(0) != '\'' || fileType.charAt(5) != '\'') {
            return 0;
        }
        int code = 0;
        for (int i = 1; i <= 4; i++) {
            char c = fileType.charAt(i);
            if (c > 0xFF) {
                return 0;
            }
            code = (code << 8) | c;
        }
        return code;
    }
}
