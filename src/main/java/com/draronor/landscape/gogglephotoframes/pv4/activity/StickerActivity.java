package com.draronor.landscape.gogglephotoframes.pv4.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.draronor.landscape.gogglephotoframes.pv4.R;
import com.draronor.landscape.gogglephotoframes.pv4.fragments.StickerGridFragment;
import com.draronor.landscape.gogglephotoframes.pv4.listeners.StickerListener;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

/**
 * Sticker picker: one tab per sticker category. The chosen sticker's asset path goes back to
 * FramesActivity as the "result" extra, with result code 101.
 */
public class StickerActivity extends BaseActivity implements StickerListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);

        // The adapter gives each page its position in its arguments, which StickerGridFragment
        // reads to pick its category.
        FragmentPagerItems.Creator pages = FragmentPagerItems.with(this);
        // Each page's position is its index in this list, so StickerGridFragment must read
        // categories in this same order.
        for (String category : FramesActivity.stickerCategories) {
            pages.add(category, StickerGridFragment.class);
        }
        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerItemAdapter(getSupportFragmentManager(), pages.create()));
        TabLayout tabs = findViewById(R.id.tabs);
        // The tab titles come from the adapter's page titles, which are the category names given
        // to add().
        tabs.setupWithViewPager(viewPager);
    }

    @Override
    public void onStickerSelected(String path) {
        // The code is 101, not RESULT_OK (-1), so the caller has to test for 101.
        setResult(101, new Intent().putExtra("result", path));
        finish();
    }
}
