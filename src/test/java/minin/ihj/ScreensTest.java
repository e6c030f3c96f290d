/*
 * Robolectric tests of the lucky wheel, the shop, the blog and feed, the guide and the reader
 * screens. Each test signs in with its own id and then compares toasts and on-screen text with the
 * balances read back from the shared server. Host.vpn switches the app onto its VPN paths, and the
 * YOTEPYA preferences countForPlay and isOpened are seeded before activities start. The helpers
 * split the work: openGame and spin drive the wheel, buy and balance drive the shop,
 * watchAdAfterTen covers the ad button's countdown, tap sends real touch events, and reader builds
 * ReaderActivity's intent.
 */
package minin.ihj;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import minin.ihj.activities.BlogActivity;
import minin.ihj.activities.FeedActivity;
import minin.ihj.activities.GameActivity;
import minin.ihj.activities.GuideActivity;
import minin.ihj.activities.MainActivity;
import minin.ihj.activities.ReaderActivity;
import minin.ihj.activities.ShopActivity;
import minin.ihj.ads.AdsLoader;
import minin.ihj.api.YOTEPYA;
import minin.ihj.database.MyViewModel;
import minin.ihj.server.Server;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends AppHost {

    /**
     * Start of the game's points title; the tests append the server balance and compare the whole
     * text.
     */
    private static final String TITLE = "\u101e\u1004\u103a\u104f \u1015\u103d\u102d\u102f\u1004\u103a\u1037\u1005\u102f\u1005\u102f\u1015\u1031\u102b\u1004\u103a\u1038 : ";
    private static final String NO_VPN = "VPN \u1019\u101e\u102f\u1036\u1038\u101c\u103b\u103e\u1004\u103a \u1006\u1031\u102c\u1037\u1019\u101b\u1015\u102b...";
    private static final String REFUSED = "\u1006\u102c\u1017\u102c\u1014\u103e\u1004\u103a\u1037\u1001\u103b\u102d\u1010\u103a\u1006\u1000\u103a\u104d\u1019\u101b\u1015\u102b.. VPN \u1005\u1005\u103a\u1000\u103c\u100a\u103a\u1037\u1015\u1031\u1038\u1015\u102b...";
    private static final String READY = "\u1000\u103c\u1031\u102c\u103a\u1004\u103c\u102c\u1021\u1006\u1004\u103a\u101e\u1004\u103a\u1037\u1016\u103c\u1005\u103a\u1014\u1031\u1015\u102b\u1015\u103c\u102e";
    private static final String LOW = "\u1000\u1005\u102c\u1038\u101b\u1014\u103a\u1015\u103d\u102d\u102f\u1004\u103a\u1037\u1019\u101c\u102f\u1036\u101c\u1031\u102c\u1000\u103a\u1015\u102b";
    /**
     * Expected toast texts, compared verbatim; BLOG_FIVE differs from FIVE only in the order of
     * two code points, the form the blog screens show.
     */
    private static final String FIVE = "VPN \u1021\u101e\u102f\u1036\u1038\u1019\u1015\u103c\u102f\u1011\u102c\u1038\u101e\u1031\u102c\u1000\u103c\u1031\u102c\u1004\u103a\u1037 \u1045 \u1015\u103d\u102d\u102f\u1004\u103a\u1037\u101e\u102c\u101b\u101b\u103e\u102d\u1015\u102b\u1019\u100a\u103a\u104b";
    private static final String BLOG_FIVE = "VPN \u1021\u101e\u102f\u1036\u1038\u1019\u1015\u103c\u102f\u1011\u102c\u1038\u101e\u1031\u102c\u1000\u103c\u1031\u102c\u1004\u1037\u103a \u1045 \u1015\u103d\u102d\u102f\u1004\u1037\u103a\u101e\u102c\u101b\u101b\u103e\u102d\u1015\u102b\u1019\u100a\u103a\u104b";

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Opens the lucky wheel from the home point dialog, and lets its start-up requests answer. */
    private static GameActivity openGame(MainActivity main) {
        // Calls the point handler directly with a null view, then picks Play game in the dialog it
        // shows.
        main.clickPoint(null);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Play game").performClick();
        GameActivity game = next(main, GameActivity.class);
        settle();
        return game;
    }

    /** Spins, lets the wheel stop, and waits for the answer's toast. */
    private static String spin(GameActivity game) {
        // Reset first, so the wait below sees only this spin's toast.
        ShadowToast.reset();
        game.findViewById(R.id.spin_btn).performClick();
        // Six seconds of looper time let the wheel stop before the answer is awaited.
        idleFor(6);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        settle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void luckyWheelSpinsPayTheNamedPrizesAndThePlaysLeftAreKept() {
        String id = "spin-1";
        MainActivity main = signIn(id, 100);
        GameActivity game = openGame(main);
        // The title must show the server's balance right after opening.
        assertEquals(TITLE + server.points(id), text(game, R.id.game_point_title_tv));
        // Spins need a VPN; without one the spin is refused, as luckyWheelRefusals shows.
        Host.vpn();
        // A fresh account has five plays, and each spin lowers the count, so after the spins it
        // shows 4 down to 0.
        for (int left = 4; left >= 0; left--) {
            int points = server.points(id), coffee = server.coffee(id);
            String toast = spin(game);
            // A points prize toast starts with its amount, so one beginning "20 points " gives
            // gain 20. Each spin costs 10, so the balance must be the earlier one minus 10 plus
            // the gain.
            int gain = toast.contains(" points ") ? Integer.parseInt(toast.split(" ")[0]) : 0;
            assertEquals(toast, points - 10 + gain, server.points(id));
            // Only a toast starting "2 coffee " adds to the coffee count, and it adds exactly 2.
            assertEquals(toast, coffee + (toast.startsWith("2 coffee ") ? 2 : 0), server.coffee(id));
            // Every spin must pay something or end in Thank You; any other toast fails.
            assertTrue(toast, gain > 0 || toast.startsWith("2 coffee ") || toast.equals("Thank You"));
            assertEquals("" + left, text(game, R.id.game_count_tv));
            assertEquals(TITLE + server.points(id), text(game, R.id.game_point_title_tv));
        }
        // onBackPress is called directly with a null view and must finish the game.
        game.onBackPress(null);
        assertTrue(game.isFinishing());
        // Reopening still shows 0 plays, so the count is kept between visits instead of restarting
        // at 5.
        assertEquals("0", text(openGame(main), R.id.game_count_tv));
    }

    @Test
    public void luckyWheelRefusals() {
        String id = "spin-2";
        MainActivity main = signIn(id, 30);
        GameActivity game = openGame(main);
        int points = server.points(id);

        // No VPN: the toast, and no spin.
        ShadowToast.reset();
        // Without Host.vpn the spin only shows NO_VPN, and the server balance stays as it was.
        game.findViewById(R.id.spin_btn).performClick();
        settle();
        assertEquals(NO_VPN, ShadowToast.getTextOfLatestToast());
        assertEquals(points, server.points(id));

        // The server refuses a spin on a short balance: the toast, the button off, no play used.
        Host.vpn();
        // The screen still holds the earlier balance of 30, so the button stays enabled; only the
        // server sees 5 and refuses the spin.
        server.setPoints(id, 5);
        assertEquals(REFUSED, spin(game));
        assertEquals(5, server.points(id));
        // A refused spin turns the button off and uses no play, so the count stays at 5.
        assertFalse(game.findViewById(R.id.spin_btn).isClickable());
        assertEquals("5", text(game, R.id.game_count_tv));

        // Below 10 points: the spin button is off and says so.
        GameActivity again = openGame(main);
        // A new game screen loads the balance of 5, which is under the 10 a spin costs, and shows
        // the button off with LOW as its text.
        assertEquals(LOW, text(again, R.id.spin_btn));
        assertFalse(again.findViewById(R.id.spin_btn).isClickable());
    }

    @Test
    public void luckyWheelWithNoPlaysLeftOffersAnAdForFiveMore() {
        String id = "spin-3";
        MainActivity main = signIn(id, 30);
        // Seeds countForPlay as 0 before the game opens, so the screen starts with no plays left.
        RuntimeEnvironment.getApplication().getSharedPreferences("YOTEPYA", Context.MODE_PRIVATE)
                .edit().putInt("countForPlay", 0).apply();
        GameActivity game = openGame(main);
        assertEquals("0", text(game, R.id.game_count_tv));
        Host.vpn();
        int points = server.points(id);
        // A spin with no plays left shows the watch-ad dialog; watching grants five plays and
        // takes no points.
        game.findViewById(R.id.spin_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.watch_ad_btn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("You can play next 5 times..", ShadowToast.getTextOfLatestToast());
        assertEquals("5", text(game, R.id.game_count_tv));
        assertEquals(points, server.points(id));
        // The next ad loads after the 120 s countdown.
        idleFor(121);
        assertEquals(READY, text(game, R.id.count_down_showing_text_view));
    }

    @Test
    public void shopBuysATopUpAndCopiesIt() {
        String id = "shop-1";
        // 2100 points cover the 2000-point pack bought below.
        signIn(id, 2100);
        ShopActivity shop = start(ShopActivity.class, new Intent());
        settle();
        int points = server.points(id);
        assertEquals(points + " points", text(shop, R.id.shop_point_text_view));
        String answer = buy(shop, R.id.shop1m);
        // A top-up answer is top_up_id followed by exactly 12 word characters.
        assertTrue(answer, answer.matches("top_up_id : \\w{12}"));
        // The 2000 points are taken both on the server and on the shop's label.
        assertEquals(points - 2000, server.points(id));
        assertEquals((points - 2000) + " points", text(shop, R.id.shop_point_text_view));
        // The copy button copies the dialog's answer, shows a toast and closes the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_copy).performClick();
        ClipboardManager clip = (ClipboardManager) shop.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(answer, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("\u1000\u1031\u102c\u103a\u1015\u102e\u1000\u1030\u1038\u101c\u102d\u102f\u1000\u103a\u1015\u102b\u1015\u103c\u102e", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Clicks a pack, and answers the dialog's text once the profile has reloaded. */
    private static String buy(ShopActivity shop, int button) {
        // Clearing the dialogs lets the wait stop on this purchase's dialog and not an older one.
        ShadowDialog.reset();
        shop.findViewById(button).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        settle();
        return text(ShadowDialog.getLatestDialog(), R.id.dialog_edit_text);
    }

    /** Sets the server's balance and lets the shop see it. */
    private static void balance(ShopActivity shop, String id, int points) {
        server.setPoints(id, points);
        // Setting the server balance alone is not seen by the shop. loadProfile, with an empty
        // callback, fetches the account again, and the wait confirms the label updated.
        new Server().loadProfile(MyViewModel.getPath(), id, ok -> { });
        idleUntil(() -> text(shop, R.id.shop_point_text_view).equals(points + " points"));
    }

    @Test
    public void shopPackPricesCodesAndRefusals() {
        String id = "shop-2";
        signIn(id, 0);
        ShopActivity shop = start(ShopActivity.class, new Intent());
        settle();
        // Buttons and prices pair by index: 50 for shop_acc, then 2000 to 9200 for shop1m to
        // shop5m, each step adding 1800.
        int[] buttons = {R.id.shop_acc, R.id.shop1m, R.id.shop2m, R.id.shop3m, R.id.shop4m, R.id.shop5m};
        int[] prices = {50, 2000, 3800, 5600, 7400, 9200};
        for (int i = 0; i < buttons.length; i++) {
            // One point short: the toast, and nothing asked of the server.
            balance(shop, id, prices[i] - 1);
            ShadowDialog.reset();
            ShadowToast.reset();
            shop.findViewById(buttons[i]).performClick();
            settle();
            assertEquals("Not Enough Points..", ShadowToast.getTextOfLatestToast());
            assertNull(ShadowDialog.getLatestDialog());
            assertEquals(prices[i] - 1, server.points(id));
            // Exactly the price: the pack's codes, and the price taken.
            balance(shop, id, prices[i]);
            String answer = buy(shop, buttons[i]);
            assertTrue(answer, answer.matches(i == 0 ? "sub_code : \\w{10}\nsec_code : \\w{6}" : "top_up_id : \\w{12}"));
            assertEquals(0, server.points(id));
        }
        // Short on the server: the server's message, in red, and nothing taken.
        balance(shop, id, 60);
        server.setPoints(id, 10);
        buy(shop, R.id.shop_acc);
        EditText failed = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit_text);
        // The failure text carries the server's reason, the user id and CODE 0, and is drawn in
        // red_color.
        assertEquals("\u101c\u102f\u1015\u103a\u1006\u1031\u102c\u1004\u103a\u1019\u103e\u102f \u1019\u1021\u1031\u102c\u1004\u103a\u1019\u103c\u1004\u103a\u1015\u102b\nReason : Not enough points\nUser ID : "
                + id + "\nCODE : 0", failed.getText().toString());
        assertEquals(shop.getResources().getColor(R.color.red_color), failed.getCurrentTextColor());
        assertEquals(10, server.points(id));
    }

    /** The ad button: a countdown from 10, then "Ads", whose rewarded ad adds 5 points. */
    private static void watchAdAfterTen(Activity a, String toast, String id) {
        TextView fab = a.findViewById(R.id.guide_fab_tv);
        // One second in, the label shows a single digit and cannot be clicked.
        idleFor(1);
        assertFalse(fab.isClickable());
        assertTrue(fab.getText().toString().matches("[1-9]"));
        // Ten more seconds end the countdown; the label turns to Ads and becomes clickable.
        idleFor(10);
        assertEquals("Ads", fab.getText().toString());
        assertTrue(fab.isClickable());
        settle();
        int points = server.points(id);
        ShadowToast.reset();
        // The click plays the rewarded ad: the expected toast, 5 more points on the server, and
        // the card hidden.
        fab.performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals(points + 5, server.points(id));
        assertEquals(View.GONE, a.findViewById(R.id.fab_card).getVisibility());
    }

    @Test
    public void blogListsThePostsAndOpensTheFeed() {
        String id = "blog-1";
        signIn(id, 0);
        BlogActivity blog = start(BlogActivity.class, new Intent());
        RecyclerView list = blog.findViewById(R.id.blog_feed_recycler);
        // Waits until all three posts are laid out as children, so getChildAt(1) below is the
        // second post.
        idleUntil(() -> list.getAdapter() != null && list.getChildCount() == 3);
        assertTrue(shows(list, "Welcome"));
        assertTrue(shows(list, "New series every week"));
        assertTrue(shows(list, "Earning points"));
        watchAdAfterTen(blog, BLOG_FIVE, id);

        // Clicking the second post opens FeedActivity with that post's title and content.
        list.getChildAt(1).findViewById(R.id.feed_item_layout).performClick();
        FeedActivity feed = next(blog, FeedActivity.class);
        assertEquals("New series every week", text(feed, R.id.feed_title));
        assertEquals("Ongoing series update once a week, each on its own day.", text(feed, R.id.feed_content_tv));
        watchAdAfterTen(feed, BLOG_FIVE, id);
    }

    /** A finger's tap on the screen where the view is, as touch events (which honour clickable). */
    private static void tap(Activity a, View view) {
        // Finds the view's centre in window coordinates, then sends DOWN and UP at that point to
        // the decor view.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            a.getWindow().getDecorView().dispatchTouchEvent(event);
            event.recycle();
        }
        // Runs the looper so the click posted after UP is handled before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void guideAdsAddsPointsThenWaitsTwoMinutes() {
        String id = "guide-1";
        signIn(id, 0);
        GuideActivity guide = start(GuideActivity.class, new Intent());
        settle();
        int points = server.points(id);
        TextView fab = guide.findViewById(R.id.guide_fab_tv);
        // The guide's button is ready at once: the first tap pays 5.
        tap(guide, fab);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(FIVE, ShadowToast.getTextOfLatestToast());
        assertEquals(points + 5, server.points(id));
        idleFor(1);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.fab_card).getVisibility());
        // One second later the card is still shown with a countdown between 110 and 119, so a
        // two-minute wait has started.
        assertTrue(fab.getText().toString().matches("11\\d"));
        // A tap during the countdown plays no ad.
        ShadowToast.reset();
        // A tap during the countdown plays no ad: no toast, and no points.
        tap(guide, fab);
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(points + 5, server.points(id));
        // After 120 seconds the label is back to Ads; the next tap pays 5 more, 10 in all.
        idleFor(120);
        assertEquals("Ads", fab.getText().toString());
        assertTrue(fab.isClickable());
        // After it, a tap on "Ads" plays the ad again.
        tap(guide, fab);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(FIVE, ShadowToast.getTextOfLatestToast());
        assertEquals(points + 10, server.points(id));
        // No ad loads: the card is back for another try; the interstitial's caller hears false.
        idleFor(120);
        // After the next countdown an empty unit makes the ad fail; the card stays visible and
        // clickable for another try.
        YOTEPYA.setPoint_reward("");
        tap(guide, fab);
        settle();
        assertEquals(View.VISIBLE, guide.findViewById(R.id.fab_card).getVisibility());
        assertTrue(fab.isClickable());
        List<Boolean> heard = new ArrayList<>();
        // With an empty unit the interstitial must report false to its callback exactly once;
        // equality with a one-element list checks both the value and the count.
        new AdsLoader().doInterstitialAdsProcess(guide, "", heard::add);
        idleUntil(() -> heard.equals(List.of(false)));
    }

    /**
     * Builds ReaderActivity's extras; the cover is fetched from the test server.
     */
    private static Intent reader(String seriesId, String admobId) {
        return new Intent().putExtra("title", "Series One").putExtra("details", "Details of one")
                .putExtra("review", "A fine read").putExtra("image_small", server.baseUrl() + "/covers/cover.png")
                .putExtra("series_id", seriesId).putExtra("admob_id", admobId);
    }

    @Test
    public void readerShowsDetailsAndBothAdButtons() {
        String id = "reader-9";
        signIn(id, 0);
        // Seeds isOpened, the preference the settings switch writes, before the reader starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("YOTEPYA", Context.MODE_PRIVATE)
                .edit().putBoolean("isOpened", true).apply();
        ReaderActivity r = start(ReaderActivity.class, reader("s1", "standin-ad/s1"));
        ImageView image = r.findViewById(R.id.item_image);
        // Waits for the cover to download and decode: the image served is 8 px wide.
        idleUntil(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 8);
        settle();
        assertEquals("Series One", text(r, R.id.item_info_title));
        assertEquals("Series One", text(r, R.id.item_title));
        assertEquals("Details of one", text(r, R.id.item_details));
        assertEquals("A fine read", text(r, R.id.item_review));
        assertEquals(View.VISIBLE, r.findViewById(R.id.fab_coffee_card).getVisibility());
        watchAdAfterTen(r, FIVE, id);

        // The coffee button starts off; after 20 more seconds it reads Coffee, and its ad pays 5.
        TextView coffee = r.findViewById(R.id.guide_fab_coffee_tv);
        assertFalse(coffee.isClickable());
        idleFor(20);
        assertEquals("Coffee", coffee.getText().toString());
        int points = server.points(id);
        ShadowToast.reset();
        coffee.performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(FIVE, ShadowToast.getTextOfLatestToast());
        assertEquals(points + 5, server.points(id));
    }

    @Test
    public void readerCoffeeButtonOnlyForSupportedSeriesAndItsOwnAdUnit() {
        String id = "reader-10";
        signIn(id, 0);
        ReaderActivity other = start(ReaderActivity.class, reader("s2", "standin-ad/s2"));
        // Series s2 gets no coffee button at all.
        assertEquals(View.GONE, other.findViewById(R.id.fab_coffee_card).getVisibility());

        // A supported series with no ad unit of its own: its ad fails, and no points.
        ReaderActivity r = start(ReaderActivity.class, reader("s1", ""));
        idleFor(31);
        settle();
        int points = server.points(id);
        ShadowToast.reset();
        r.findViewById(R.id.guide_fab_coffee_tv).performClick();
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(points, server.points(id));
    }
}
