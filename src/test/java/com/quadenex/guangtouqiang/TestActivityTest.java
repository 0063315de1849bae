/*
 * Drives TestActivity under Robolectric as a player would, then reads the results from views, the
 * account_file preferences and the events AppTestSupport counts. The tests cover picking a tree in
 * the grid, chopping it by clicking the person, the points saved, ads asked for at set cut counts,
 * the arrow hint, the grid growing under drags, and the resume and pause reports. Every test calls
 * start() first, because all the helpers read the controller, activity and grid fields it sets.
 */
package com.quadenex.guangtouqiang;

import static com.quadenex.guangtouqiang.AppTestSupport.await;
import static com.quadenex.guangtouqiang.AppTestSupport.events;
import static com.quadenex.guangtouqiang.AppTestSupport.idle;
import static com.quadenex.guangtouqiang.AppTestSupport.lastEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
    private ActivityController<TestActivity> controller;
    private TestActivity activity;
    private ViewGroup grid;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset("http://127.0.0.1:1/params/");
    }

    private void start() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() runs create, start, post-create and resume, and makes the activity visible
        // before the fields are read.
        controller = Robolectric.buildActivity(TestActivity.class, launch).setup();
        activity = controller.get();
        grid = activity.findViewById(R.id.gridview);
        idle(50);
    }

    private View cell(int pos) {
        // Cells carry their position as an Integer tag, and only positions in view have a cell, so
        // a position scrolled out of view gives null.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (Integer.valueOf(pos).equals(grid.getChildAt(i).getTag())) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    private static int shownResource(View view) {
        // The shadow keeps the resource id the drawable came from, so shown images are compared by
        // R.drawable id.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private String label() {
        return ((TextView) activity.findViewById(R.id.textview)).getText().toString();
    }

    private int total() {
        // This reads the activity's own preferences and gives 0 until a first cut is saved.
        return activity.getSharedPreferences("account_file", Context.MODE_PRIVATE).getInt("account_number", 0);
    }

    private void tapPerson() {
        activity.findViewById(R.id.top_layout).performClick();
        idle(320);
    }

    private void pick(int pos) {
        cell(pos).performClick();
        idle(50);
    }

    /** Picks the tree and chops until it falls; returns the chops it took. */
    private int cut(int pos) {
        // A fall shows only as a change in the saved total. A type-1 tree falls on its 2nd chop
        // and adds 1, so this returns 2. A blank cell never changes the total, so it returns the
        // cap, 10.
        int before = total();
        pick(pos);
        int chops = 0;
        while (total() == before && chops < 10) {
            tapPerson();
            chops++;
        }
        return chops;
    }

    /** Cuts the first tree in view, dragging the grid on when every tree in view is cut. */
    private void cutNext() {
        // Cut trees are left INVISIBLE, so the first VISIBLE child, in the grid's position order,
        // is the next tree. With none in view it drags one grid width on, and it fails after 10
        // rounds.
        for (int tries = 0; tries < 10; tries++) {
            for (int i = 0; i < grid.getChildCount(); i++) {
                View child = grid.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE) {
                    cut((Integer) child.getTag());
                    return;
                }
            }
            drag(grid.getWidth());
        }
        throw new AssertionError("no tree to cut");
    }

    /**
     * The first 50 px move passes the touch slop, so the grid takes the gesture. Because the grid
     * measures from the DOWN point, the scroll is 50 + distance px, clamped to the content:
     * drag(320) scrolls 370.
     */
    private void drag(int distance) {
        long t = SystemClock.uptimeMillis();
        float x = grid.getWidth() - 1;
        float y = 10;
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x - 50, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x - 50 - distance, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x - 50 - distance, y, 0));
        idle(50);
    }

    /**
     * This gives -1 when the grid has no cells.
     */
    private int maxShownPosition() {
        int max = -1;
        for (int i = 0; i < grid.getChildCount(); i++) {
            max = Math.max(max, (Integer) grid.getChildAt(i).getTag());
        }
        return max;
    }

    private void touch(float x, float y) {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void startShowsTheTreeScreen() {
        start();
        assertNotNull(activity.findViewById(R.id.root));
        assertEquals(R.drawable.tree_10, shownResource(cell(0)));
        assertEquals(R.drawable.tree_20, shownResource(cell(1)));
        assertEquals(R.drawable.tree_30, shownResource(cell(2)));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.top_tree).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.arrow_img).getVisibility());
        assertEquals("", label());
        assertNotNull(SoundManager.getInstance().soundPool);
    }

    @Test
    public void pickingATreeShowsItAtTheTopAndResetsTheChops() {
        start();
        pick(2);
        View top = activity.findViewById(R.id.top_tree);
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(R.drawable.tree_30, shownResource(top));
        assertEquals(View.INVISIBLE, cell(2).getVisibility());
        assertEquals("select_tree_position {tree_type=t_3, position_0=p_2}", lastEvent("select_tree_position"));
        // This is one of the four chops a type-3 tree needs, so the tree stays standing and adds
        // nothing.
        tapPerson();
        // A new pick starts from no chops: type 0 still stands after one chop.
        pick(0);
        tapPerson();
        assertEquals(R.drawable.tree_11, shownResource(top));
        assertEquals(0, total());
    }

    @Test
    public void choppingCutsTheTreeAndSavesTheTotal() {
        start();
        // This fires the shadow pool's load-complete callback for the cut sound, as a real pool
        // would after loading it.
        shadowOf(SoundManager.getInstance().soundPool).notifyResourceLoaded(R.raw.cut_tree_voice, true);
        pick(0);
        tapPerson();
        AnimationDrawable person = (AnimationDrawable) ((ImageView) activity.findViewById(R.id.top_person)).getDrawable();
        assertTrue(person.isRunning());
        assertTrue(shadowOf(SoundManager.getInstance().soundPool).wasResourcePlayed(R.raw.cut_tree_voice));
        assertEquals(R.drawable.tree_11, shownResource(activity.findViewById(R.id.top_tree)));
        tapPerson();
        assertEquals(R.drawable.tree_12, shownResource(activity.findViewById(R.id.top_tree)));
        // The second chop fells the type-1 tree, adding its 1 point.
        assertEquals(1, total());
        assertEquals("1", label());
        assertEquals(View.INVISIBLE, cell(0).getVisibility());
        assertEquals("cut_tree_position {tree_type=t_1, position_0=p_0}", lastEvent("cut_tree_position"));
        // The next start shows the saved total.
        controller.pause().stop().destroy();
        start();
        assertEquals("1", label());
    }

    @Test
    public void eachTreeTypeTakesItsChopsAndGivesItsPoints() {
        start();
        // Types 1, 2 and 3 take 2, 3 and 4 chops and add 1, 2 and 3 points, giving totals of 1, 3
        // and 6.
        assertEquals(2, cut(0));
        assertEquals(1, total());
        assertEquals(3, cut(1));
        assertEquals(3, total());
        assertEquals(4, cut(2));
        assertEquals(6, total());
        // A tap on a cut (blank) cell picks nothing, and chops then change nothing.
        long picks = events("select_tree_position");
        cell(0).performClick();
        tapPerson();
        assertEquals(picks, events("select_tree_position"));
        assertEquals(6, total());
    }

    @Test
    public void theFifthCutAsksForAnAdThatATouchInItsContainerThenAnyTouchHides() throws Exception {
        start();
        ViewGroup adContainer = activity.findViewById(R.id.ad_container);
        // This waits for a child in ad_container, since ad loads answer later on the main thread.
        await(() -> adContainer.getChildCount() > 0);
        View container = activity.findViewById(R.id.adview_container2);
        int[] pos = new int[2];
        // The centre of adview_container2 on screen is the inside point; (1, 1) serves as the
        // outside point.
        container.getLocationOnScreen(pos);
        float x = pos[0] + container.getWidth() / 2f;
        float y = pos[1] + container.getHeight() / 2f;
        for (int i = 0; i < 4; i++) {
            cutNext();
        }
        touch(x, y);
        touch(1, 1);
        assertEquals(View.VISIBLE, container.getVisibility());
        cutNext();
        assertEquals(1, events("admob_inters_onAdOpened"));
        // After the ad, an outside touch alone leaves the container shown; only an outside touch
        // that follows an inside one hides it.
        touch(1, 1);
        assertEquals(View.VISIBLE, container.getVisibility());
        touch(x, y);
        assertEquals(View.VISIBLE, container.getVisibility());
        touch(1, 1);
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void adsAreAskedForOnTheFifthAndEveryTwentyFifthCut() throws Exception {
        start();
        ViewGroup adContainer = activity.findViewById(R.id.ad_container);
        await(() -> adContainer.getChildCount() > 0);
        // BaseAdActivity.showAd skips every other call, so the 25th cut's ask shows nothing.
        int[] checkpoints = {4, 5, 6, 24, 25, 49, 50};
        long[] shown = {0, 1, 1, 1, 1, 1, 2};
        int cuts = 0;
        for (int i = 0; i < checkpoints.length; i++) {
            // cuts carries across checkpoints, so each round only adds the difference, for example
            // 24 cuts to go from 25 to 49.
            while (cuts < checkpoints[i]) {
                cutNext();
                cuts++;
            }
            assertEquals("ads shown after " + cuts + " cuts", shown[i], events("admob_inters_onAdOpened"));
        }
    }

    @Test
    public void theArrowSlidesWhenTheFirstTreesAreCutAndHidesOnceNewTreesShow() throws Exception {
        start();
        View arrow = activity.findViewById(R.id.arrow_img);
        int firstShown = maxShownPosition();
        // This cuts every tree in view at start and checks that the arrow stays hidden until the
        // last one falls.
        for (int pos = 0; pos <= firstShown; pos++) {
            assertEquals(View.GONE, arrow.getVisibility());
            cut(pos);
        }
        assertEquals(View.VISIBLE, arrow.getVisibility());
        assertTrue(shadowOf(arrow).getAnimations().get(0) instanceof TranslateAnimation);
        // The game's 3 seconds are the wall clock's.
        Thread.sleep(3100);
        drag(grid.getWidth() / 2);
        assertTrue(maxShownPosition() > firstShown);
        assertEquals(View.GONE, arrow.getVisibility());
    }

    @Test
    public void theGridAddsTreesWithinTwentyOfTheEnd() {
        start();
        // 3 rows of 64 px cells in a 320 px wide grid; a drag moves it 50 px more than it is told.
        drag(1250);
        assertEquals(77, maxShownPosition());
        // Position 77 of 99 is not within 20 of the end: the grid still ends at 98.
        drag(100000);
        assertEquals(98, maxShownPosition());
        // Seeing 80 to 98 added 99 trees; seeing 179 adds 99 more.
        drag(1650);
        assertEquals(179, maxShownPosition());
        // 297 trees make 99 columns, with the scroll ending at 99 × 64 − 320 = 6016 px, so column
        // 98 ends at position 296.
        drag(100000);
        assertEquals(296, maxShownPosition());
    }

    @Test
    public void resumeAndPauseReportTheTotalOncePerScreen() {
        RuntimeEnvironment.getApplication().getSharedPreferences("account_file", Context.MODE_PRIVATE)
                .edit().putInt("account_number", 2000).commit();
        start();
        assertEquals("2000", label());
        controller.pause().resume().pause().resume();
        // setup() resumed once, and the line above pauses twice and resumes twice more, yet each
        // report counts only once.
        assertEquals(1, events("onResume_all_count"));
        assertEquals(1, events("onPause_all_count"));
        assertEquals("onPause_all_count {count_2=a_2000}", lastEvent("onPause_all_count"));
        assertEquals("onResume_all_count {count_2=a_2000}", lastEvent("onResume_all_count"));
    }
}
