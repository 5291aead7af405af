/*
 * Wires an ImeBackEditText to a delegate and to a keyword history kept in
 * KeywordHistoryPreferences. The history list loaded at construction is the same list the popup's
 * adapter shows, so search edits it in place, saves it and calls notifyDataSetChanged. Text
 * changes and focus changes both go through updateHistoryPopup, which decides whether the popup
 * shows. setDelegate must be called before the user can search or clear, because both call the
 * delegate without a null check.
 */
package com.lge.lgsmartshare.view.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.preferences.KeywordHistoryPreferences;
import com.lge.lgsmartshare.utils.InputMethodUtils;
import com.lge.lgsmartshare.view.widget.ImeBackEditText;

import java.util.ArrayList;

/**
 * Keyword field with clear and search buttons. The keyboard's search key and the search button
 * hand the keyword to the delegate; a keyword it accepts goes to the front of the saved history,
 * which drops down under the empty field while it has focus.
 */
public class SearchView extends FrameLayout {
    public interface SearchViewDelegate {
        /**
         * Returns false when the keyword is not searched (for example an empty one).
         */
        boolean onSearch(String keyword);

        void onClear();
    }

    /**
     * Cap on saved keywords. search trims the list back to this size after each insert.
     */
    private static final int MAX_KEYWORD_HISTORY = 10;

    private SearchViewDelegate mDelegate;

    private ImeBackEditText mKeywordEditText;
    private ImageButton mClearButton;
    private ListPopupWindow mHistoryPopup;
    /**
     * Shared with mHistoryAdapter, so it must be changed in place and not replaced.
     */
    private ArrayList<String> mKeywordHistory;
    private ArrayAdapter<String> mHistoryAdapter;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.view_search, this);

        mKeywordEditText = (ImeBackEditText) findViewById(R.id.view_search_ImeBackEditText_keyword);
        mClearButton = (ImageButton) findViewById(R.id.view_search_ImageButton_clear);
        findViewById(R.id.view_search_ImageButton_search).setOnClickListener(mClickListener);
        mClearButton.setOnClickListener(mClickListener);

        mKeywordHistory = KeywordHistoryPreferences.getInstance().getKeywordHistory(context);
        // A missing saved history reads as null, which becomes an empty list.
        if (mKeywordHistory == null) {
            mKeywordHistory = new ArrayList<String>();
        }
        mHistoryPopup = new ListPopupWindow(context);
        mHistoryPopup.setAnchorView(mKeywordEditText);
        mHistoryAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
                mKeywordHistory);
        mHistoryPopup.setAdapter(mHistoryAdapter);
        // INPUT_METHOD_NEEDED lets the popup work alongside the soft keyboard while the field is
        // being edited.
        mHistoryPopup.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);
        mHistoryPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Setting the text fires afterTextChanged, which dismisses the popup because the
                // field is no longer empty. search then runs on the chosen keyword.
                mKeywordEditText.setText(mKeywordHistory.get(position));
                search();
            }
        });

        mKeywordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    // Returning true consumes the search action. Other actions keep their default
                    // handling.
                    return true;
                }
                return false;
            }
        });
        mKeywordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while there is text.
                mClearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                updateHistoryPopup();
            }
        });
        mKeywordEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateHistoryPopup();
            }
        });
        // Back closes the keyboard; the field clears its own focus, which closes the history.
        mKeywordEditText.setOnImeBackListener(new ImeBackEditText.OnImeBackListener() {
            @Override
            public void onImeBack(ImeBackEditText ctrl, String text) {
                InputMethodUtils.hiddenSoftKeyboard(getContext(), mKeywordEditText);
            }
        });
    }

    public void setDelegate(SearchViewDelegate delegate) {
        mDelegate = delegate;
    }

    public void showKeyboard() {
        InputMethodUtils.showSoftKeyboard(getContext(), mKeywordEditText);
    }

    private void search() {
        // The keyword is trimmed, so "  cat " is searched and stored as "cat".
        String keyword = mKeywordEditText.getText().toString().trim();
        // The delegate decides. A refused keyword changes no history and leaves the keyboard open,
        // but the popup is still dismissed.
        if (mDelegate.onSearch(keyword)) {
            // Removing any earlier copy first keeps entries unique. Example: with history [b, a],
            // searching a gives [a, b].
            mKeywordHistory.remove(keyword);
            mKeywordHistory.add(0, keyword);
            if (mKeywordHistory.size() > MAX_KEYWORD_HISTORY) {
                // Only one entry is added per search, so removing index 10 (the eleventh and
                // oldest) is enough to keep the cap.
                mKeywordHistory.remove(MAX_KEYWORD_HISTORY);
            }
            // The whole list is saved each time.
            KeywordHistoryPreferences.getInstance().setKeywordHistory(getContext(), mKeywordHistory);
            mHistoryAdapter.notifyDataSetChanged();

            InputMethodUtils.hiddenSoftKeyboard(getContext(), mKeywordEditText);
        }
        // Dismissed in either case. The next focus or text change may show it again.
        mHistoryPopup.dismiss();
    }

    private void updateHistoryPopup() {
        // The popup shows only for an empty, focused field with some history, so typing any
        // character hides it.
        if (mKeywordEditText.hasFocus() && mKeywordEditText.length() == 0 && !mKeywordHistory.isEmpty()) {
            mHistoryPopup.show();
        } else {
            mHistoryPopup.dismiss();
        }
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_search_ImageButton_search:
                    search();
                    break;
                case R.id.view_search_ImageButton_clear:
                    // Clearing the text fires afterTextChanged, which hides the clear button and
                    // may show the history popup.
                    mKeywordEditText.setText("");
                    mDelegate.onClear();
                    showKeyboard();
                    break;
            }
        }
    };
}
