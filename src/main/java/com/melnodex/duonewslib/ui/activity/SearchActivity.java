/*
 * Runs the search screen: a title bar with back, input, clear and search controls sits above one
 * container that holds a hot-word list and a result list, and only one list shows at a time. A
 * search starts from the Enter key, the search button or a hot-word tap. Each of these paths ends
 * in startSearch, which swaps the input for a keyword label, hides the keyboard, hands the keyword
 * to the result fragment and brings that fragment to the front. Back, from the hardware key or the
 * back icon, first returns from results to hot words and closes the screen only when hot words are
 * already showing.
 */
package com.melnodex.duonewslib.ui.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import news.lib.core.LayoutRes;
import news.lib.core.NewsConfig;
import news.lib.core.IdRes;
import news.lib.core.util.DensityUtils;
import app.util.log.Logger;
import com.melnodex.util.StringUtils;

import com.melnodex.duonewslib.ui.fragment.HotWordFragment;
import com.melnodex.duonewslib.ui.fragment.SearchResultFragment;
import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;

public class SearchActivity extends SwipeBackActivity implements View.OnClickListener, HotWordFragment.HotWordListener {

    private ImageView backView;
    private ImageView clearView;
    private TextView searchButton;
    private TextView keywordView;
    private EditText inputView;

    private SearchResultFragment resultFragment;
    private HotWordFragment hotWordFragment;
    /**
     * Holds only text typed into the input; a search started from a hot word passes its title
     * straight to startSearch and leaves this unchanged.
     */
    private String keyword;

