/*
 * A pair of callbacks; an implementer can tell the dialog is up between the first call and the
 * second.
 */
package com.quadenex.baselibrary;

/**
 * Told when the app store dialog is shown and dismissed.
 */
public interface DialogStateListener {
    void onDialogShown();

    void onDialogDismissed();
}
