/*
 * Slides the activity's header indicator under the selected tab and refreshes the tab colors. The
 * screen is split into three equal tabs, so a screen 1080 pixels wide gives a tab width of 360.
 */
package com.gmail.heagoo.permlistutil;

import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public final class PageChangeListener implements OnPageChangeListener {

	final ApkPermListActivity activity;
	int tabOffset;
	int tabWidth;

	public PageChangeListener(ApkPermListActivity activity) {
		this.activity = activity;
		this.tabWidth = this.activity.screenWidth / 3;
		this.tabOffset = this.tabWidth * 2;
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public final void onPageSelected(int position) {
		// The start X is computed from currentTab before it is updated, so the animation runs from
		// the old tab to the new one. For example, moving from tab 0 to tab 2 at width 360 goes
		// from 0 to 720.
		Animation animation = new TranslateAnimation(this.tabWidth * this.activity.currentTab, position * this.tabWidth, 0.0F, 0.0F);
		this.activity.currentTab = position;
		// Fill-after keeps the indicator at its end position when the animation finishes.
		animation.setFillAfter(true);
		animation.setDuration(200L);
		this.activity.headerImage.startAnimation(animation);

		ApkPermListActivity.updateTabColors(this.activity);
	}

}
