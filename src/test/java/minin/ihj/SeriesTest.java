/*
 * Drives the app under Robolectric through a signed-in reader's series flows: opening a series'
 * details from the home list, reading free and paid episodes, the price of each row, downloading
 * episode pages to external storage and reading them back offline. Each test signs in with an id
 * of its own, so point counts stay apart, then reaches each screen by clicking and starting the
 * intent that screen asks for. The helpers lay RecyclerViews out by hand so rows far down a list
 * get view holders. The details controller is kept in a field so a test can pause and resume the
 * details before checking read marks. Server counts are read before an action and compared after
 * it.
 */
package minin.ihj;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import minin.ihj.activities.DownloadActivity;
import minin.ihj.activities.InfoActivity;
import minin.ihj.activities.MainActivity;
import minin.ihj.activities.ReadingActivity;
import minin.ihj.activities.SubfolderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import standin.Host;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Series jobs: details, reading a free or paid episode, the reader, downloads, reading offline. */
public class SeriesTest extends AppHost {

    /**
     * The title the series carries on the home list and in the details; open finds the cover by
     * it, and the offline lists must show it.
     */
    private static final String TITLE = "Crimson Blade Chronicles";
    /**
     * Base of the page addresses the online reader is expected to get, joined with 1.png and
     * 2.png.
     */
    private static final String PAGE = "https://data.example/pages/";

