// Stand-in for com.common.core (an outside core library): its init only remembers that it ran.
package com.common.core;

public class CoreInitializer {
    private static volatile boolean initialized;

    public static void init() {
        initialized = true;
    }
}
