// Stand-in for the Cocoa-Java class NSData: no Cocoa here, just what the program calls.
package com.apple.cocoa.foundation;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

public class NSData extends NSObject {
    private final byte[] bytes;

    public NSData(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    // The whole file's contents; an unreadable file is an error, as there is no nil to return.
    public NSData(File file) {
        try {
            bytes = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read " + file + ": " + e.getMessage(), e);
        }
    }

    public int length() {
        return bytes.length;
    }

    // A copy of the bytes in [location, location + length).
    public byte[] bytes(int location, int length) {
        return Arrays.copyOfRange(bytes, location, location + length);
    }

    public boolean equals(Object other) {
        return other instanceof NSData && Arrays.equals(bytes, ((NSData) other).bytes);
    }

    public int hashCode() {
        return Arrays.hashCode(bytes);
    }
}
