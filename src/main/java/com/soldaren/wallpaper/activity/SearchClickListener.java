/*
 * Runs a search from the SearchFragment's input field. Empty input is ignored. Two fixed codes,
 * matched without regard to case, show the install source in a toast or dump logcat to a file. Any
 * other text is trimmed and, if anything is left, opens CategoryListActivity on the search result
 * list with the keyword as list name and a search_type extra taken from the fragment's hintShown
 * flag.
 */
package com.soldaren.wallpaper.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.soldaren.wallpaper.kernel.DDLog;
import com.soldaren.wallpaper.utils.AppUtils;

import java.io.IOException;

final class SearchClickListener implements View.OnClickListener {
    private SearchFragment fragment;

    SearchClickListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View v) {
        DDLog.info(SearchFragment.TAG, "Search Button Clicked!");
        EditText et = (EditText) fragment.rootView.findViewById(AppUtils.getResId("R.id.search_input"));
        String keyWord = et.getText().toString();
        // The length check runs before trimming, so input of spaces alone gets past it and is
        // stopped by the trimmed-length check below.
        if (keyWord.length() == 0) {
            DDLog.info(SearchFragment.TAG, "the keyword is empty! Search Returns Immediately!");
        } else if (keyWord.equalsIgnoreCase("*#06#getinstallsrc")) {
            Toast.makeText(fragment.getActivity(), AppUtils.getInstallSource(), Toast.LENGTH_LONG).show();
        } else if (keyWord.equalsIgnoreCase("*#06#logcat")) {
            String[] cmds = {"logcat", "-v", "time", "-d", "-f", "/sdcard/logcat.log"};
            Runtime rt = Runtime.getRuntime();
            try {
                Process process = rt.exec(cmds);
                // waitFor holds this click handler until logcat exits, so the toast appears only
                // after the dump ends; a failed start or an interruption is only printed, with no
                // toast.
                process.waitFor();
                Log.d("test", "exitcode = " + process.exitValue());
                Toast.makeText(fragment.getActivity(), "\u65e5\u5fd7\u5df2\u53d6\u51fa\uff0c\u8bf7\u62f7\u8d1d/sdcard/logcat.log", Toast.LENGTH_LONG).show();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            keyWord = keyWord.trim();
            if (keyWord.length() > 0) {
                Intent intent = new Intent(fragment.getActivity(), CategoryListActivity.class);
                // 999999998 is the search result list
                intent.putExtra("listid", 999999998);
                intent.putExtra("listname", keyWord);
                // hintShown is cleared after one use, so the next typed search is tagged
                // user_input.
                if (fragment.hintShown) {
                    intent.putExtra("search_type", "hot_keyword");
                    fragment.hintShown = false;
                } else {
                    intent.putExtra("search_type", "user_input");
                }
                fragment.startActivity(intent);
            }
        }
    }
}
