package standin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start under Robolectric, shared by the launcher and the tests: the
 * stand-in server with the two settings pointed at it, Picasso's provider created as Android
 * does at start, and the device's VPN network state.
 */
public final class Host {

    public static final Path DATA = Paths.get("stubs/host/data");

    private Host() {
    }

    /** Starts the stand-in server on the data folder given and points the app's requests at it. */
    public static StandInServer start(int port, Path data) throws IOException {
        StandInServer server = StandInServer.start(port, data);
        System.setProperty("androidnetworking.host", server.baseUrl());
        System.setProperty("minin.ihj.wallet", server.walletPath());
        return server;
    }

    /** Creates Picasso's provider and sets the VPN as not connected: once per application. */
    public static void prepare() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        vpn(false);
    }

    /** Sets the device's VPN network as connected or not (Android reports it either way). */
    public static void vpn(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_VPN, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_VPN, info);
    }
}
