/*
 * Shows a five-page swipeable guide with a row of dot indicators. The button on the last page
 * stores "first_install" as "1", opens MainActivity and closes the guide. All page views are
 * inflated once in onCreate, and the adapter attaches and detaches those same instances. The
 * page-change listener repaints the dots. PAGES and DOTS must stay the same length, because page
 * index i lights dot i.
 */
package com.garvinor.oversea.activity;

import java.util.ArrayList;
import java.util.List;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garvinor.oversea.MainActivity;
import com.garvinor.oversea.R;
import com.garvinor.oversea.utils.SharedPreferUtil;

/**
 * 首次安装引导页
 */
public class WelcomeActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Page layouts in display order. Its length decides how many views are built and which one is
	 * the last page.
	 */
	private static final int[] PAGES = { R.layout.whats1, R.layout.whats2, R.layout.whats3, R.layout.whats4, R.layout.whats5 };
	private static final int[] DOTS = { R.id.page0, R.id.page1, R.id.page2, R.id.page3, R.id.page4 };

	/**
	 * Filled in onCreate from DOTS and index-aligned with PAGES.
	 */
	private ImageView[] dots = new ImageView[DOTS.length];
	private final List<View> views = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.whatsnew_viewpager);

		for (int i = 0; i < DOTS.length; i++) {
			dots[i] = findViewById(DOTS[i]);
		}
		for (int layout : PAGES) {
			// Inflated without a parent so the pager container can attach them later.
			views.add(getLayoutInflater().inflate(layout, null));
		}

		// 最后一页的立即体验
		views.get(PAGES.length - 1).findViewById(R.id.go).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is written before MainActivity starts and this activity finishes.
				SharedPreferUtil.write(WelcomeActivity.this, "first_install", "1");
				renderTo(WelcomeActivity.this, MainActivity.class);
				finish();
			}
		});

		ViewPager viewPager = findViewById(R.id.whatsnew_viewpager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Holds because instantiateItem returns the page view itself as the page key.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Views stay in the list for the activity's lifetime. destroyItem only detaches
				// them, so revisiting a page reuses the same instance.
				container.addView(views.get(position));
				return views.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(views.get(position));
			}
		});
		viewPager.setOnPageChangeListener(this);
		// Called directly so dot 0 is lit before any swipe happens.
		onPageSelected(0);
	}

	@Override
	public void onPageSelected(int position) {
		// Example: position 2 gives dot 2 page_now and the other four page.
		for (int i = 0; i < dots.length; i++) {
			dots[i].setImageResource(i == position ? R.drawable.page_now : R.drawable.page);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
