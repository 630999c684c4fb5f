package com.melnodex.mobads.baidu;

/**
 * 百度广告SDK权限设置的开放API接口 <br>
 * 由插件中的 MobadsPermissionSettingsWrapper 实现，通过 DBaiduUtils.getSettingIns() 取得。
 * 应用中没有调用它的方法，这里只作类型使用。
 */
public interface IMobadsPermissionSettings {
}
