/*
 * Callback contract with two hooks, each handed the Dialog that triggered it.
 */
package app.listener;

import android.app.Dialog;

public interface DialogListener {
    void onPositive(Dialog dialog);
    void onNegative(Dialog dialog);
}