    /**
     * Controller of the details opened last by open; tests pause and resume it before a read mark
     * is checked.
     */
    private ActivityController<InfoActivity> details;

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Lays the list out by hand, tall enough to hold every row. */
    private static RecyclerView tall(RecyclerView list) {
        // Width is fixed at 320 px and height may grow to 20000 px, so the list measures itself
        // tall enough for all 50 episode rows instead of only those that fit a screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        // Laying out to the measured height binds view holders for the rows, which
        // findViewHolderForAdapterPosition and getChildAt then read.
        list.layout(0, 0, 320, list.getMeasuredHeight());
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // The scroll only asks for a position; the layout in tall binds the row, and if the
        // position is still not laid out the lookup returns null and the test stops with a
        // NullPointerException.
        list.scrollToPosition(position);
        return tall(list).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String label(RecyclerView list, int position) {
        // episode_point_tv holds a row's price text with its padding spaces, such as " 5 points "
        // or " Watch Ad ".
        return text(row(list, position).findViewById(R.id.episode_point_tv));
    }

    private static int titleColor(RecyclerView list, int position) {
        // The title's text colour is how read and unread episodes are told apart: read ones use
        // R.color.pale_white.
        return ((TextView) row(list, position).findViewById(R.id.info_episodes_title)).getCurrentTextColor();
    }

    /** Taps the series' cover on the home list and opens the details the tap asks for. */
    private InfoActivity open(MainActivity main) {
        RecyclerView home = main.findViewById(R.id.parent_recyclerview);
        // Home content arrives after sign-in, so the test idles until a view with the title turns
        // up in the laid-out list.
        idleUntil(() -> find(tall(home), TITLE) != null);
        ((View) find(home, TITLE).getParent()).findViewById(R.id.child_item_iv).performClick();
        // The title's parent also holds the cover image; the click only records an intent under
        // Robolectric, so the next started intent is taken from the shadow and checked to target
        // the details.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), intent.getComponent().getClassName());
        // Building from the recorded intent hands its extras to the details; setup runs create,
        // start and resume.
        details = Robolectric.buildActivity(InfoActivity.class, intent).setup();
        return details.get();
    }

    /** Opens the details and waits out the episode list's loading. */
    private InfoActivity openLoaded(MainActivity main) {
        InfoActivity info = open(main);
        idleUntil(() -> episodes(info).getAdapter() != null);
        // Three idle seconds let the loading animation end: detailsShowTheSeries sees it still
        // visible when the adapter is first set and gone three seconds later.
        idleFor(3);
        settle();
        return info;
    }

    private static RecyclerView episodes(InfoActivity info) {
        return info.findViewById(R.id.info_episode_recyclerview);
    }

    /**
     * Selects tab 2, whose list is the download one; tab 0 holds the episodes and tab 1 the long
     * review, as detailsShowTheSeries checks.
     */
    private static RecyclerView downloadTab(InfoActivity info) {
        ((TabLayout) info.findViewById(R.id.tab_layout)).getTabAt(2).select();
        return info.findViewById(R.id.info_download_recyclerview);
    }

    private static void toast(String text) {
        // Waits until the newest toast has exactly this text; an older toast with other text keeps
        // it waiting.
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The adapter's page list is private, so it is read by reflection from its field named data;
     * the unchecked cast takes it as a list of strings.
     */
    @SuppressWarnings("unchecked")
    private static List<String> pages(ReadingActivity reader) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) reader.findViewById(R.id.reading_recycler_view)).getAdapter();
        // Both the online and the offline reader are expected to get exactly two pages, so any
        // other count fails before the list is read.
        assertEquals(2, adapter.getItemCount());
        return ReflectionHelpers.getField(adapter, "data");
    }

    @Test
    public void detailsShowTheSeries() {
        InfoActivity info = open(signIn("series-details", 20));
        View loading = info.findViewById(R.id.loading_animation);
        // The adapter is set while the loading animation still covers the list, so both states are
        // checked at that moment.
        idleUntil(() -> episodes(info).getAdapter() != null);
        assertEquals(VISIBLE, loading.getVisibility());
        assertEquals(GONE, episodes(info).getVisibility());
        // The download tab picked while loading, then the episodes again: the episodes show.
        downloadTab(info);
        ((TabLayout) info.findViewById(R.id.tab_layout)).getTabAt(0).select();
        idleFor(3);
        assertEquals(GONE, loading.getVisibility());
        assertEquals(VISIBLE, episodes(info).getVisibility());
        assertEquals(50, episodes(info).getAdapter().getItemCount());
        settle();

        assertEquals(TITLE, text(info.findViewById(R.id.info_title)));
        assertEquals("\uD83D\uDCCC Action, Fantasy", text(info.findViewById(R.id.info_categories)));
        assertEquals("\uD83D\uDD2F 4.8", text(info.findViewById(R.id.info_rating)));
        // The view count of s1 is shared by every test that reads or downloads, so it is read from
        // the server rather than fixed.
        assertEquals("\uD83D\uDC41 " + server.views("s1"), text(info.findViewById(R.id.info_review)));
        assertEquals("Total Points - " + server.points("series-details") + " points",
                text(info.findViewById(R.id.info_points_textview)));
        // The blurred background's plain colour is also used for the navigation bar, so the two
        // are compared.
        int background = ((ColorDrawable) info.findViewById(R.id.info_background_blur_img).getBackground()).getColor();
        assertEquals(0xff182078, background); // the Palette colour of the cover shown (ic_logo)
        assertEquals(background, info.getWindow().getNavigationBarColor());

        ViewGroup banner = info.findViewById(R.id.info_ad_view_container);
        assertEquals(VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildAt(0) instanceof AdView);

        View sponsor = info.findViewById(R.id.sponsor_image);
        assertEquals(VISIBLE, sponsor.getVisibility());
        // The sponsor image starts a view intent whose data is the sponsor's address.
        sponsor.performClick();
        assertEquals("https://sponsor.example/", shadowOf(info).getNextStartedActivity().getDataString());

        // Tab 1 shows the long review and hides the episode list; tab 2 hides the review and shows
        // the downloads; tab 0 brings the episodes back and hides the download list.
        TabLayout tabs = info.findViewById(R.id.tab_layout);
        tabs.getTabAt(1).select();
        assertEquals(VISIBLE, info.findViewById(R.id.long_review).getVisibility());
        assertEquals("Crimson Blade Chronicles: a stand-in series for tests.", text(info.findViewById(R.id.long_review)));
        assertEquals(GONE, episodes(info).getVisibility());
        assertEquals(VISIBLE, downloadTab(info).getVisibility());
        // The download list holds the same 50 episodes as the episode list.
        assertEquals(50, downloadTab(info).getAdapter().getItemCount());
        assertEquals(GONE, info.findViewById(R.id.long_review).getVisibility());
        tabs.getTabAt(0).select();
        assertEquals(VISIBLE, episodes(info).getVisibility());
        assertEquals(GONE, info.findViewById(R.id.info_download_recyclerview).getVisibility());
    }

    @Test
    public void freeEpisodeOpensTheReaderAndIsMarkedRead() {
        // Signed in with 0 points, so only a free episode can open here.
        MainActivity main = signIn("series-free", 0);
        InfoActivity info = openLoaded(main);
        int views = server.views("s1"), points = server.points("series-free");
        // The unread colour is taken from row 16 before the tap, so row 17 can be compared with it
        // later.
        int unread = titleColor(episodes(info), 16);
        // Rows run newest first: row p is Episode-(50 - p), so row 16 is Episode-34, row 38
        // Episode-12 and row 49 Episode-1.
        assertEquals("Episode-34", text(row(episodes(info), 16).findViewById(R.id.info_episodes_title)));
        // isOpened is set to true in the same YOTEPYA preferences file that sign-in writes its UID
        // to, before the tap.
        info.getSharedPreferences("YOTEPYA", Context.MODE_PRIVATE).edit().putBoolean("isOpened", true).apply();
        row(episodes(info), 16).performClick();

        ReadingActivity reader = next(info, ReadingActivity.class);
        assertEquals(Arrays.asList(PAGE + "1.png", PAGE + "2.png"), pages(reader));
        // With the photo pack on, each page shows its own image from the stand-in: 8x12, then 10x14.
        RecyclerView shown = tall(reader.findViewById(R.id.reading_recycler_view));
        for (int i = 0; i < 2; i++) {
            ImageView image = shown.getChildAt(i).findViewById(R.id.reading_recycler_item_image_view);
            int width = 8 + 2 * i, height = 12 + 2 * i;
            // Images arrive after the reader is built, so each page waits for a bitmap of the
            // expected width before its height is checked.
            idleUntil(() -> image.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == width);
            assertEquals(height, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
        }
        settle();
        // Reading a free episode adds one view to s1 and one point to the reader.
        assertEquals(views + 1, server.views("s1"));
        assertEquals(points + 1, server.points("series-free"));

        // After the details are paused and resumed, only the read row 16 is pale_white and row 17
        // keeps the unread colour.
        details.pause().resume();
        assertEquals(info.getColor(R.color.pale_white), titleColor(episodes(info), 16));
        assertEquals(unread, titleColor(episodes(info), 17));
        // Episode-1 read after Episode-12 is marked too.
        row(episodes(info), 38).performClick();
        details.pause().resume();
        row(episodes(info), 49).performClick();
        details.pause().resume();
        assertEquals(info.getColor(R.color.pale_white), titleColor(episodes(info), 49));

        // Back home, the series heads the list under "Continue to Read".
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        // The home activity came from signIn without a controller, so the instrumentation pauses
        // and resumes it directly before the home list is read.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        RecyclerView home = tall(main.findViewById(R.id.parent_recyclerview));
        View section = home.getChildAt(0);
        // The history section is the first child and holds this one series, although three of its
        // episodes were read.
        assertEquals("Continue to Read", text(section.findViewById(R.id.parent_item_title)));
        RecyclerView history = tall(section.findViewById(R.id.child_recyclerview));
        assertEquals(1, history.getAdapter().getItemCount());
        assertEquals(TITLE, text(history.getChildAt(0).findViewById(R.id.child_item_name_tv)));
    }

    @Test
    public void paidEpisodesPayOrRunTheRewardedAd() {
        // Worked through: with 10 points, row 5 costs 3 and row 0 costs 5, leaving 2, so row 1 at
        // 5 points is refused.
        InfoActivity info = openLoaded(signIn("series-paid", 10));
        int points = server.points("series-paid"), views = server.views("s1");

        row(episodes(info), 5).performClick();
        // The Loading... toast shows as soon as the row is tapped, before the payment reaches the
        // server.
        assertEquals("Loading...", ShadowToast.getTextOfLatestToast());
        // Row 5 (Episode-45) is a 3 point row, so the reader is looked for only once the balance
        // has dropped by 3.
        idleUntil(() -> server.points("series-paid") == points - 3);
        settle();
        next(info, ReadingActivity.class);
        assertEquals(views + 1, server.views("s1"));
        details.pause().resume();
        assertEquals(info.getColor(R.color.pale_white), titleColor(episodes(info), 5));

        // Row 0 (Episode-50) costs 5, bringing the total spend to 8.
        row(episodes(info), 0).performClick();
        idleUntil(() -> server.points("series-paid") == points - 8);
        settle();
        next(info, ReadingActivity.class);
        assertEquals(views + 2, server.views("s1"));

        // Short of 5 points: refused, no reader; the 5 s dialog, then the watched ad pays 5.
        details.pause().resume();
        // Row 1's colour is kept to show later that it stays unread after the refusal.
        int unread = titleColor(episodes(info), 1);
        row(episodes(info), 1).performClick();
        settle();
        assertNull(shadowOf(info).getNextStartedActivity());
        assertEquals(points - 8, server.points("series-paid"));
        // The refused tap still counts a view: three in all, against two readers opened.
        assertEquals(views + 3, server.views("s1"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Two seconds into the dialog its countdown shows one digit from 1 to 4; four seconds more
        // and it has closed.
        idleFor(2);
        assertTrue(text(dialog.findViewById(R.id.watch_ad_timer)).matches("[1-4]"));
        idleFor(4);
        assertFalse(dialog.isShowing());
        // The watched ad adds 5: 10 - 8 + 5 = 7, which is points - 3.
        idleUntil(() -> server.points("series-paid") == points - 3);
        toast("VPN \u1019\u101e\u102f\u1036\u1038\u1011\u102c\u1038\u101e\u1031\u102c\u1000\u103c\u1031\u102c\u1004\u103a\u1037 (\u1045) \u1015\u103d\u102d\u102f\u1004\u103a\u1037\u101e\u102c \u101b\u1015\u102b\u101e\u100a\u103a");
        // Even with the points back, no reader is started and row 1 stays unread.
        assertNull(shadowOf(info).getNextStartedActivity());
        details.pause().resume();
        assertEquals(unread, titleColor(episodes(info), 1));
    }

    @Test
    public void whichRowsAreFreePaidOrAdGated() {
        InfoActivity info = openLoaded(signIn("series-rows", 0));
        RecyclerView list = episodes(info);
        // Positions 0 to 4 (Episodes 50 to 46) cost 5 points, 5 to 15 cost 3 and 16 to 49 are
        // free; only the ends of each range are checked.
        for (int p : new int[]{0, 4}) assertEquals(" 5 points ", label(list, p));
        for (int p : new int[]{5, 15}) assertEquals(" 3 points ", label(list, p));
        for (int p : new int[]{16, 49}) assertEquals("  Free  ", label(list, p));
        // The download tab prices differently: positions 0 to 9 need an ad and 10 to 49 are free,
        // and its Free label is padded by one space, not two.
        list = downloadTab(info);
        for (int p : new int[]{0, 9}) assertEquals(" Watch Ad ", label(list, p));
        for (int p : new int[]{10, 49}) assertEquals(" Free ", label(list, p));
    }

    @Test
    public void downloadsSaveEachPage() throws Exception {
        InfoActivity info = openLoaded(signIn("series-download", 0));
        int views = server.views("s1"), points = server.points("series-download");
        RecyclerView list = downloadTab(info);
        // A row's offline marker stays hidden until that episode is saved.
        assertEquals(GONE, row(list, 49).findViewById(R.id.offline).getVisibility());

        // Row 49 is Episode-1, a free download; the dialog title starts with the series and
        // episode name.
        row(list, 49).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(text(dialog.findViewById(R.id.download_dialog_title)).startsWith(TITLE + " Episode-1 "));
        toast("Episode-1 Download Complete");
        settle();
        assertFalse(dialog.isShowing());
        // Pages are saved under the app's external files directory as s1/Episode-1, named by
        // series id and episode name.
        File episode = new File(info.getExternalFilesDir(""), "s1/Episode-1");
        assertPages(episode);
        // A download counts one view of s1, as reading does.
        assertEquals(views + 1, server.views("s1"));
        assertEquals(VISIBLE, row(list, 49).findViewById(R.id.offline).getVisibility());
        // Only the downloaded row gets the marker; row 48, Episode-2, stays unmarked.
        assertEquals(GONE, row(list, 48).findViewById(R.id.offline).getVisibility());

        // "Watch Ad": the download waits for the rewarded ad.
        row(list, 0).performClick();
        // The toast comes at once but the file only after the ad: settling alone leaves it
        // missing, then six idle seconds let the ad finish.
        assertEquals("You have to watch ad before download!", ShadowToast.getTextOfLatestToast());
        File newest = new File(info.getExternalFilesDir(""), "s1/Episode-50");
        settle();
        assertFalse(newest.exists());
        idleFor(6);
        toast("Episode-50 Download Complete");
        settle();
        assertPages(newest);
        // The ad watched before the download adds 2 points.
        assertEquals(points + 2, server.points("series-download"));
        assertEquals(VISIBLE, row(list, 0).findViewById(R.id.offline).getVisibility());
    }

    /**
     * The saved pages are files named Q and C in the episode directory, and each must match byte
     * for byte the image the server sent for page 1 and page 2.
     */
    private static void assertPages(File episode) throws Exception {
        assertArrayEquals(Files.readAllBytes(Host.DATA.resolve("data.example/pages/1.png")),
                Files.readAllBytes(new File(episode, "Q").toPath()));
        assertArrayEquals(Files.readAllBytes(Host.DATA.resolve("data.example/pages/2.png")),
                Files.readAllBytes(new File(episode, "C").toPath()));
    }

    @Test
    public void downloadedEpisodesReadOffline() {
        // Before the home list has stored any titles: the screen opens, with no list.
        assertNull(((RecyclerView) start(DownloadActivity.class, new Intent()).findViewById(R.id.download_list_recycler)).getAdapter());
        MainActivity main = signIn("series-offline", 0);
        InfoActivity info = openLoaded(main);
        // Only Episode-1 is downloaded, so each offline list below holds one entry.
        row(downloadTab(info), 49).performClick();
        toast("Episode-1 Download Complete");

        // The Downloads control is found on the home screen by its text.
        find(main.getWindow().getDecorView(), "Downloads").performClick();
        DownloadActivity downloads = next(main, DownloadActivity.class);
        RecyclerView series = tall(downloads.findViewById(R.id.download_list_recycler));
        assertEquals(1, series.getAdapter().getItemCount());
        assertEquals(TITLE, text(series.getChildAt(0).findViewById(R.id.download_list_tv)));
        series.getChildAt(0).performClick();

        SubfolderActivity folder = next(downloads, SubfolderActivity.class);
        assertEquals(TITLE, text(folder.findViewById(R.id.subfolder_title_tv)));
        RecyclerView episodes = tall(folder.findViewById(R.id.subfolder_list_recycler));
        assertEquals(1, episodes.getAdapter().getItemCount());
        assertEquals("Episode-1", text(episodes.getChildAt(0).findViewById(R.id.download_list_tv)));
        episodes.getChildAt(0).performClick();

        ReadingActivity reader = next(folder, ReadingActivity.class);
        List<String> pages = pages(reader);
        File episode = new File(info.getExternalFilesDir(""), "s1/Episode-1");
        // Offline, the reader's page list holds the saved files' paths instead of web addresses,
        // in the order Q then C.
        assertEquals(Arrays.asList(new File(episode, "Q").getPath(), new File(episode, "C").getPath()), pages);
        // Each page shows its file: neither the loading placeholder nor the error image stays.
        RecyclerView shown = tall(reader.findViewById(R.id.reading_recycler_view));
        for (int i = 0; i < 2; i++) {
            ImageView image = shown.getChildAt(i).findViewById(R.id.reading_recycler_item_image_view);
            idleUntil(() -> shadowOf(image.getDrawable()).getCreatedFromResId() != R.mipmap.ic_loading);
            assertTrue(shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.ic_logo);
        }
    }
}
