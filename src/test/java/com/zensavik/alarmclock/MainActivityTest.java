/*
 * Robolectric tests of the launcher and help screens: the first builds MainActivity with tones in
 * place, counts the tabs, pages to the last tab so every fragment exists and opens help from the
 * menu; the second clicks through HelpActivity's eight step images.
 */
package com.zensavik.alarmclock;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zensavik.alarmclock.CoreActivities.HelpActivity;
import com.zensavik.alarmclock.Fragments.AlarmsDisplay;
import com.zensavik.alarmclock.Fragments.AnnoyingModeSetting;
import com.zensavik.alarmclock.Fragments.CalmModeSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen opens with its three tabs, and its menu opens the help screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsThreeTabsTheEmptyListAndOpensHelp() {
        // Gives the device its default tones, as AlarmListTest does before building the main
        // screen.
        Phone.hasTones();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        // The strip's first child holds one view per tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        // The notifier shows because no alarm is stored yet.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.alarmNotifier).getVisibility());

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        // Going to the last page and idling creates its fragment, so all three are in the fragment
        // manager in page order.
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        assertTrue(fragments.get(0) instanceof AlarmsDisplay);
        assertTrue(fragments.get(1) instanceof CalmModeSetting);
        assertTrue(fragments.get(2) instanceof AnnoyingModeSetting);

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_help));
        assertEquals(HelpActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void helpStepsThroughEightImagesAndClosesAfterTheLast() {
        HelpActivity help = Robolectric.setupActivity(HelpActivity.class);
        View next = help.findViewById(R.id.nextStep);
        View previous = help.findViewById(R.id.previousStep);
        assertEquals(R.drawable.step_1, shownImage(help));
        assertEquals(View.GONE, previous.getVisibility());

        next.performClick();
        assertEquals(R.drawable.step_2, shownImage(help));
        previous.performClick();
        assertEquals(R.drawable.step_1, shownImage(help));
        assertEquals(View.GONE, previous.getVisibility());
        // Seven clicks from step 1 reach step 8.
        for (int step = 2; step <= 8; step++) {
            next.performClick();
        }
        assertEquals(R.drawable.step_8, shownImage(help));
        assertFalse(help.isFinishing());
        // Next on the last step closes the screen instead of showing a ninth.
        next.performClick();
        assertTrue(help.isFinishing());
    }

    private static int shownImage(HelpActivity help) {
        // The shown step is told by the resource its drawable was loaded from.
        return shadowOf(((ImageView) help.findViewById(R.id.tutorialImageView)).getDrawable()).getCreatedFromResId();
    }
}
