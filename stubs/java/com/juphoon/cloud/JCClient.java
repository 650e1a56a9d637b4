// Stand-in for the Juphoon cloud SDK's JCClient (the real SDK cannot be had here): a client of a
// video cloud that lives inside this process. create and login always succeed and call back on the
// main thread; logout leaves this client's channels. Only the members ActivityPatient calls.
package com.juphoon.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class JCClient {
	/** 未登录 */
	public static final int STATE_IDLE = 1;
	/** 正在登录 */
	public static final int STATE_LOGINING = 2;
	/** 登录成功 */
	public static final int STATE_LOGINED = 3;
	/** 登出中 */
	public static final int STATE_LOGOUTING = 4;

	public static class LoginParam {
	}

	final Context mContext;
	final JCClientCallback mCallback;
	final Handler mHandler = new Handler(Looper.getMainLooper());
	final List<JCMediaChannel> mChannels = new ArrayList<JCMediaChannel>();
	String mUserId;
	private int mState = STATE_IDLE;

	private JCClient(Context context, JCClientCallback callback) {
		mContext = context;
		mCallback = callback;
	}

	public static JCClient create(Context context, String appKey, JCClientCallback callback, Object createParam) {
		return new JCClient(context, callback);
	}

	public int getState() {
		return mState;
	}

	public boolean login(String userId, String password, LoginParam loginParam) {
		if (mState != STATE_IDLE) {
			return false;
		}
		mUserId = userId;
		setState(STATE_LOGINING);
		setState(STATE_LOGINED);
		mHandler.post(new Runnable() {
			public void run() {
				mCallback.onLogin(true, 0);
			}
		});
		return true;
	}

	public boolean logout() {
		if (mState != STATE_LOGINED) {
			return false;
		}
		setState(STATE_LOGOUTING);
		for (JCMediaChannel channel : new ArrayList<JCMediaChannel>(mChannels)) {
			channel.leave();
		}
		setState(STATE_IDLE);
		mHandler.post(new Runnable() {
			public void run() {
				mCallback.onLogout(0);
			}
		});
		return true;
	}

	private void setState(final int state) {
		mState = state;
		mHandler.post(new Runnable() {
			public void run() {
				mCallback.onClientStateChange(state, 0);
			}
		});
	}
}
