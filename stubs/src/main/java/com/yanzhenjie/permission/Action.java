/*
 * AndPermission 2.x stand-in (com.yanzhenjie.permission; the library is not served by any registry): a small working replacement with the members the app calls.
 * The callback of a request: granted or denied, with the permissions concerned (or nothing, for
 * the notification and write-settings requests).
 */
package com.yanzhenjie.permission;

public interface Action<T> {

    void onAction(T data);
}
