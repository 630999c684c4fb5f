/*
 * Handles the two callbacks this receiver overrides from PushMessageReceiver and keeps what they
 * report in instance fields. The pass-through message hook logs the message, records a topic or
 * alias from it, and passes the non-empty string from message.getContent() to a new
 * PushConfigParser. The command result hook matches the command name against fixed strings and
 * stores its first one or two arguments in regId, alias, topic or acceptStart and acceptEnd.
 */
package com.melnodex.service;

import android.content.Context;
import android.text.TextUtils;

import com.melnodex.base.log.AppLog;
import com.melnodex.util.PushConfigParser;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MiPushReceiver extends PushMessageReceiver {

	private String content;

	private String topic;

	private String alias;

	private String acceptStart;

	private String acceptEnd;

	private String regId;
	
	private long lastTimestamp = -1;

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		content = message.getContent();
		AppLog.debug("MiPushReceiver", "content:" + content);
		AppLog.debug("MiPushReceiver", "title:" + message.getTitle());
		// Topic wins over alias: alias is only taken when message.getTopic() is empty, and neither field
		// is cleared when both are empty.
		if (!TextUtils.isEmpty(message.getTopic())) {
			topic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			alias = message.getAlias();
		}
		
		if (!TextUtils.isEmpty(content)) {
			// Any parser failure is caught and printed, so a bad string never propagates out of
			// this callback.
			try {
				PushConfigParser configParser = new PushConfigParser(context);
				configParser.handleMessage(content);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		super.onNotificationMessageClicked(context, message);
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage cmdMessage) {
		String command = cmdMessage.getCommand();
		List<String> arguments = cmdMessage.getCommandArguments();
		// Arguments may be null or short; for a one-element list cmdArg1 is its element and
		// cmdArg2 is null.
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments
				.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments
				.get(1) : null);
		if ("register".equals(command)) {
			// Each branch acts only when getResultCode() returns 0; any other value leaves every field as it
			// was, and unmatched command names are ignored.
			if (cmdMessage.getResultCode() == 0L) {
				AppLog.debug("MiPushReceiver", "onCommandResult:register, success, regid:" + cmdArg1);
				MiPushClient.subscribe(context, "music_album_new", null);
				regId = cmdArg1;
			}
		} else if ("set-alias".equals(command)) {
			if (cmdMessage.getResultCode() == 0L) {
				alias = cmdArg1;
			}
		} else if ("unset-alias".equals(command)) {
			if (cmdMessage.getResultCode() == 0L) {
				alias = cmdArg1;
			}
		} else if ("subscribe-topic".equals(command)) {
			if (cmdMessage.getResultCode() == 0L) {
				AppLog.debug("MiPushReceiver", "onCommandResult:subscribe topic, success, topic:" + cmdArg1);
				topic = cmdArg1;
			}
		} else if ("unsubscibe-topic".equals(command)) {
			if (cmdMessage.getResultCode() == 0L) {
				topic = cmdArg1;
			}
		} else if ("accept-time".equals(command)) {
			if (cmdMessage.getResultCode() == 0L) {
				acceptStart = cmdArg1;
				acceptEnd = cmdArg2;
			}
		}
	}
}
