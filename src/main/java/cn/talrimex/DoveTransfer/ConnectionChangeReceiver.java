/*
 * Forwards every broadcast it receives to the NetChangeReceiver given at construction by calling
 * its onChange. The action and extras of the intent are ignored.
 */
package cn.talrimex.DoveTransfer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands each connectivity broadcast on to its NetChangeReceiver.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

	private final NetChangeReceiver receiver;

	public ConnectionChangeReceiver(NetChangeReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		receiver.onChange();
	}
}
