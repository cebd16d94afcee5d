package com.zensavik.alarmclock.HelpingStuff;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.astuetz.PagerSlidingTabStrip;
import com.zensavik.alarmclock.Fragments.AlarmsDisplay;
import com.zensavik.alarmclock.Fragments.AnnoyingModeSetting;
import com.zensavik.alarmclock.Fragments.CalmModeSetting;
import com.zensavik.alarmclock.R;

public class ViewPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTabProvider {

    /**
     * Holds the fragment last built by getItem. The tab icons follow getItem's position order.
     */
    Fragment fragment = null;

    // An array that keeps the tab icons' drawables IDs
    private int tabIcons[] = new int[]{R.drawable.nav_bar_alarm_display_icon,
            R.drawable.nav_bar_calm_mode_icon,
            R.drawable.nav_bar_annoying_mode_icon,};

    // Set the FragmentManager
    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * A position other than 0–2 returns the fragment from the previous call, or null.
     */
    @Override
    public Fragment getItem(int position) {
        // There will be a Fragment for each position
        switch (position) {
            case 0:
                fragment = new AlarmsDisplay();
                break;
            case 1:
                fragment = new CalmModeSetting();
                break;
            case 2:
                fragment = new AnnoyingModeSetting();
                break;
        }
        return fragment;
    }


    /**
     * This must equal the tabIcons length and the number of cases in getItem. getPageIconResId
     * throws beyond index 2.
     */
    @Override
    public int getCount() {
        // Tabs count
        return 3;
    }

    @Override
    public int getPageIconResId(int position) {
        // Gets the icon resource ID for each tab at given position
        return tabIcons[position];
    }

}
