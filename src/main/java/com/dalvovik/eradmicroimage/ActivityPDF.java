/*
 * Displays the report's JPG pages from MyApplication in a swipeable pager. ImagePagerAdapter
 * builds a zoomable PhotoView for each URL as the pager asks for it and hands the URL to
 * ImageLoaderUtils to fill it. The list is read once when the page opens.
 */
package com.dalvovik.eradmicroimage;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalvovik.eradmicroimage.help.ImageLoaderUtils;
import com.dalvovik.eradmicroimage.help.MyApplication;
import com.dalvovik.eradmicroimage.view.PhotoView;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

/**
 * 影像报告页面：报告的JPG页（mApp.getJPGReportList()）逐页左右滑动，每页可双指缩放。
 */
public class ActivityPDF extends BaseActivity {
	ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdf);
		MyApplication mApp = (MyApplication) getApplication();
		viewPager = (ViewPager) findViewById(R.id.viewPager_pdf);
		viewPager.setAdapter(new ImagePagerAdapter(mApp.getJPGReportList()));
		((RelativeLayout) findViewById(R.id.btn_back_pdf)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * One zoomable page per image URL; ActivityFilm shows the film with it too.
	 */
	static class ImagePagerAdapter extends PagerAdapter {
		private List<String> urls;

		ImagePagerAdapter(List<String> urls) {
			this.urls = urls;
		}

		@Override
		public int getCount() {
			// A null list counts as zero pages, so the pager is simply empty.
			return urls == null ? 0 : urls.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// Each call creates a fresh view and adds it to the container; pages the pager drops
			// are removed again in destroyItem.
			PhotoView photoView = new PhotoView(container.getContext());
			photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// Nothing is done on load events beyond what the empty listener provides.
			ImageLoaderUtils.displayImageUrl(urls.get(position), photoView, new SimpleImageLoadingListener());
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The object returned by instantiateItem is the view itself, so identity is the match
			// test.
			return view == object;
		}
	}
}
