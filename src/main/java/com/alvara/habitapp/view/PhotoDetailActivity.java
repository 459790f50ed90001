/*
 * Full-screen image viewer that pages through image URLs taken from the launching intent, starting
 * at the index given as "item". Each page is a ZoomImageView filled by Glide. Tapping the banner
 * closes the activity, automatic turning is stopped, and manual swiping is enabled only when there
 * are two or more images.
 */
package com.alvara.habitapp.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.alvara.habitapp.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoDetailActivity extends Activity {
    private final static String TAG = "PhotoDetailActivity";
    private ConvenientBanner convenientBanner;
    private int item;
    private List<String> photos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_detail);
        // The intent must carry "photos" as a serializable List of Strings; the cast is unchecked.
        photos = (List<String>) getIntent().getSerializableExtra("photos");
        convenientBanner = findViewById(R.id.convenientBanner);
        item = getIntent().getIntExtra("item",0);
        initConvenientBanner(photos, convenientBanner);
    }

    private void initConvenientBanner(List<String> imgs, ConvenientBanner convenientBanner) {
        convenientBanner.setOnClickListener(v -> {
            PhotoDetailActivity.this.finish();
        });
        convenientBanner.setPages(() -> new NetworkImageHolderView(), imgs)
                .setPointViewVisible(true)
                .setPageIndicator(new int[]{R.drawable.icon_dot, R.drawable.icon_dot_o})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                .stopTurning();

        // item defaults to 0 when the intent has no "item" extra.
        convenientBanner.setcurrentitem(item);
        if (imgs.size() <= 1) {
            convenientBanner.setManualPageable(false);//设置不能手动影响
        } else {
            convenientBanner.setManualPageable(true);//设置可以手动滑动翻页
        }

    }


    /**
     * createView stores the view it builds in imageView, and UpdateUI loads into that field, so
     * each holder serves exactly one page view.
     */
    public class NetworkImageHolderView implements Holder<String> {
        private ZoomImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ZoomImageView(context);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, final int position, String data) {
            // fitCenter scales the whole image to fit inside the view without cropping.
            Glide.with(context).load(data).fitCenter().into(imageView);

        }
    }

}
