/*
 * Hosts the two-page main screen. The toolbar becomes the action bar, and MainPagerController
 * builds the pager and keeps the title and the action_me item in step with the page. The menu is
 * wired twice: once from the toolbar in onCreate, and again when the system builds the options
 * menu.
 */
package com.quaronia.caller.id.screen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.love.call.screen.my03.R;
import com.quaronia.caller.id.screen.BaseActivity;

/**
 * Main screen: love messages and caller themes, driven by MainPagerController.
 */
public class MainActivity extends BaseActivity {

    private MainPagerController pagerController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_love_message);
        setSupportActionBar(toolbar);
        // Made after setSupportActionBar so the controller works on the toolbar already in place.
        pagerController = new MainPagerController(this);
        // A recreated pager selects its saved page before the options menu is built: the toolbar's
        // menu stands in for it until then.
        pagerController.inflateMenu(toolbar.getMenu());
        pagerController.initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        pagerController.inflateMenu(menu);
        // inflateMenu hides action_me as on page 0: follow the page that is shown.
        pagerController.onPageSelected(((ViewPager) findViewById(R.id.viewPager)).getCurrentItem());
        // Returning true keeps the menu shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_me) {
            // A non-empty "from" opens the preview in saved-theme mode.
            Intent intent = new Intent(this, EffectPreviewActivity.class);
            intent.putExtra("from", "main");
            startActivity(intent);
            return true;
        }
        // Any other item goes to the default handling, which decides whether it was consumed.
        return super.onOptionsItemSelected(item);
    }
}
