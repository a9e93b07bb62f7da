/*
 * The constructor builds the hidden bar once. onTextChanged reports a change only when the text
 * differs from oldQuery, and it tracks oldQuery even without a listener. Any editor action
 * submits. An empty query is ignored, and any other query closes the bar unless the listener
 * returns true. isSearchOpen makes showSearch and closeSearch do nothing when repeated. Both clear
 * the field, which reports an empty change when text was present.
 */
package com.miguelcatalan.materialsearchview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Stand-in for miguelcatalan's MaterialSearchView: a search bar (back button and text field) that
 * is hidden until opened from its menu item (or showSearch), reports every text change and
 * submit to the query listener, and reports opening and closing to the search-view listener.
 */
public class MaterialSearchView extends FrameLayout {

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public interface SearchViewListener {
        void onSearchViewShown();

        void onSearchViewClosed();
    }

    private final LinearLayout searchLayout;
    private final EditText searchText;
    private boolean isSearchOpen;
    private String oldQuery = "";
    private OnQueryTextListener queryListener;
    private SearchViewListener searchViewListener;

    public MaterialSearchView(Context context) {
        this(context, null);
    }

    public MaterialSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        searchLayout = new LinearLayout(context);
        searchLayout.setGravity(Gravity.CENTER_VERTICAL);
        searchLayout.setBackgroundColor(0xFFFFFFFF);
        Button back = new Button(context);
        back.setText("\u2190");
        back.setOnClickListener(v -> closeSearch());
        searchText = new EditText(context);
        // the library's field id; the view keeps its query only while the search is open
        searchText.setId(getResources().getIdentifier("searchTextView", "id", context.getPackageName()));
        searchText.setSaveEnabled(false);
        searchText.setHint("Search");
        searchText.setSingleLine(true);
        searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                if (queryListener != null && !text.equals(oldQuery)) {
                    queryListener.onQueryTextChange(text);
                }
                oldQuery = text;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchText.setOnEditorActionListener((v, actionId, event) -> {
            submitQuery();
            return true;
        });
        searchLayout.addView(back);
        searchLayout.addView(searchText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        searchLayout.setVisibility(GONE);
        addView(searchLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void submitQuery() {
        String query = searchText.getText().toString();
        if (query.length() > 0 && (queryListener == null || !queryListener.onQueryTextSubmit(query))) {
            closeSearch();
        }
    }

    /** Types the query into the field (reporting the change) and submits it when asked. */
    public void setQuery(CharSequence query, boolean submit) {
        searchText.setText(query);
        if (submit) {
            submitQuery();
        }
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        queryListener = listener;
    }

    public void setOnSearchViewListener(SearchViewListener listener) {
        searchViewListener = listener;
    }

    /** Tapping the menu item opens the search bar. */
    public void setMenuItem(MenuItem menuItem) {
        menuItem.setOnMenuItemClickListener(item -> {
            showSearch();
            return true;
        });
    }

    public boolean isSearchOpen() {
        return isSearchOpen;
    }

    public void showSearch() {
        if (isSearchOpen) {
            return;
        }
        searchText.setText(null);
        searchLayout.setVisibility(VISIBLE);
        searchText.requestFocus();
        isSearchOpen = true;
        if (searchViewListener != null) {
            searchViewListener.onSearchViewShown();
        }
    }

    public void closeSearch() {
        if (!isSearchOpen) {
            return;
        }
        searchText.setText(null);
        searchLayout.setVisibility(GONE);
        isSearchOpen = false;
        if (searchViewListener != null) {
            searchViewListener.onSearchViewClosed();
        }
    }
}
