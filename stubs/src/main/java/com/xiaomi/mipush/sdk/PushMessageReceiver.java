/*
 * Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk.PushMessageReceiver), the base of the
 * app's push receiver. The SDK's own service calls these hooks when the push server sends
 * something; no push server is here, so they are called only by whoever hands the receiver a
 * message (a test). A broadcast that carries a message or command result under the extras
 * "key_message" / "key_command" is handed to the hooks the same way.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        Serializable message = intent.getSerializableExtra("key_message");
        if (message instanceof MiPushMessage) {
            onReceivePassThroughMessage(context, (MiPushMessage) message);
        }
        Serializable command = intent.getSerializableExtra("key_command");
        if (command instanceof MiPushCommandMessage) {
            onCommandResult(context, (MiPushCommandMessage) command);
        }
    }

    /** A message the server passes through to the app without showing a notification. */
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    /** The user tapped the notification of a message. */
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    /** The result of a command the app sent (register, set-alias, subscribe-topic...). */
    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }
}
