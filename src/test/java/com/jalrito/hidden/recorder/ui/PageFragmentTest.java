package com.jalrito.hidden.recorder.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PageFragmentTest {

    private FragmentActivity activity;

    private PageFragment show(int position, List<LinearLayout> layouts) {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PageFragment page = PageFragment.newInstance(position, layouts);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page;
    }

    @Test
    public void showsLayoutAtItsPositionAgainWhenRecreatedAndFinishesPastTheEnd() {
        List<LinearLayout> layouts = new ArrayList<LinearLayout>();
        layouts.add(new LinearLayout(RuntimeEnvironment.getApplication()));
        layouts.add(new LinearLayout(RuntimeEnvironment.getApplication()));

        PageFragment page = show(1, layouts);
        assertSame(layouts.get(1), ((ViewGroup) page.getView()).getChildAt(0));
        // swiped away and back: the page's view is made anew and takes the layout back
        activity.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        assertSame(layouts.get(1), ((ViewGroup) page.getView()).getChildAt(0));
        assertFalse(activity.isFinishing());

        show(2, layouts);
        assertTrue(activity.isFinishing());
    }
}
