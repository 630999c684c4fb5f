/*
 * Stand-in for the China Mobile CMMusic SDK (com.cmsc.cmmusic.common.data): the music a policy
 * answer is about. The app only makes an empty one to hold in its result.
 */
package com.cmsc.cmmusic.common.data;

public class MusicInfo {
}
