/*
 * Wakes a process by sending an explicit broadcast to this receiver, whose onReceive only logs
 * that it ran. awakeUiByBroadcast is the entry point and needs a non-null context.
 */
package com.netease.nimlib.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.nimlib.log.NimLog;

/**
 * 通过广播唤醒UI进程。
 */
public class ResponseReceiver extends BroadcastReceiver
{
	public static void awakeUiByBroadcast(final Context context)
	{
		if (context == null)
		{
			NimLog.error("Push awake UI by Broadcast failed, as context is null");
			return;
		}

		// Naming this class as the component makes the broadcast explicit, so it is delivered only
		// to this receiver.
		Intent receiverIntent = new Intent(context,
				com.netease.nimlib.service.ResponseReceiver.class);
		receiverIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.sendBroadcast(receiverIntent);
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		NimLog.info("Push awake UI by Broadcast success, UI process run!");
	}
}
