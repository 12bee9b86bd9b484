/*
 * Keeps the process's Application in a static field and starts preferences and data at launch.
 */
package com.quaronia.caller.id.screen;

import android.app.Application;
import android.content.Context;

import com.cool.call.screen.sub.util.PrefsManager;
import com.quaronia.caller.id.screen.data.DataManager;

/**
 * Starts the data at launch: DataManager (effects and the message database) and the effect list.
 */
public class TheApplication extends Application {

    private static TheApplication instance;

    public static TheApplication getInstance() {
        return instance;
    }

    /**
     * Valid only once onCreate has set instance.
     */
    public static Context getContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so code started below can already use getInstance and getContext.
        instance = this;
        PrefsManager.init(this);
        DataManager.getInstance(this).loadEffects();
    }
}
