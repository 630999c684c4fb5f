/*
 * Stand-in for the Umeng social SDK's older version (com.umeng.socialize.controller): the listener
 * of a post to a platform. No caller is told of a post, so it has no members.
 */
package com.umeng.socialize.controller.listener;

public class SocializeListeners {

    public interface SnsPostListener {
    }
}
