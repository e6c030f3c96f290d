/*
 * Robolectric tests of the home screen and the screens reached from it: the VPN notice, the points
 * label, the home sections, the slider, the ad rewards, the companion apps, the see-more grid,
 * search and settings. Every test first signs in through AppHost.signIn and then drives
 * MainActivity. Most checks read lists through rows, which creates and binds each adapter row
 * itself, so every item is seen whether or not it is laid out. Points are checked both on screen
 * and on the shared server. State carries between steps through SharedPreferences files, the
 * static MainActivity.isReadAnotherSeries flag and the static reward unit in YOTEPYA, so the order
 * of steps inside a test matters.
 */
package minin.ihj;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import minin.ihj.activities.MainActivity;
import minin.ihj.activities.SeeMoreActivity;
import minin.ihj.activities.SettingActivity;
import minin.ihj.api.YOTEPYA;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test signs in with its own account id (home-1, ad-1, apps-1, more-1, search-1, set-1), so
 * balances kept on the one shared server never mix between tests.
 */
public class HomeTest extends AppHost {

    /** The titles of s1..s9 in the data files. */
    private static final String[] TITLES = {null, "Crimson Blade Chronicles", "Moonlit Promise", "Lunchbox Panic",
            "Dragon Forge", "Iron Fist Rumble", "Cherry Blossom Letters", "Shadow Kingdom", "Starlight Detective",
            "Silent Harbor"};
    /**
     * Toast text expected when Paid or Free finds no launchable companion package; compared
     * verbatim.
     */
    private static final String NO_APP = "XCOMIC YOTE PYA APP \u1019\u101b\u103e\u102d\u1015\u102b \u1021\u101b\u1004\u103a \u1012\u1031\u102b\u1004\u103a\u1038\u101c\u1031\u102c\u1037\u1006\u103d\u1032\u1015\u102b...";

    /**
     * Maps series numbers to titles in the order given, so titles(3, 1) is s3's title then s1's.
     * Index 0 of TITLES is null, so series numbers start at 1.
     */
    private static List<String> titles(int... series) {
        List<String> titles = new ArrayList<>();
        for (int s : series) titles.add(TITLES[s]);
        return titles;
    }

    /**
     * Opens the app's private preferences file of that name; the tests seed and read the History,
     * Download and YOTEPYA files through it.
     */
    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The list's rows as its adapter makes and binds them, one per item. */
    @SuppressWarnings("unchecked")
    private static List<View> rows(RecyclerView list) {
        // Unchecked cast so createViewHolder and bindViewHolder can be called with the generic
        // holder type.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder per position, made with that item's own view type, yields every item
            // even when it is off screen or not yet laid out. Reading the RecyclerView's children
            // would give only the visible ones.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    /**
     * If the row has no view with this id, findViewById gives null and getText throws
     * NullPointerException, so a wrong id fails loudly instead of reading empty text.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The series titles a grid or row of covers shows. */
    private static List<String> covers(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Every row of a cover list is expected to carry child_item_name_tv; a section whose rows
        // lack it fails here.
        for (View row : rows(list)) titles.add(text(row, R.id.child_item_name_tv));
        return titles;
    }

    /** The home list's sections, once the series have loaded. */
    private static List<View> sections(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.parent_recyclerview);
        // idleUntil runs the main looper for up to ten seconds until an adapter is attached;
        // before that the list has no rows to read.
        idleUntil(() -> list.getAdapter() != null);
        return rows(list);
    }

    private static View section(MainActivity main, String title) {
        // Returns the first section whose title matches exactly. It throws instead of returning
        // null, so a missing section fails at this point rather than later.
        for (View row : sections(main)) if (text(row, R.id.parent_item_title).equals(title)) return row;
        throw new AssertionError("no section " + title);
    }

    private static void click(Activity activity, String text) {
        // find looks only through visible views and matches the exact text; a label that is
        // missing or hidden makes it return null, and this call then throws.
        find(activity.getWindow().getDecorView(), text).performClick();
    }

    private static void click(Dialog dialog, String text) {
        // Same as the activity version, but searches the dialog's own window, which is separate
        // from the activity's view tree.
        find(dialog.getWindow().getDecorView(), text).performClick();
    }

