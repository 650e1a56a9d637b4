// Stand-in for the Juphoon cloud SDK's JCMediaChannelParticipant (the real SDK cannot be had here):
// one member of a channel as one client sees it; startVideo gives the canvas its video shows in.
package com.juphoon.cloud;

public class JCMediaChannelParticipant {
	public static class ChangeParam {
	}

	final JCMediaChannel mOwner;
	final String mUserId;
	private JCMediaDeviceVideoCanvas mCanvas;

	JCMediaChannelParticipant(JCMediaChannel owner, String userId) {
		mOwner = owner;
		mUserId = userId;
	}

	public JCMediaDeviceVideoCanvas startVideo(int renderType, int pictureSize) {
		if (mCanvas == null) {
			mCanvas = new JCMediaDeviceVideoCanvas(mOwner.mDevice.mClient.mContext, mUserId);
		}
		return mCanvas;
	}

	public void stopVideo() {
		mCanvas = null;
	}

	@Override
	public String toString() {
		return mUserId;
	}
}
