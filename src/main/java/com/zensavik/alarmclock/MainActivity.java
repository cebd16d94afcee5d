/*
 * Builds the launcher screen and routes its menu: onCreate fills a pager with ViewPagerAdapter's
 * pages and binds the tab strip to it, and the options menu sends the help item to HelpActivity.
 */
package com.zensavik.alarmclock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.astuetz.PagerSlidingTabStrip;
import com.zensavik.alarmclock.CoreActivities.HelpActivity;
import com.zensavik.alarmclock.HelpingStuff.ViewPagerAdapter;

/**
 * Launcher screen: three icon tabs over a pager with the alarm list, the calm-mode settings and the
 * annoying-mode settings. Its menu opens the help screen.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // ViewPagerAdapter is given the support fragment manager, which holds the page fragments.
        pager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        // Bound after setAdapter, as the strip makes one tab per page of the pager's adapter.
        tabs.setViewPager(pager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_help) {
            startActivity(new Intent(this, HelpActivity.class));
            return true;
        }
        // Items other than help are left to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
