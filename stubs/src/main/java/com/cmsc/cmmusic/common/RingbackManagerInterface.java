/*
 * Stand-in for the China Mobile CMMusic SDK (com.cmsc.cmmusic.common.RingbackManagerInterface),
 * the ring-back tone (cailing) billing service of China Mobile. That service is not here, and
 * nothing is ever charged: the SDK knows its user by the number the network gives the phone's SIM
 * (its line number), whose record the carriers' stand-in keeps (standin.CarrierServer). A number
 * is not open unless a test made it so: then its box and its default tone are listed, its default
 * set and its tones deleted there, and its monthly membership is open when a test made it VIP;
 * otherwise every query answers "not open" (code 301001, the SDK's "this user has no ring-back
 * service") with no tones.
 * Every order answers unpaid (code 999999), through the callback on the main thread as the SDK's
 * order screens do.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.os.Handler;
import android.os.Looper;

import com.cmsc.cmmusic.common.data.CrbtListRsp;
import com.cmsc.cmmusic.common.data.CrbtOpenCheckRsp;
import com.cmsc.cmmusic.common.data.OrderResult;
import com.cmsc.cmmusic.common.data.Result;
import com.cmsc.cmmusic.common.data.ToneInfo;

import java.util.ArrayList;
import java.util.List;

import standin.CarrierServer;

public class RingbackManagerInterface {

    private static final String NOT_OPEN = "301001";
    private static final String NOT_OPEN_MESSAGE = "用户未开通彩铃功能";

    private static final String OK = "000000";

    private static final String UNPAID = "999999";
    private static final String UNPAID_MESSAGE = "订购未成功：未付费";

    public static CrbtOpenCheckRsp crbtOpenCheck(Context context, String phone) {
        return open(context) != null ? new CrbtOpenCheckRsp(OK, "已开通彩铃") : new CrbtOpenCheckRsp(NOT_OPEN, NOT_OPEN_MESSAGE);
    }

    public static Result queryCrbtMonth(Context context, String serviceId) {
        CarrierServer.Member member = line(context);
        return member != null && member.vip ? new Result(OK, "已开通包月") : notOpen();
    }

    public static String queryCrbtMonthPolicy(Context context, String serviceId) {
        return notOpenXml();
    }

    public static String getRingbackPolicy(Context context, String musicId) {
        return notOpenXml();
    }

    public static CrbtListRsp getCrbtBox(Context context) {
        return box(context, false);
    }

    public static CrbtListRsp getDefaultCrbt(Context context, String phone) {
        return box(context, true);
    }

    public static Result setDefaultCrbt(Context context, String crbtId, String type) {
        CarrierServer.Member member = open(context);
        return member != null && CarrierServer.setDefault(member, crbtId) ? new Result(OK, "成功") : notOpen();
    }

    public static Result deletePersonRing(Context context, String crbtId) {
        CarrierServer.Member member = open(context);
        return member != null && CarrierServer.delete(member, crbtId) ? new Result(OK, "成功") : notOpen();
    }

    public static Result cancelRingbackMonth(Context context, String serviceId) {
        return notOpen();
    }

    public static void openRingback(Context context, CMMusicCallback<OrderResult> callback) {
        answerUnpaid(callback);
    }

    public static void buyRingback(Context context, String musicId, String bizCode, String bizType,
                                   String salePrice, String monLevel, String hold2,
                                   CMMusicCallback<OrderResult> callback) {
        answerUnpaid(callback);
    }

    /** The tones of the SIM's number's box, or its default tone alone; "not open" when it has no service. */
    private static CrbtListRsp box(Context context, boolean defaultOnly) {
        CarrierServer.Member member = open(context);
        if (member == null) {
            return new CrbtListRsp(NOT_OPEN, NOT_OPEN_MESSAGE, null);
        }
        List<ToneInfo> tones = new ArrayList<ToneInfo>();
        for (String[] tone : member.tones) {
            if (!defaultOnly || tone[0].equals(member.defaultTone)) {
                tones.add(new ToneInfo(tone[0], tone[1], tone[2], tone[3]));
            }
        }
        return new CrbtListRsp(OK, "成功", tones);
    }

    /** The record of the SIM's number when it has the ring-back service, else null. */
    private static CarrierServer.Member open(Context context) {
        CarrierServer.Member member = line(context);
        return member != null && member.cailingOpen ? member : null;
    }

    /** The record of the SIM's number, or null when the service does not know it. */
    private static CarrierServer.Member line(Context context) {
        TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String number = null;
        try {
            number = phone == null ? null : phone.getLine1Number();
        } catch (SecurityException e) { // the app may not read it: the service does not know the user
        }
        if (number == null || number.isEmpty()) {
            return null;
        }
        return CarrierServer.member(number.replace("+86", ""));
    }

    private static Result notOpen() {
        return new Result(NOT_OPEN, NOT_OPEN_MESSAGE);
    }

    /** A policy answer is the service's XML reply. */
    private static String notOpenXml() {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><resCode>" + NOT_OPEN + "</resCode><resMsg>"
                + NOT_OPEN_MESSAGE + "</resMsg></response>";
    }

    private static void answerUnpaid(final CMMusicCallback<OrderResult> callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.operationResult(new OrderResult(UNPAID, UNPAID_MESSAGE));
            }
        });
    }
}
