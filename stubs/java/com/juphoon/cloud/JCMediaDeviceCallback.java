// Stand-in for the Juphoon cloud SDK's JCMediaDeviceCallback (the real SDK cannot be had here): the
// device events ActivityPatient implements. The stand-in device raises none of them.
package com.juphoon.cloud;

public interface JCMediaDeviceCallback {
	void onNeedKeyFrame();
	void onCameraUpdate();
	void onRenderReceived(JCMediaDeviceVideoCanvas canvas);
	void onRenderStart(JCMediaDeviceVideoCanvas canvas);
	void onVideoError(JCMediaDeviceVideoCanvas canvas);
	void onAudioOutputTypeChange(int audioOutpuType);
	void inputVolume(String target, int volume, int reserved1, int reserved2, int reserved3);
	void outputVolume(String target, int volume, int reserved1, int reserved2, int reserved3);
}
