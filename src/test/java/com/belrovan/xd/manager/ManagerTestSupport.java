package com.belrovan.xd.manager;

import java.lang.reflect.Field;

/**
 * Test helper: the managers are singletons that keep the first application's preferences, while
 * Robolectric gives each test a fresh application, so each test drops them first.
 */
public final class ManagerTestSupport {
    private ManagerTestSupport() {}

    public static void resetSingletons(Class<?>... classes) throws Exception {
        for (Class<?> cls : classes) {
            Field field = cls.getDeclaredField("mInstance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
