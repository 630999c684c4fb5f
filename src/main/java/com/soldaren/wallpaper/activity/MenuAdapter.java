/*
 * SimpleAdapter for the share menu that sets each item's menu_item_text TextView to white after
 * the base class binds the row; the popup argument of the constructor is not kept.
 */
package com.soldaren.wallpaper.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.soldaren.wallpaper.utils.AppUtils;

import java.util.List;
import java.util.Map;

final class MenuAdapter extends SimpleAdapter
{
    public MenuAdapter(SharePopupWindow popup,
                       Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
                       int[] to)
    {
        super(context, data, resource, from, to);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        // super binds the mapped data into both new and reused rows, so the color is applied on
        // every call, including for recycled convertView rows.
        View view = super.getView(position, convertView, parent);
        TextView text = (TextView) view
                .findViewById(AppUtils.getResId("R.id.menu_item_text"));
        text.setTextColor(Color.WHITE);
        return view;
    }
}
