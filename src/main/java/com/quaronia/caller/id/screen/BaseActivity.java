/*
 * Base for screens that show a back arrow in their action bar.
 */
package com.quaronia.caller.id.screen;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * Screens with a Toolbar set as their action bar call setupHomeAsUp to show the back arrow.
 */
public class BaseActivity extends AppCompatActivity {

    protected void setupHomeAsUp() {
        // Null when no action bar is set yet, for example before setSupportActionBar; then nothing
        // changes.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }
}
