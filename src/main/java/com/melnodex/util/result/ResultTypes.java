/*
 * Plain data holders for request results, all built on BaseResult, whose code and message carry
 * the status, with isSuccess accepting "0000", "000000" or "0". CompositeResult, PairResult and
 * NetworkResult hold other results and expose getters that check for null, success and the
 * expected subtype before reading a field, otherwise returning false or "". NetworkResult combines
 * its network code and province with string values that MobclickAgent.getConfigParams returns for given keys to decide 4G
 * and free-cailing eligibility. Most constructors preset string fields to "" so readers get empty
 * strings rather than null.
 */
package com.melnodex.util.result;

import android.text.TextUtils;

import com.cmsc.cmmusic.common.data.BizInfo;
import com.cmsc.cmmusic.common.data.MusicInfo;
import com.melnodex.base.log.AppLog;
import com.melnodex.cailing.RingDDApp;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ResultTypes {
    /**
     * 普通组合数据
     * */
    public static class CompositeResult extends BaseResult {
        public BaseResult primary;
        public BaseResult secondary;
        public BaseResult tertiary;

        /**
         * True only when primary exists and its code is exactly "0000"; unlike isSuccess, "0" or
         * "000000" give false. getCode() is used directly, so primary needs a non-null code.
         */
        public boolean isSuccess2() {
            return primary != null ? primary.getCode().equals("0000") : false;
        }

        /**
         * instanceof is false for null, so a missing secondary or one of another result type both
         * give false.
         */
        public boolean isSecondaryOn() {
            return secondary instanceof FlagResult ? ((FlagResult)secondary).enabled : false;
        }

        public boolean isTertiaryOn() {
            return tertiary instanceof FlagResult ? ((FlagResult)tertiary).enabled : false;
        }
    }

    public static class TextResult extends BaseResult {
        public String text;
        public String getText() {
            return this.text;
        }
    }

    public static class ValueResult extends BaseResult {
        public String value;
        public String getValue() {
            return this.value;
        }
    }

    public static class FlagResult extends BaseResult {
        public boolean enabled;
        public String text;
    }

    public static class ProvinceResult extends BaseResult {
        public String provinceName;
        public String provinceId;
    }

    public static class SwitchResult extends BaseResult {
        public boolean enabled;
    }

    public static class PairResult extends BaseResult {
        public BaseResult first;
        public BaseResult second;

        /**
         * A missing first yields false instead of throwing; the same holds for second below.
         */
        public boolean isFirstSuccess() {
            return this.first != null ? this.first.isSuccess() : false;
        }

        public boolean isSecondSuccess() {
            return this.second != null ? this.second.isSuccess() : false;
        }
    }


    public static class MessageResult extends BaseResult{
        public String message2;
    }

    /**
     * Each slot holds a separate lookup; a getter uses a slot only if it is non-null, succeeded
     * and has the subtype that getter expects.
     */
    public static class NetworkResult extends BaseResult {
        public BaseResult cardResult;
        public BaseResult networkResult;
        public BaseResult switchResult;
        public BaseResult provinceResult;

        public boolean isAvailable() {
            // With cardResult successful and a StatusResult, status "2" gives true and the default
            // "-1" gives false.
            return (cardResult != null && cardResult.isSuccess() && cardResult instanceof StatusResult) ?
                    ((StatusResult)cardResult).isActive() : false;
        }

        public boolean isSwitchOn() {
            return (switchResult != null && switchResult.isSuccess() && switchResult instanceof SwitchResult) ?
                    ((SwitchResult)switchResult).enabled : false;
        }

        public String getProvinceId() {
            // Returns "" rather than null when the province slot is absent, failed or of another
            // type.
            return (provinceResult != null && provinceResult.isSuccess() && provinceResult instanceof ProvinceResult) ?
                    ((ProvinceResult)provinceResult).provinceId : "";
        }

        public String getNetworkCode() {
            return (networkResult != null && networkResult.isSuccess() && networkResult instanceof NetworkCodeResult) ?
                    ((NetworkCodeResult)networkResult).networkCode : "";
        }

        public boolean is4G() {
            boolean is4G = false;
            // Only a successful NetworkCodeResult with networkCode "4" gives true; its networkCode
            // must be non-null since equals is called on it. Both branches log the outcome.
            if (networkResult != null && networkResult.isSuccess() && networkResult instanceof NetworkCodeResult) {
                NetworkCodeResult nc = (NetworkCodeResult)networkResult;
                is4G = nc.networkCode.equals("4");
                AppLog.debug("RequestResult", "is4G, return:" + is4G);
            } else {
                AppLog.debug("RequestResult", "is4G, return:" + is4G);
            }
            return is4G;
        }

        /*
         *联通4G网络，且在线参数 cucc_all_4g_open 未关闭
         */
        public boolean isCucc4gOpen() {
            // Any value other than exactly "false" leaves this open, so is4G() decides unless the
            // key returns "false"; the value must be non-null since equals is called on it.
            final String cucc4gSwitch = MobclickAgent.getConfigParams(RingDDApp.getContext(), "cucc_all_4g_open");
            return is4G() && ! cucc4gSwitch.equals("false");
        }

        /*
         *联通4G网络且开关未关闭，或省份在在线参数 cu_3g_cailing_free 中
         */
        public boolean isFreeCailingQualified() {
            // First route: 4G network and this key's value is not "false".
            final String cucc4gSwitch = MobclickAgent.getConfigParams(RingDDApp.getContext(), "cu_4g_cailing_free_switch");
            if (is4G() && ! cucc4gSwitch.equals("false")) {
                AppLog.debug("RequestResult", "isFreeCailingQualified, return true");
                return true;
            }
            // Second route: ids is split at any separator, such as ',' or '/', and each entry is
            // matched whole, so ids "11/31" accepts provinceId "31" but not "1".
            if (provinceResult != null && provinceResult.isSuccess() && provinceResult instanceof ProvinceResult) {
                ProvinceResult nc = (ProvinceResult)provinceResult;
                String ids = MobclickAgent.getConfigParams(RingDDApp.getContext(), "cu_3g_cailing_free");
                if (!TextUtils.isEmpty(ids) && listContains(ids, nc.provinceId)) {
                    AppLog.debug("RequestResult", "isFreeCailingQualified, return true 2, provinceId:" + nc.provinceId + ", ids:" + ids);
                    return true;
                }
                AppLog.debug("RequestResult", "isFreeCailingQualified, return false");
                // A usable province that is not listed gives false.
                return false;
            }
            AppLog.debug("RequestResult", "isFreeCailingQualified, return false 2");
            // Reached when not qualified by 4G and no successful ProvinceResult is present.
            return false;
        }
    }

    private static boolean listContains(String ids, String id) {
        for (String entry : ids.split("[^0-9A-Za-z]+")) {
            if (entry.length() > 0 && entry.equals(id)) {
                return true;
            }
        }
        return false;
    }

    public static class NetworkCodeResult extends BaseResult {
        public String networkCode;
    }

    public static class StatusResult extends BaseResult {
        public String status;

        public StatusResult() {
            // Starts at "-1" so isActive stays false until a status is filled in.
            status = "-1";
        }

        public boolean isActive() {
            // Active statuses are "0", "2" and "4"; e.g. "2" gives true, "1" gives false. status
            // must be non-null.
            return status.equals("0") || status.equals("2") || status.equals("4");
        }
    }

    public static class OrderInfoResult extends BaseResult {
        public String orderId;
        public String orderName;
        public String orderNote;
    }

    public static class ContentResult extends BaseResult {
        public String contentId;
        public String contentName;
    }

    public static class ChannelResult extends BaseResult {
        public ChannelType channel;
        public String channelCode;

        public enum ChannelType {
            none,
            wap,
            sms_code,
            all
        }
    }

    /**
     * 单一结果
     * */
    public static class StringResult extends BaseResult {
        public String text;

        public StringResult() {
            // Preset to "" so readers get an empty string rather than null.
            this.text = "";
        }
    }

    public static class SimpleTextResult extends BaseResult {
        public String text;

    }

    public static class DataResult extends BaseResult {
        public String data;
    }

    public static class CountResult extends BaseResult {
        /**
         * count starts at 0, while text and hint are preset to "" by the constructor.
         */
        public int count;
        public String text;
        public String hint;

        public CountResult() {
            this.text ="";
            this.hint = "";
        }
    }

    public static class MessageTextResult extends BaseResult {
        public String text;

        public MessageTextResult() {
            this.text ="";
        }
    }


    public static class UserInfo {
        public String userId;
        public String userName;
    }

    public static class UserResult extends BaseResult {
        public UserInfo user;
    }

    public static class ProductResult extends BaseResult {
        public String productId;
        public String productName;
        public String productDesc;
        public String productPrice;
    }

    public static class ReasonResult  extends BaseResult {
        /**
         * Initialized inline, so the reason is "" until set.
         */
        public String reason = "";
    }

    public static class ItemData {
        public String id;
        public String type;
        public String kind;
        public String title;
        public String subtitle;
        public String url;
        public String image;
        public String extra;
        public String note;
        public String tag;

        /**
         * Every field starts as "", so the getters below return "" for unset values.
         */
        public ItemData () {
            this.id="";
            this.type="";
            this.kind="";
            this.title="";
            this.subtitle="";
            this.url="";
            this.image="";
            this.extra="";
            this.note="";
            this.tag="";
        }
        public String getUrl() { return this.url; }
        public String getId(){ return this.id; }
        public String getType(){ return this.type; }
        public String getTitle() { return this.title; }
        public String getImage(){ return this.image; }
    }


    public static class ItemsResult  extends BaseResult {
        /**
         * Not initialized, so items is null until filled.
         */
        public List<ItemData> items;

        public List<ItemData> getItems() {
            return this.items;
        }
    }

    public static class ExtraResult extends BaseResult {
        public String extra;
        public ItemData item;

        /**
         * extra starts as "", while item stays null until set.
         */
        public ExtraResult() { this.extra =""; }
    }

    public static class AddressInfo {
        public String province;
        public String city;
        public String district;
        public String street;
        public String postcode;
    }

    public static class DetailInfo {
        public String name;
        public String phone;
        public String email;
        public String country;
        public String city;
        public String zip;
        public String address;
        public String remark;
    }

    public static class ItemInfo {
        public String code;
        public String name;
        public String icon;
        public String url;
        public String desc;

        public ItemInfo() {
            this.code ="";
            this.name ="";
            this.icon ="";
            this.url = "";
            this.desc = "";
        }
    }

    public static class ItemListResult extends BaseResult {
        /**
         * count is stored independently of the array, and items is null until filled.
         */
        public int count;
        public ItemInfo[] items;
    }

    public static class ItemDetail {
        public String code;
        public String name;
        public String icon;
        public String url;
        public String desc;
        public String price;
        public String unit;
        public String remark;

        public ItemDetail() {
            this.code ="";
            this.name ="";
            this.icon ="";
            this.url = "";
            this.desc = "";
            this.price = "";
            this.unit = "";
            this.remark = "";
        }
    }

    public static class MusicResult extends BaseResult {
        public String title;
        public String artist;
        public MusicInfo music;
        public BizInfo bizInfo;
        public BizInfo orderBizInfo;
    }
    public static class DetailResult extends BaseResult {
        public DetailInfo detail;
    }

    public static class DetailListResult extends BaseResult {
        public int count;
        /**
         * count is set separately from details, which is null until filled.
         */
        public ItemDetail[] details;
    }

    public static class DetailWrapperResult extends BaseResult {
        public String title;
        public BizDetail detail;
    }

    public static class BizDetail {
        public String id;
        public String name;
        public String artist;
        public String album;
        public String url;
        public String duration;
    }

    /**
     * Base of every result type; the default constructor sets code to "", which isSuccess treats
     * as failure.
     */
    public static class BaseResult {
        public String code;
        public String message;

        public BaseResult() {
            this.code="";
            this.message="";
        }
        /**
         * Takes the values as given, so a null code is possible here; isSuccess would then throw,
         * while dispatchResult checks for null.
         */
        public BaseResult(String code, String message) {
            this.code = code;
            this.message = message;
        }
        public String getCode() { return code; }
        public String getMessage() { return message; }
        @Override
        public String toString() {
            // For example, code "0000" and message "ok" give "code:0000, msg:ok".
            return "code:"+code+", msg:"+message;
        }
        public boolean isSuccess() {
            // Exact string matches only: "0", "0000" and "000000" succeed, while "00" or "1" fail.
            return this.code.equals("0000") || this.code.equals("000000") || this.code.equals("0");
        }
    }
}