    // set once the fragments have been added in initFragments()
    private boolean hotWordAdded = false;
    private boolean resultAdded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_search);
        // Views are looked up first because initListeners dereferences them. The fragments are set
        // up in between, so the show methods and startSearch always have both instances.
        initViews();
        initFragments();
        initListeners();
    }

    private void initFragments() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // After a recreation the FragmentManager has already restored the fragments under these
        // tags, so they are reused and flagged as added; adding fresh ones would stack duplicates
        // in the same container.
        hotWordFragment = (HotWordFragment) supportFragmentManager.findFragmentByTag("search_hot_word");
        resultFragment = (SearchResultFragment) supportFragmentManager.findFragmentByTag("search_result");
        if (hotWordFragment != null && resultFragment != null) {
            hotWordAdded = true;
            resultAdded = true;
            return;
        }
        // This path runs unless both tags were found: two new fragments go into one transaction,
        // with the result list hidden so hot words show first.
        hotWordFragment = new HotWordFragment();
        resultFragment = new SearchResultFragment();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.add(IdRes.search_fragment_container, hotWordFragment, "search_hot_word");
        hotWordAdded = true;
        transaction.add(IdRes.search_fragment_container, resultFragment, "search_result");
        resultAdded = true;
        transaction.hide(resultFragment);
        // The commit goes through even if state has already been saved, but then the change is not
        // kept in that saved state.
        transaction.commitAllowingStateLoss();
    }

    private void initViews() {
        // The status bar and the title bar take the configured theme colour. The status bar colour
        // and the 2dp elevation need API 21 and are skipped below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(NewsConfig.getInstance().getThemeColor()));
        }
        View header = findViewById(IdRes.search_title_bar);
        header.setBackgroundResource(NewsConfig.getInstance().getThemeColor());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            header.setElevation(DensityUtils.dpToPx(this, 2f));
        }

        backView = (ImageView) findViewById(IdRes.search_back);
        clearView = (ImageView) findViewById(IdRes.search_clear);
        searchButton = (TextView) findViewById(IdRes.search_button);
        keywordView = (TextView) findViewById(IdRes.search_keyword);

        inputView = (EditText) findViewById(IdRes.search_input);
        // The screen opens in edit mode: the keyword label is hidden and the input is visible and
        // focused.
        if (keywordView != null)
            keywordView.setVisibility(View.GONE);

        inputView.setVisibility(View.VISIBLE);
        inputView.setFocusableInTouchMode(true);
        inputView.setFocusable(true);
        inputView.requestFocus();
    }

    /**
     * Empty text is ignored, so pressing Enter or search on an empty field does nothing.
     */
    private void searchInput() {
        keyword = inputView.getText().toString();
        if (StringUtils.isEmpty(keyword)) {
            return;
        }
        startSearch(keyword);
    }

    private void initListeners() {
        searchButton.setOnClickListener(this);
        clearView.setOnClickListener(this);
        backView.setOnClickListener(this);
        keywordView.setOnClickListener(this);
        inputView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of Enter triggers a search, so one press runs it once; the
                // key-down is not consumed and other keys pass through.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    searchInput();
                    return true;
                }
                return false;
            }
        });
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon follows whether the input has text, and the visibility checks
                // skip setting a state that is already current. After a search, startSearch forces
                // the icon visible even though the input is then hidden.
                if (StringUtils.isEmpty(s.toString())) {
                    if (clearView.getVisibility() == View.VISIBLE) {
                        clearView.setVisibility(View.GONE);
                    }
                } else {
                    if (clearView.getVisibility() == View.GONE) {
                        clearView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void showEnterAnimation() {
        // Each control animates only while it is still INVISIBLE and is made VISIBLE first, so the
        // slide runs on the first onResume and later resumes leave the views in place. The back
        // icon slides in from 100dp to the left and the search button from 100dp to the right,
        // both over 300 ms and slowing as they arrive.
        if (backView.getVisibility() == View.INVISIBLE) {
            backView.setVisibility(View.VISIBLE);
            Animator leftBottom = ObjectAnimator.ofFloat(backView, "translationX", -DensityUtils.dpToPx(this, 100f), 0f);
            leftBottom.setInterpolator(new DecelerateInterpolator());
            leftBottom.setDuration(300);
            leftBottom.start();
        }
        if (searchButton.getVisibility() == View.INVISIBLE) {
            searchButton.setVisibility(View.VISIBLE);
            Animator rightBottom = ObjectAnimator.ofFloat(searchButton, "translationX", DensityUtils.dpToPx(this, 100f), 0f);
            rightBottom.setInterpolator(new DecelerateInterpolator());
            rightBottom.setDuration(300);
            rightBottom.start();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on the results list returns to hot words and consumes the key; otherwise the
        // default handling runs and finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (backToHotWords())
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean backToHotWords() {
        if (resultFragment.isVisible()) {
            showHotWordList();
            return true;
        } else {
            return false;
        }
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
        }
    }

    public void showHotWordList() {
        Logger.debug("SearchActivity", "showHotwordlist");
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        // The add branch is a fallback: initFragments sets both flags on every path, so in normal
        // use only show and hide are applied.
        if (!hotWordFragment.isAdded() && !hotWordAdded) {
            transaction.add(IdRes.search_fragment_container, hotWordFragment);
        }
        transaction.show(hotWordFragment);
        // Both changes land in one commit, so the two lists swap together.
        if (resultFragment.isAdded() && resultFragment.isVisible())
            transaction.hide(resultFragment);
        transaction.commitAllowingStateLoss();
    }

    public void showSearchResultList() {
        Logger.debug("SearchActivity", "showSearchRingList");
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        if (!resultFragment.isAdded() && !resultAdded) {
            transaction.add(IdRes.search_fragment_container, resultFragment);
        }
        transaction.show(resultFragment);
        if (hotWordFragment.isAdded() && hotWordFragment.isVisible()) {
            transaction.hide(hotWordFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onHotWordSelected(String title) {
        startSearch(title);
    }

    public void onClick(View v) {
        int vId = v.getId();
        // Clearing returns to edit mode: the emptied text makes the watcher hide the clear icon,
        // the label is swapped back for the focused input, and the keyboard is raised.
        if (vId == IdRes.search_clear) {
            inputView.setText("");
            if (keywordView.getVisibility() == View.VISIBLE) {
                keywordView.setVisibility(View.GONE);
            }
            if (inputView.getVisibility() == View.GONE) {
                inputView.setVisibility(View.VISIBLE);
                inputView.requestFocus();
            }
            showSoftInput();
        } else if (vId == IdRes.search_back) {
            // The back icon acts like the hardware back key: results go back to hot words, and hot
            // words close the screen.
            if (!backToHotWords())
                finish();
        } else if (vId == IdRes.search_button) {
            searchInput();
        } else if (vId == IdRes.search_keyword) {
            // Tapping the keyword label reopens the input for editing without clearing its text.
            keywordView.setVisibility(View.GONE);
            inputView.setVisibility(View.VISIBLE);
            inputView.requestFocus();
            showSoftInput();
        }
    }

    /**
     * The result fragment receives the keyword before it is shown, so it appears with the new
     * query; the editable input is replaced by a read-only label showing the keyword.
     */
    private void startSearch(String keyWord) {
        inputView.setVisibility(View.GONE);
        keywordView.setText(keyWord);
        keywordView.setVisibility(View.VISIBLE);
        if (clearView.getVisibility() == View.GONE) {
            clearView.setVisibility(View.VISIBLE);
        }
        hideSoftInput();
        resultFragment.search(keyWord);
        showSearchResultList();
    }

    private void showSoftInput() {
        InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMgr != null)
            inputMgr.showSoftInput(inputView, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showEnterAnimation();
    }

    @Override
    protected void onPause() {
        // Passing 0 and 0 turns off the transition animation when this screen is left, matching
        // the way DuoNewsFragment opens it.
        overridePendingTransition(0, 0);
        super.onPause();
    }
}
