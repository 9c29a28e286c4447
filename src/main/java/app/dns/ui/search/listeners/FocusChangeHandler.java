package app.dns.ui.search.listeners;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dorvobex.dns.safe.views.SearchEditTextView;

/**
 * Puts the cursor at the end of the text when the search box gains focus (D-pad), and hides the
 * soft keyboard when focus leaves it. The keyboard itself opens on click, as for any EditText.
 */
public class FocusChangeHandler implements View.OnFocusChangeListener {
    public final SearchEditTextView view;

    public FocusChangeHandler(SearchEditTextView view) {
        this.view = view;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            view.setSelection(view.length());
        } else {
            InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
