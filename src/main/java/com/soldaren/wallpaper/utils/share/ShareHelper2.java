/*
 * Package-private helper whose constructor receives a ShareHelper but keeps nothing from it.
 */
package com.soldaren.wallpaper.utils.share;

final class ShareHelper2 {
    ShareHelper2(ShareHelper owner) {
    }
}
