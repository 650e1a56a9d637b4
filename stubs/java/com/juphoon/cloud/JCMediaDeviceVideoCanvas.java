// Stand-in for the Juphoon cloud SDK's JCMediaDeviceVideoCanvas (the real SDK cannot be had here):
// the view one participant's video is drawn in. Here a dark view labelled with the user's name,
// which a frame can hold.
package com.juphoon.cloud;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class JCMediaDeviceVideoCanvas {
	private final TextView mView;

	JCMediaDeviceVideoCanvas(Context context, String userId) {
		mView = new TextView(context);
		mView.setBackgroundColor(Color.rgb(40, 48, 64));
		mView.setTextColor(Color.WHITE);
		mView.setGravity(Gravity.CENTER);
		mView.setText(userId);
	}

	public View getVideoView() {
		return mView;
	}
}
