// Stand-in for the Juphoon cloud SDK's JCMediaChannelCallback (the real SDK cannot be had here):
// the channel events ActivityPatient implements; the stand-in raises the join, leave, state and
// participant join/left events.
package com.juphoon.cloud;

public interface JCMediaChannelCallback {
	void onJoin(boolean success, int errorCode, String callId);
	void onLeave(int reason, String callId);
	void onMediaChannelStateChange(int newState, int oldState);
	void onParticipantUpdate(JCMediaChannelParticipant participant, JCMediaChannelParticipant.ChangeParam change);
	void onMediaChannelPropertyChange(JCMediaChannel.PropChangeParam param);
	void onParticipantVolumeChange(JCMediaChannelParticipant participant);
	void onParticipantJoin(JCMediaChannelParticipant participant);
	void onParticipantLeft(JCMediaChannelParticipant participant);
	void onStop(boolean success, int reason);
	void onMessageReceive(String type, String from, String content);
	void onInviteSipUserResult(int reason, boolean success, int sipId);
	void onQuery(int reason, boolean success, int token, JCMediaChannelQueryInfo queryInfo);
}
