/*
 * Test helper that clears the data singletons through reflection between Robolectric tests.
 */
package com.quaronia.caller.id.screen;

import com.quaronia.caller.id.screen.data.DataManager;
import com.quaronia.caller.id.screen.data.EffectManager;
import com.quaronia.caller.id.screen.data.MessageDbHelper;

import java.lang.reflect.Field;

/**
 * A real process starts its singletons once. Robolectric makes a new application for every test
 * in one JVM, so the singletons are dropped after each test and the next application starts them
 * again.
 */
public final class AppReset {

    public static void resetSingletons() throws Exception {
        if (MessageDbHelper.getInstance() != null) {
            // Closed before its field is cleared so the old database is not left open.
            MessageDbHelper.getInstance().close();
        }
        for (Class<?> type : new Class<?>[]{DataManager.class, EffectManager.class, MessageDbHelper.class}) {
            // Each class must keep a static field named instance, or this throws
            // NoSuchFieldException.
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
