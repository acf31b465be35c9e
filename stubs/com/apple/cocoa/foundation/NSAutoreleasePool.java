// Stand-in for the Cocoa-Java class NSAutoreleasePool: no Cocoa here, just what the program calls.
package com.apple.cocoa.foundation;

// Java's garbage collector frees everything, so a pool is only a nesting level per thread.
public class NSAutoreleasePool extends NSObject {
    private static final ThreadLocal<int[]> depth = ThreadLocal.withInitial(() -> new int[1]);

    // Returns the pool's id, which pop() takes back.
    public static int push() {
        return ++depth.get()[0];
    }

    // Pops the pool with this id and any pools pushed after it.
    public static void pop(int poolID) {
        int[] level = depth.get();
        if (poolID < 1 || poolID > level[0]) {
            throw new IllegalArgumentException("no autorelease pool " + poolID + " on this thread");
        }
        level[0] = poolID - 1;
    }
}
