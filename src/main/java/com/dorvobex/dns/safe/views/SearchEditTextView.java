/*
 * Search input box: an EditText that attaches a focus handler and a text-change watcher to itself
 * when created, and keeps a caller-supplied search listener.
 */
package com.dorvobex.dns.safe.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import app.dns.ui.search.listeners.FocusChangeHandler;
import app.dns.ui.search.listeners.TextChangeWatcher;

@SuppressLint("AppCompatCustomView")
public class SearchEditTextView extends EditText {

    /**
     * Only the two-argument constructor, the one layout inflation calls, is declared, so every
     * instance gets both handlers, each given this view.
     */
    public SearchEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnFocusChangeListener(new FocusChangeHandler(this));
        addTextChangedListener(new TextChangeWatcher(this));
    }

    public interface SearchListener {
    }

    public SearchListener searchListener;

    public void setSearchListener(SearchListener listener){
        searchListener = listener;
    }

    public String text;
}
