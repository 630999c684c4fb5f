/*
 * Turns a tap on a hot keyword row into a search. The keyword is copied into the activity's search
 * input, hintShown is set, and the fragment's search button is clicked in code;
 * SearchClickListener reads and then clears that flag.
 */
package com.soldaren.wallpaper.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.soldaren.wallpaper.utils.AppUtils;

final class HotKeywordItemClickListener implements AdapterView.OnItemClickListener {

    private SearchFragment fragment;

    HotKeywordItemClickListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String keyword = fragment.keywordManager.getKeyword(position);
        // If the keyword, the input field or the button is missing, the remaining steps are
        // skipped and the tap does nothing.
        if (keyword != null) {
            EditText et = (EditText) fragment.getActivity().findViewById(AppUtils.getResId("R.id.search_input"));
            if (et != null) {
                et.setText(keyword);
                if (fragment.searchButton != null) {
                    // mark the search as coming from a hot keyword
                    fragment.hintShown = true;
                    fragment.searchButton.performClick();
                }
            }
        }
    }
}
