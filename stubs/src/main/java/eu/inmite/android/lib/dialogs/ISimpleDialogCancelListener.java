/*
 * android-styled-dialogs stand-in (eu.inmite.android.lib.dialogs; the library is not served by any registry): a small
 * working replacement with the members the app calls.
 * Told that a dialog was cancelled (back key or a touch outside a cancelable dialog).
 */
package eu.inmite.android.lib.dialogs;

public interface ISimpleDialogCancelListener {

    void onCancelled(int requestCode);
}
