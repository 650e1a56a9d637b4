/*
 * Shows the film images from MyApplication one per page. It reuses the report page's layout and
 * ActivityPDF's pager adapter, with the title swapped for the film title.
 */
package com.dalvovik.eradmicroimage;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvovik.eradmicroimage.help.MyApplication;

/**
 * 电子胶片页面：mApp.getJPGFilmList() 的胶片逐页查看，从点中的缩略图（extra "key"）开始。
 */
public class ActivityFilm extends BaseActivity {
	ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdf);
		MyApplication mApp = (MyApplication) getApplication();
		((TextView) findViewById(R.id.txt_title_pdf)).setText(R.string.film_title);
		viewPager = (ViewPager) findViewById(R.id.viewPager_pdf);
		viewPager.setAdapter(new ActivityPDF.ImagePagerAdapter(mApp.getJPGFilmList()));
		// Opens on the index passed in the extra key, or page 0 when the extra is missing; this
		// must come after setAdapter, since the pager ignores the call when it has no adapter.
		viewPager.setCurrentItem(getIntent().getIntExtra("key", 0));
		((RelativeLayout) findViewById(R.id.btn_back_pdf)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
