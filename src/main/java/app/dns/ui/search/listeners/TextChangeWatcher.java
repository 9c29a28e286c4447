/*
 * Text watcher that copies the field's full text into the view's public text field after each
 * edit; the two earlier callbacks do nothing.
 */
package app.dns.ui.search.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.dorvobex.dns.safe.views.SearchEditTextView;

/**
 * Keeps SearchEditTextView.text in step with what is typed.
 */
public class TextChangeWatcher implements TextWatcher {
    public final SearchEditTextView view;

    public TextChangeWatcher(SearchEditTextView view) {
        this.view = view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Copies the whole current contents, not just the changed span, so text matches the field
        // after every edit.
        view.text = s.toString();
    }
}
