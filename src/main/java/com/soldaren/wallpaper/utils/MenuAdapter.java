/*
 * A SimpleAdapter that fills the popup's item layout from the menu maps. It keeps no reference to
 * the popup passed in.
 */
package com.soldaren.wallpaper.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

final class MenuAdapter extends SimpleAdapter {

    public MenuAdapter(MainMenuPopup mainMenuPopup, Context context, List<? extends Map<String, ?>> data,
            int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Defers to SimpleAdapter unchanged, so rows bind exactly as a plain SimpleAdapter would.
        return super.getView(position, convertView, parent);
    }
}
