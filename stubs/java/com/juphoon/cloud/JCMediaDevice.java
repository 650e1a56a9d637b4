// Stand-in for the Juphoon cloud SDK's JCMediaDevice (the real SDK cannot be had here): the camera
// and screen side of a client; here it only hands its client's context to the video canvases.
package com.juphoon.cloud;

public class JCMediaDevice {
	final JCClient mClient;
	final JCMediaDeviceCallback mCallback;

	private JCMediaDevice(JCClient client, JCMediaDeviceCallback callback) {
		mClient = client;
		mCallback = callback;
	}

	public static JCMediaDevice create(JCClient client, JCMediaDeviceCallback callback) {
		return new JCMediaDevice(client, callback);
	}
}
