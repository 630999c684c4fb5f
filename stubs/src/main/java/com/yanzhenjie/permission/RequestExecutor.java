/*
 * AndPermission 2.x stand-in (com.yanzhenjie.permission; the library is not served by any registry): a small working replacement with the members the app calls.
 * Handed to a Rationale: execute() asks the user, cancel() gives up, and either way the request
 * answers granted or denied from what the phone then holds.
 */
package com.yanzhenjie.permission;

public interface RequestExecutor {

    void execute();

    void cancel();
}
