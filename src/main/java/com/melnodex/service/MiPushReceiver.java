/*
 * Handles the two callbacks this receiver overrides from PushMessageReceiver and keeps what they
 * report in instance fields. The MiPushMessage overload of a logs the message, records a topic or
 * alias from it, and passes the non-empty string from message.c() to a new PushConfigParser. The
 * MiPushCommandMessage overload of a matches the command name against fixed strings and stores its
 * first one or two arguments in regId, alias, topic or acceptStart and acceptEnd.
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
	public void a(Context context, MiPushMessage message) {
		content = message.c();
		AppLog.debug("MiPushReceiver", "content:" + content);
		AppLog.debug("MiPushReceiver", "title:" + message.g());
		// Topic wins over alias: alias is only taken when message.e() is empty, and neither field
		// is cleared when both are empty.
		if (!TextUtils.isEmpty(message.e())) {
			topic = message.e();
		} else if (!TextUtils.isEmpty(message.d())) {
			alias = message.d();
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
	public void b(Context context, MiPushMessage message) {
		super.b(context, message);
	}

	@Override
	public void a(Context context, MiPushCommandMessage cmdMessage) {
		String command = cmdMessage.a();
		List<String> arguments = cmdMessage.b();
		// Arguments may be null or short; for a one-element list cmdArg1 is its element and
		// cmdArg2 is null.
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments
				.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments
				.get(1) : null);
		if ("register".equals(command)) {
			// Each branch acts only when c() returns 0; any other value leaves every field as it
			// was, and unmatched command names are ignored.
			if (cmdMessage.c() == 0L) {
				AppLog.debug("MiPushReceiver", "onCommandResult:register, success, regid:" + cmdArg1);
				MiPushClient.b(context, "music_album_new", null);
				regId = cmdArg1;
			}
		} else if ("set-alias".equals(command)) {
			if (cmdMessage.c() == 0L) {
				alias = cmdArg1;
			}
		} else if ("unset-alias".equals(command)) {
			if (cmdMessage.c() == 0L) {
				alias = cmdArg1;
			}
		} else if ("subscribe-topic".equals(command)) {
			if (cmdMessage.c() == 0L) {
				AppLog.debug("MiPushReceiver", "onCommandResult:subscribe topic, success, topic:" + cmdArg1);
				topic = cmdArg1;
			}
		} else if ("unsubscibe-topic".equals(command)) {
			if (cmdMessage.c() == 0L) {
				topic = cmdArg1;
			}
		} else if ("accept-time".equals(command)) {
			if (cmdMessage.c() == 0L) {
				acceptStart = cmdArg1;
				acceptEnd = cmdArg2;
			}
		}
	}
}
