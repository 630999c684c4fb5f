/*
 * android-styled-dialogs stand-in (eu.inmite.android.lib.dialogs; the library is not served by any registry): a small
 * working replacement with the members the app calls.
 * Told which button of a dialog was pressed; requestCode tells the dialogs apart.
 */
package eu.inmite.android.lib.dialogs;

public interface ISimpleDialogListener {

    void onPositiveButtonClicked(int requestCode);

    void onNegativeButtonClicked(int requestCode);
}
