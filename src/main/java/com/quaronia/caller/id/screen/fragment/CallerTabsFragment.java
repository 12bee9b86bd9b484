/*
 * Hosts two EffectFragment pages, types 0 and 1, in a ViewPager whose tabs are titled from string
 * resources and linked to a TabLayout. The pages go through the child fragment manager, so they
 * are nested in this fragment's lifecycle.
 */
package com.quaronia.caller.id.screen.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.love.call.screen.my03.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CallerTabsFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_caller_screen, container, false);
        TabLayout tabs = v.findViewById(R.id.tabs);
        ViewPager viewPager = v.findViewById(R.id.viewPager);
        // The child manager ties the pages' lifecycle and saved state to this fragment instead of
        // to the activity.
        FragmentManager fragmentManager = getChildFragmentManager();
        viewPager.setAdapter(new TabPagerAdapter(fragmentManager, getResources()));
        tabs.setupWithViewPager(viewPager);
        return v;
    }

    /**
     * Both page fragments are created up front and held in the list. getItem hands back these same
     * instances whenever the state adapter asks for a page.
     */
    private static class TabPagerAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> fragments = new ArrayList<>();
        private List<String> titles;

        TabPagerAdapter(FragmentManager fm, Resources resources) {
            super(fm);
            // Position 0 pairs with the first title and position 1 with the second. getCount uses
            // titles while getItem indexes fragments, so both lists must keep the same length and
            // order.
            fragments.add(EffectFragment.newInstance(0));
            fragments.add(EffectFragment.newInstance(1));
            titles = Arrays.asList(
                    resources.getString(R.string.tab_new),
                    resources.getString(R.string.tab_popular)
            );
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
