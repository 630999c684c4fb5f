/*
 * Three states of a load: in progress, failed, or finished.
 */
package com.soldaren.wallpaper.kernel;

public enum LoadState {
    LOADING,
    LOAD_FAILED,
    LOAD_FINISHED,
}
