/*
 * Callback pair for a dialog's confirming and dismissing actions, each handed the dialog itself.
 */
package com.tech.golosomenyalka.activity;

import android.app.Dialog;

public interface IDialogListener {
    void ok(Dialog dialog);

    void cancel(Dialog dialog);
}
