// Stand-in for the Juphoon cloud SDK's JCMediaChannel (the real SDK cannot be had here): a video
// room of the in-process cloud. Channels of any client of this process that join the same room
// name meet there: join calls onJoin with a self participant, then onParticipantJoin for each member
// already there, the others get onParticipantJoin, and leave gives onLeave here and
// onParticipantLeft to the others. Callbacks run on the main thread. Only the members
// ActivityPatient calls.
package com.juphoon.cloud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JCMediaChannel {
	/** 空闲 */
	static final int STATE_IDLE = 0;
	/** 已加入 */
	static final int STATE_JOINED = 2;

	public static class JoinParam {
		public String password;
	}

	public static class PropChangeParam {
	}

	/** The rooms of the cloud: room name to the channels in it. */
	private static final Map<String, List<JCMediaChannel>> sRooms = new HashMap<String, List<JCMediaChannel>>();
	private static int sCallId = 0;

	final JCMediaDevice mDevice;
	private final JCMediaChannelCallback mCallback;
	private String mRoom;
	private String mCallId;
	private JCMediaChannelParticipant mSelf;
	/** The members as this channel sees them, in join order, itself included. */
	private final List<JCMediaChannelParticipant> mParticipants = new ArrayList<JCMediaChannelParticipant>();

	private JCMediaChannel(JCClient client, JCMediaDevice device, JCMediaChannelCallback callback) {
		mDevice = device;
		mCallback = callback;
		client.mChannels.add(this);
	}

	public static JCMediaChannel create(JCClient client, JCMediaDevice device, JCMediaChannelCallback callback) {
		return new JCMediaChannel(client, device, callback);
	}

	public boolean enableUploadAudioStream(boolean enable) {
		return true;
	}

	public boolean enableUploadVideoStream(boolean enable) {
		return true;
	}

	public boolean enableAudioOutput(boolean enable) {
		return true;
	}

	public boolean join(String channelIdOrUri, JoinParam joinParam) {
		if (mRoom != null || mDevice.mClient.getState() != JCClient.STATE_LOGINED) {
			return false;
		}
		List<JCMediaChannel> members;
		synchronized (sRooms) {
			members = sRooms.get(channelIdOrUri);
			if (members == null) {
				members = new ArrayList<JCMediaChannel>();
				sRooms.put(channelIdOrUri, members);
			}
			mRoom = channelIdOrUri;
			mCallId = String.valueOf(++sCallId);
			mSelf = new JCMediaChannelParticipant(this, userId());
			mParticipants.add(mSelf);
			members = new ArrayList<JCMediaChannel>(members);
			sRooms.get(channelIdOrUri).add(this);
		}
		final String callId = mCallId;
		final List<JCMediaChannel> present = members;
		post(new Runnable() {
			public void run() {
				mCallback.onMediaChannelStateChange(STATE_JOINED, STATE_IDLE);
				mCallback.onJoin(true, 0, callId);
				for (JCMediaChannel other : present) {
					memberJoined(other.userId());
				}
			}
		});
		for (final JCMediaChannel other : members) {
			other.post(new Runnable() {
				public void run() {
					other.memberJoined(userId());
				}
			});
		}
		return true;
	}

	public boolean leave() {
		if (mRoom == null) {
			return false;
		}
		List<JCMediaChannel> members;
		synchronized (sRooms) {
			members = sRooms.get(mRoom);
			members.remove(this);
			if (members.isEmpty()) {
				sRooms.remove(mRoom);
			}
			members = new ArrayList<JCMediaChannel>(members);
			mRoom = null;
			mSelf = null;
			mParticipants.clear();
		}
		final String callId = mCallId;
		post(new Runnable() {
			public void run() {
				mCallback.onMediaChannelStateChange(STATE_IDLE, STATE_JOINED);
				mCallback.onLeave(0, callId);
			}
		});
		final String me = userId();
		for (final JCMediaChannel other : members) {
			other.post(new Runnable() {
				public void run() {
					other.memberLeft(me);
				}
			});
		}
		return true;
	}

	public JCMediaChannelParticipant getSelfParticipant() {
		return mSelf;
	}

	public List<JCMediaChannelParticipant> getParticipants() {
		return new ArrayList<JCMediaChannelParticipant>(mParticipants);
	}

	private String userId() {
		return mDevice.mClient.mUserId;
	}

	private void post(Runnable r) {
		mDevice.mClient.mHandler.post(r);
	}

	private void memberJoined(String userId) {
		if (mRoom == null) {
			return;
		}
		JCMediaChannelParticipant participant = new JCMediaChannelParticipant(this, userId);
		mParticipants.add(participant);
		mCallback.onParticipantJoin(participant);
	}

	private void memberLeft(String userId) {
		for (JCMediaChannelParticipant participant : mParticipants) {
			if (participant != mSelf && participant.mUserId.equals(userId)) {
				mParticipants.remove(participant);
				mCallback.onParticipantLeft(participant);
				return;
			}
		}
	}
}
