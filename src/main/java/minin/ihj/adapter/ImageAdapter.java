/*
 * Feeds a ViewPager slider in which each page is an ImageView loaded by Picasso from a SliderJson
 * image, and tapping a page opens that slider's link. setTimer starts a Timer whose task posts a
 * step to the Handler every speed milliseconds, so the pager moves on the handler's thread,
 * sweeping forward and then back. instantiateItem adds the image to the container and returns it
 * as the page key; isViewFromObject matches that key by identity and destroyItem removes it.
 */
package minin.ihj.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import minin.ihj.R;
import minin.ihj.api.SliderJson;

/**
 * this ImageAdapter class is only used for slider
 */
public class ImageAdapter extends PagerAdapter {

    /**
     * Public so the owner can cancel the auto-swipe; it stays null until setTimer runs.
     */
    public Timer swipeTimer;
    private final Context mContext;
    private final ArrayList<SliderJson> sliders;

    /**
     * Built with no Looper argument, so it posts to the thread that created the adapter; Timer
     * tasks run on a background thread, and views must only be changed on the UI thread.
     */
    final Handler handler = new Handler();

    public ImageAdapter(Context context, ArrayList<SliderJson> sliders) {
        this.mContext = context;
        this.sliders = sliders;
    }

    @Override
    public int getCount() {
        return sliders.size();
    }

    public void setTimer(ViewPager myPager,int speed) {

        int size = sliders.size();

        // Each setTimer call makes its own counter and direction: for three sliders the indexes
        // passed are 0,1,2,3,2,1,0,1 and so on, because the direction turns back once the counter
        // reaches the slide count and turns forward again at 0.
        final Runnable Update = new Runnable() {

            final int NUM_PAGES = size;
            int currentPage = 0;
            boolean reverse = false;

            public void run() {

                if (!reverse) {
                    myPager.setCurrentItem(currentPage++, true);
                } else {
                    myPager.setCurrentItem(currentPage--, true);
                }

                if (currentPage == NUM_PAGES) {
                    reverse = true;
                }
                if (currentPage == 0) {
                    reverse = false;
                }

            }
        };

        swipeTimer = new Timer();
        // The first step runs at once (delay 0), then every speed milliseconds.
        swipeTimer.schedule(new TimerTask() {

            @Override
            public void run() {

                handler.post(Update);

            }

        }, 0, speed);

    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        SliderJson sliderJson = sliders.get(position);

        // instantiate a new Imageview
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        Picasso.get().load(sliderJson.getImage()).placeholder(R.drawable.ic_place_holder_foreground).into(imageView);

        imageView.setOnClickListener(view -> {
            // If launching the custom tab throws, the link goes to any app that handles
            // ACTION_VIEW, and a toast shows the exception text when no such app exists.
            try {

                // open the link in a custom tab inside the app
              	CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
              	CustomTabsIntent customTabsIntent = builder.build();
              	customTabsIntent.launchUrl(mContext, Uri.parse(sliderJson.getLink()));

            } catch (Exception e) {

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sliderJson.getLink()));
                try {
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(mContext, "" + ex, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // added image view in container
        container.addView(imageView, 0);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((ImageView) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
