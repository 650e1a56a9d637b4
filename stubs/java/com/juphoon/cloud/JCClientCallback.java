// Stand-in for the Juphoon cloud SDK's JCClientCallback (the real SDK cannot be had here): the
// client events ActivityPatient listens to. Only the members ActivityPatient implements.
package com.juphoon.cloud;

public interface JCClientCallback {
	void onLogin(boolean success, int errorCode);
	void onLogout(int errorCode);
	void onClientStateChange(int state, int error);
	void onOnlineMessageReceive(String from, String content);
	void onOnlineMessageSendResult(int transactionId, boolean success);
}
