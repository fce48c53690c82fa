/*
 * Serves a fixed list of prebuilt page views to a ViewPager. Each view is its own page key, so
 * instantiateItem attaches it, destroyItem detaches it and isViewFromObject compares by identity.
 */
package com.gmail.heagoo.permlistutil;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Gives the ViewPager the three page views of the permission screen.
 */
final class PagerAdapter extends android.support.v4.view.PagerAdapter {
	final ApkPermListActivity activity;
	final List pages;

	PagerAdapter(ApkPermListActivity activity, List pages) {
		this.activity = activity;
		this.pages = pages;
	}

	@Override
	public final int getCount() {
		return pages.size();
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		View page = (View) pages.get(position);
		container.addView(page);
		return page;
	}

	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		// The view stays in pages, ready to be attached again.
		container.removeView((View) object);
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
