package standin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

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
 * does at start, Picasso's requests sent where the networking replacement sends its own, and,
 * for the tests, a connected VPN network on the device.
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

    private static boolean picassoBuilt;

    /**
     * Creates Picasso's provider, once per application; the device has no VPN network. Builds
     * Picasso's singleton, its requests redirected, once, before the app's first Picasso.get().
     */
    public static void prepare() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        if (!picassoBuilt) {
            Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication())
                    .downloader(new OkHttp3Downloader(new OkHttpClient.Builder().addInterceptor(chain ->
                            chain.proceed(redirect(chain.request()))).build())).build());
            picassoBuilt = true;
        }
    }

    /**
     * As the networking replacement does: the {@code androidnetworking.host} setting replaces the
     * scheme, host and port, path and query are kept, and the original host goes in X-Forwarded-Host.
     */
    private static Request redirect(Request request) {
        HttpUrl host = HttpUrl.parse(System.getProperty("androidnetworking.host", ""));
        if (host == null) return request;
        return request.newBuilder()
                .url(request.url().newBuilder().scheme(host.scheme()).host(host.host()).port(host.port()).build())
                .header("X-Forwarded-Host", request.url().host()).build();
    }

    /** Gives the device a connected VPN network. */
    public static void vpn() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_VPN, info);
    }
}
