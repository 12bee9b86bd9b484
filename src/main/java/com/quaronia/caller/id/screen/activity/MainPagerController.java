package com.quaronia.caller.id.screen.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.love.call.screen.my03.R;
import com.quaronia.caller.id.screen.fragment.CallerTabsFragment;
import com.quaronia.caller.id.screen.fragment.MessageFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-page pager: page 0 shows love messages and page 1 shows call screen themes. The tab row, the
 * toolbar title and the action_me item follow the selected page.
 */
class MainPagerController implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private AppCompatActivity activity;
    private Toolbar toolbar;
    private ViewPager viewPager;
    private ImageView loveIcon;
    private TextView loveText;
    private ImageView callIcon;
    private TextView callText;
    private MenuItem meItem;

    MainPagerController(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Only positions 0 and 1 change the tabs. Any other value leaves them unchanged.
     */
    private void setSelectedTab(int position) {
        switch (position) {
            case 0:
                // love message 被选中
                loveIcon.setImageResource(R.drawable.ic_main_love_message_select);
                callIcon.setImageResource(R.drawable.ic_main_call_screen_normal);
                loveText.setTextColor(activity.getResources().getColor(R.color.c_tab_txt_select));
                callText.setTextColor(activity.getResources().getColor(R.color.c_tab_txt_normal));
                break;
            case 1:
                // call screen 被选中
                loveIcon.setImageResource(R.drawable.ic_main_love_message_normal);
                callIcon.setImageResource(R.drawable.ic_main_call_screen_select);
                callText.setTextColor(activity.getResources().getColor(R.color.c_tab_txt_select));
                loveText.setTextColor(activity.getResources().getColor(R.color.c_tab_txt_normal));
                break;
        }
    }

    void initViews() {
        toolbar = activity.findViewById(R.id.toolbar);
        viewPager = activity.findViewById(R.id.viewPager);
        RelativeLayout rlLoveMessages = activity.findViewById(R.id.rl_love_messages);
        RelativeLayout rlCallScreen = activity.findViewById(R.id.rl_call_screen);
        loveIcon = activity.findViewById(R.id.iv_love_messages);
        callIcon = activity.findViewById(R.id.iv_call_screen);
        loveText = activity.findViewById(R.id.tv_love_message);
        callText = activity.findViewById(R.id.tv_call_screen);
        rlLoveMessages.setOnClickListener(this);
        rlCallScreen.setOnClickListener(this);
        viewPager.setAdapter(new MainPagerAdapter(activity.getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * Must run before any page is selected, because onPageSelected uses meItem. It starts
     * hidden to match page 0.
     */
    void inflateMenu(Menu menu) {
        activity.getMenuInflater().inflate(R.menu.main, menu);
        meItem = menu.findItem(R.id.action_me);
        meItem.setVisible(false);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // meItem is visible only on page 1.
        switch (position) {
            case 0:
                meItem.setVisible(false);
                setSelectedTab(0);
                toolbar.setTitle(R.string.title_love_message);
                break;
            case 1:
                meItem.setVisible(true);
                setSelectedTab(1);
                toolbar.setTitle(R.string.caller_screen_theme);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_love_messages:
                // The tab is set here directly as well as in onPageSelected, because the pager
                // reports a selection only when the page actually changes.
                viewPager.setCurrentItem(0);
                setSelectedTab(0);
                break;
            case R.id.rl_call_screen:
                viewPager.setCurrentItem(1);
                setSelectedTab(1);
                break;
        }
    }


    /**
     * Both fragments are created up front, and getItem always returns the same two instances.
     * getCount is therefore 2.
     */
    private static class MainPagerAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> fragments = new ArrayList<>();

        MainPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments.add(new MessageFragment());
            fragments.add(new CallerTabsFragment());
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

}
