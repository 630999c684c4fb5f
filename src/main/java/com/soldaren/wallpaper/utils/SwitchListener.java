package com.soldaren.wallpaper.utils;

public interface SwitchListener{

    /**
     * Called when the state of the switch is changed
     */
    void onSwitchChanged(SwitchButton view, boolean isChecked);
    
}
