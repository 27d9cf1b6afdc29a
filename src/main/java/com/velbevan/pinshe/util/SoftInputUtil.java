/*
 * Focuses the field, puts the cursor after its last character, tells the window to show the
 * keyboard and then asks for it directly through KeyboardUtils.
 */
package com.velbevan.pinshe.util;

import android.app.Activity;
import android.view.WindowManager;
import android.widget.EditText;

/**
 * Focuses an input field and opens the keyboard for it.
 */
public class SoftInputUtil {

    public static void showSoftInputFromWindow(Activity activity, EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        KeyboardUtils.showSoftInput(editText);
    }
}
