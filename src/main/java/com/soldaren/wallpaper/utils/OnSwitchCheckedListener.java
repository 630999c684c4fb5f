package com.soldaren.wallpaper.utils;

/**
 * Listener to the "checked" event. Like {@link android.widget.CompoundButton.OnCheckedChangeListener}.
 */
public interface OnSwitchCheckedListener {

    /**
     * Called when the checked state is changed.
     *
     * @param switchButton The SwitchButton whose state has changed.
     * @param isChecked    The new checked state of switchButton.
     */
    void onCheckedChanged(SwitchButton switchButton, boolean isChecked);
}