    /** As when the user comes back to the activity. */
    private static void resume(Activity activity) {
        // Pausing before resuming drives the activity through the same callbacks as a real return
        // to the screen. The tests use this to make MainActivity react to changed preferences and
        // flags.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
    }

    private static Intent started(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call consumes one started
        // activity; assertNotNull fails when nothing was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    @Test
    public void homeShowsVpnNoticeSliderSectionsPointsAndSavedTitles() throws Exception {
        // History holds comma-separated series ids; s3,s1 must come back as the Continue to Read
        // row, checked below as titles(3, 1).
        prefs("History").edit().putString("history", "s3,s1").apply();
        MainActivity main = signIn("home-1", 42);

        // The latest dialog right after sign-in is the VPN notice; its button must dismiss it.
        Dialog vpn = ShadowDialog.getLatestDialog();
        assertTrue(vpn.isShowing());
        assertTrue(text(vpn.getWindow().getDecorView(), R.id.update_dialog_message).startsWith("We do not collect"));
        vpn.findViewById(R.id.update_dialog_btn).performClick();
        assertFalse(vpn.isShowing());

        TextView points = main.findViewById(R.id.main_points_tv);
        // The balance arrives from the server asynchronously, so the test waits for 42 to show
        // instead of reading the label at once.
        idleUntil(() -> "42".contentEquals(points.getText()));

        List<View> sections = sections(main);
        List<String> names = new ArrayList<>(), descriptions = new ArrayList<>();
        List<List<String>> contents = new ArrayList<>();
        for (View row : sections) {
            names.add(text(row, R.id.parent_item_title));
            descriptions.add(text(row, R.id.parent_item_description));
            contents.add(covers(row.findViewById(R.id.child_recyclerview)));
        }
        // server.json's order, each section with its own description.
        assertEquals(Arrays.asList("Continue to Read", "Today Updated Series", "Comedy Series", "Action Series",
                "Romance Series", "Ongoing Series", "Completed Series"), names);
        assertEquals(Arrays.asList("Laughs", "Fights and battles", "Love stories"), descriptions.subList(2, 5));
        // getDayOfWeek().getValue() runs from 1 for Monday to 7 for Sunday. Today Updated Series
        // must hold exactly the series with that number; on a Wednesday (3) that is s3 alone.
        int today = LocalDate.now().getDayOfWeek().getValue();
        // Seven expected lists, one per section in the order above; Ongoing holds s1 to s7 and
        // Completed holds s8 and s9.
        assertEquals(Arrays.asList(titles(3, 1), titles(today), titles(3, 5, 6), titles(1, 5, 8), titles(2, 6, 7, 9),
                titles(1, 2, 3, 4, 5, 6, 7), titles(8, 9)), contents);

        // Scrolled on the default screen down to the last section and back: covers rebind from the shared pool.
        RecyclerView home = main.findViewById(R.id.parent_recyclerview);
        // Twelve steps of 300 px, each followed by a second of looper time, scroll 3600 px down
        // and then the same back up. After each pass the last or first section must be visible, so
        // the child rows are recycled and bound again.
        for (int dy : new int[]{300, -300}) {
            for (int i = 0; i < 12; i++) {
                home.scrollBy(0, dy);
                idleFor(1);
            }
            assertTrue(shows(home, dy > 0 ? "Completed Series" : "Continue to Read"));
        }

        ViewPager pager = main.findViewById(R.id.main_view_pager);
        // The slider pager gets its adapter only after its data loads; it must then have three
        // slides and three tab dots.
        idleUntil(() -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((TabLayout) main.findViewById(R.id.main_tab_indicator)).getTabCount());
        ((View) pager.getAdapter().instantiateItem(pager, 1)).performClick();
        Intent link = started(main);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://data.example/series/s2/", link.getDataString());

        // The "{}" default makes a missing entry give length 0 and fail the count check instead of
        // throwing while parsing.
        JSONObject raw = new JSONObject(prefs("Download").getString("raw", "{}"));
        assertEquals(9, raw.length());
        // The stored object maps every series id s1 to s9 to its title.
        for (int s = 1; s <= 9; s++) assertEquals(TITLES[s], raw.getString("s" + s));

        // Back from reading another series: the list is rebuilt once.
        prefs("History").edit().putString("history", "s3,s1,s4").apply();
        // With this static flag set, the resume that follows must rebuild the home list, so
        // Continue to Read picks up s4 from the new History.
        MainActivity.isReadAnotherSeries = true;
        resume(main);
        assertEquals(titles(3, 1, 4), covers(sections(main).get(0).findViewById(R.id.child_recyclerview)));
        RecyclerView list = main.findViewById(R.id.parent_recyclerview);
        // Keeps the rebuilt adapter to compare after a second resume.
        RecyclerView.Adapter<?> rebuilt = list.getAdapter();
        // History changes again but the flag is not set again, so the same adapter must stay; a
        // rebuild would have put a new adapter on the list.
        prefs("History").edit().putString("history", "s9").apply();
        resume(main);
        assertSame(rebuilt, list.getAdapter());
    }

    @Test
    public void watchingAnAdAddsPointsByKind() {
        MainActivity main = signIn("ad-1", 10);
        // Points opens the point dialog, whose Watch ad closes it and shows the countdown dialog.
        click(main, "Points");
        Dialog pointDialog = ShadowDialog.getLatestDialog();
        assertTrue(pointDialog.isShowing());
        click(pointDialog, "Watch ad");
        assertFalse(pointDialog.isShowing());
        Dialog timer = ShadowDialog.getLatestDialog();
        assertTrue(timer.isShowing());
        // Four seconds of looper time leave the timer at 6; seven more end the countdown and close
        // the dialog.
        idleFor(4);
        assertEquals("6", text(timer.getWindow().getDecorView(), R.id.watch_ad_timer));
        idleFor(7);
        assertFalse(timer.isShowing());
        TextView points = main.findViewById(R.id.main_points_tv);
        // Without a VPN a video adds 5, so the balance goes from 10 to 15, on screen and on the
        // server alike.
        idleUntil(() -> "15".contentEquals(points.getText()));
        assertEquals(15, server.points("ad-1"));
        assertEquals("VPN \u1019\u101e\u102f\u1036\u1038\u1011\u102c\u1038\u101e\u1031\u102c\u1000\u103c\u1031\u102c\u1004\u103a\u1037 (\u1045) \u1015\u103d\u102d\u102f\u1004\u103a\u1037\u101e\u102c \u101b\u1015\u102b\u101e\u100a\u103a",
                ShadowToast.getTextOfLatestToast());

        // With a VPN: 9 points for a video.
        Host.vpn();
        click(main, "Points");
        click(ShadowDialog.getLatestDialog(), "Watch ad");
        // Eleven seconds cover the whole countdown before the ad plays.
        idleFor(11);
        idleUntil(() -> "24".contentEquals(points.getText()));
        assertEquals(24, server.points("ad-1"));
        assertEquals("VPN \u101e\u102f\u1036\u1038\u1011\u102c\u1038\u101e\u1031\u102c\u1000\u103c\u1031\u102c\u1004\u103a\u1037 (\u1049) \u1015\u103d\u102d\u102f\u1004\u103a\u1037 \u101b\u1015\u102b\u101e\u100a\u103a",
                ShadowToast.getTextOfLatestToast());

        // An interstitial (opening the settings shows one): 1 point.
        click(main, "Settings");
        // The interstitial adds 1, making 25; its toast comes asynchronously, so both conditions
        // are polled.
        next(main, SettingActivity.class);
        idleUntil(() -> server.points("ad-1") == 25);
        idleUntil(() -> ("VPN \u1021\u101e\u102f\u1036\u1038\u1015\u103c\u102f\u1011\u102c\u1038\u101e\u1031\u102c\u1000\u103c\u1031\u102c\u1004\u103a\u1037 (\u1041) \u1015\u103d\u102d\u102f\u1004\u103a\u1037 \u101c\u1000\u103a\u1006\u1031\u102c\u1004\u103a \u101b\u101b\u103e\u102d\u1015\u102b\u1010\u101a\u103a..")
                .equals(ShadowToast.getTextOfLatestToast()));

        // No rewarded ad unit: the "no ad yet" toast, and no points.
        String unit = YOTEPYA.getPoint_reward();
        // The unit is kept so it can be restored; an empty unit sends the flow down the no-ad
        // path, checked by the toast below.
        YOTEPYA.setPoint_reward("");
        click(main, "Points");
        click(ShadowDialog.getLatestDialog(), "Watch ad");
        idleFor(11);
        assertEquals("\u1000\u103c\u1031\u102c\u103a\u1004\u103c\u102c\u1019\u101b\u101e\u1031\u1038\u1015\u102b \u1001\u100f\u1014\u1031\u1019\u103e \u1015\u103c\u1014\u103a\u1000\u103c\u102d\u102f\u1038\u1005\u102c\u1038\u1000\u103c\u100a\u103a\u1037\u1015\u102b VPN \u1014\u1032\u1037\u1006\u102d\u102f \u1015\u102d\u102f\u1019\u103c\u1014\u103a\u1015\u102b\u1010\u101a\u103a",
                ShadowToast.getTextOfLatestToast());
        // settle gives any late request time to land before confirming the balance stayed at 25.
        settle();
        assertEquals(25, server.points("ad-1"));

        // The screen closed during the countdown: its dialog goes with it, and no ad plays.
        YOTEPYA.setPoint_reward(unit);
        click(main, "Points");
        click(ShadowDialog.getLatestDialog(), "Watch ad");
        Dialog closed = ShadowDialog.getLatestDialog();
        // Destroying the activity during the countdown must dismiss the timer dialog. The eleven
        // seconds that follow check that no reward is paid afterwards.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        assertFalse(closed.isShowing());
        idleFor(11);
        settle();
        assertEquals(25, server.points("ad-1"));
    }

    @Test
    public void companionAppsStartWhenInstalledElseToast() {
        MainActivity main = signIn("apps-1", 0);
        click(main, "Paid");
        // With no companion package installed, Paid shows NO_APP and starts nothing.
        assertEquals(NO_APP, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Registers, for each companion package, a launcher activity with a MAIN/LAUNCHER filter
        // in the shadow package manager, so a launch intent for it resolves.
        for (String pkg : new String[]{"minin.ihj.paid", "minin.ihj.free"}) {
            ComponentName launcher = new ComponentName(pkg, pkg + ".Launcher");
            shadowOf(main.getPackageManager()).addActivityIfNotPresent(launcher);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(main.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        }
        // Clears the earlier toast so the final assertNull proves that neither click toasted.
        ShadowToast.reset();
        click(main, "Paid");
        assertEquals("minin.ihj.paid", started(main).getComponent().getPackageName());
        click(main, "Free");
        assertEquals("minin.ihj.free", started(main).getComponent().getPackageName());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void seeMoreShowsTheSectionThenFiltersByGenre() {
        MainActivity main = signIn("more-1", 0);
        View action = section(main, "Action Series");
        // All four parts of the section header must open SeeMoreActivity with the section title as
        // the key extra. started consumes each intent, so every click is checked on its own.
        for (int id : new int[]{R.id.parent_item_title, R.id.parent_item_description, R.id.parent_item_more_btn,
                R.id.parent_item_view_more_tv}) {
            action.findViewById(id).performClick();
            assertEquals("Action Series", started(main).getStringExtra("key"));
        }
        // One more click, this time building the activity from the intent it starts.
        action.findViewById(R.id.parent_item_view_more_tv).performClick();
        SeeMoreActivity more = next(main, SeeMoreActivity.class);
        assertEquals("Action Series", ((TextView) more.findViewById(R.id.see_more_title)).getText().toString());
        TabLayout tabs = more.findViewById(R.id.see_more_tab);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) labels.add(text(tabs.getTabAt(i).getCustomView(), R.id.custom_tab_title));
        // Tab 0 is the section's own filter, labelled Action.., followed by All and the five
        // genres.
        assertEquals(Arrays.asList("Action..", "All", "Action", "Romance", "Comedy", "Fantasy", "Drama"), labels);
        RecyclerView grid = more.findViewById(R.id.see_more_recycler);
        // Tab 0 shows the section's series, the same list the home row had.
        assertEquals(titles(1, 5, 8), covers(grid));

        tabs.getTabAt(1).select();
        assertEquals(titles(1, 2, 3, 4, 5, 6, 7, 8, 9), covers(grid));
        tabs.getTabAt(3).select();
        // Tab 3 (Romance) gives s2 and s6, which differs from the Romance section's list, so the
        // genre tabs filter by genre and not by home section.
        assertEquals(titles(2, 6), covers(grid));
        tabs.getTabAt(6).select();
        assertEquals(titles(2, 7, 9), covers(grid));
        // Selecting tab 0 again restores the section list, so filters replace each other instead
        // of stacking.
        tabs.getTabAt(0).select();
        assertEquals(titles(1, 5, 8), covers(grid));
    }

    @Test
    public void searchFiltersTitlesIgnoringCase() {
        MainActivity main = signIn("search-1", 0);
        // Search opens SeeMoreActivity on all nine series.
        click(main, "Search");
        SeeMoreActivity more = next(main, SeeMoreActivity.class);
        RecyclerView grid = more.findViewById(R.id.see_more_recycler);
        View tabs = more.findViewById(R.id.see_more_tab), noData = more.findViewById(R.id.no_data_textView);
        assertEquals(titles(1, 2, 3, 4, 5, 6, 7, 8, 9), covers(grid));
        SearchView search = more.findViewById(R.id.searchView);

        // Case is ignored: MOON matches only Moonlit Promise. While a query is set, the genre tabs
        // are hidden.
        search.setQuery("MOON", false);
        assertEquals(titles(2), covers(grid));
        assertEquals(View.GONE, tabs.getVisibility());
        // Matching is by substring: "ar" is found inside Starlight Detective and Silent Harbor
        // only.
        search.setQuery("ar", false);
        assertEquals(titles(8, 9), covers(grid));

        // A query with no match hides the grid and shows the no-data text.
        search.setQuery("nothing like it", false);
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.VISIBLE, noData.getVisibility());

        // Clearing the query restores the grid, the tabs and all nine titles, and hides the
        // no-data text.
        search.setQuery("", false);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, noData.getVisibility());
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(titles(1, 2, 3, 4, 5, 6, 7, 8, 9), covers(grid));
    }

    @Test
    public void settingsSwitchCopyAndContacts() {
        MainActivity main = signIn("set-1", 0);
        RecyclerView list = main.findViewById(R.id.parent_recyclerview);
        // Records which drawable resource the first cover was made from before the photo-pack
        // switch changes.
        View cover = rows(sections(main).get(0).<RecyclerView>findViewById(R.id.child_recyclerview)).get(0);
        int layoutCover = shadowOf(((ImageView) cover.findViewById(R.id.child_item_iv)).getDrawable()).getCreatedFromResId();

        click(main, "Settings");
        SettingActivity setting = next(main, SettingActivity.class);
        SwitchCompat photoPack = setting.findViewById(R.id.setting_switch);
        assertFalse(photoPack.isChecked());
        // The switch is set pressed around the click, as it would be under a finger.
        photoPack.setPressed(true);
        photoPack.performClick();
        photoPack.setPressed(false);
        assertTrue(prefs("YOTEPYA").getBoolean("isOpened", false));
        assertEquals("Custom Photo Pack is opened!", ShadowToast.getTextOfLatestToast());

        RecyclerView.Adapter<?> before = list.getAdapter();
        resume(main);
        // The first resume after the switch must rebuild the home list with a new adapter, and the
        // first cover must now come from a different resource.
        assertNotSame(before, list.getAdapter());
        cover = rows(sections(main).get(0).<RecyclerView>findViewById(R.id.child_recyclerview)).get(0);
        assertNotEquals(layoutCover, shadowOf(((ImageView) cover.findViewById(R.id.child_item_iv)).getDrawable()).getCreatedFromResId());
        before = list.getAdapter();
        // A further resume with nothing changed keeps the same adapter, so the rebuild happens
        // only once.
        resume(main);
        assertSame(before, list.getAdapter());

        setting.findViewById(R.id.copy_btn).performClick();
        ClipboardManager clipboard = (ClipboardManager) setting.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the signed-in account id on the clipboard.
        assertEquals("set-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied your ID", ShadowToast.getTextOfLatestToast());

        // Each contact button starts an intent whose data is its own link.
        click(setting, "Telegram");
        assertEquals("https://telegram.example/contact", started(setting).getDataString());
        click(setting, "Facebook");
        assertEquals("https://facebook.example/contact", started(setting).getDataString());
    }
}
