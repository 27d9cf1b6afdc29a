/*
 * Shows the report-user page as a full-width bottom sheet at the bottom of the screen, with its
 * own height from GlobalUtil, and counts each opening.
 */
package com.velbevan.pinshe;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.velbevan.pinshe.util.GlobalUtil;

public class DialogReportUserBottom extends BottomSheetDialog {

    public static String TAG = "DialogReportUserBottom";



    public DialogReportUserBottom(@NonNull Context context) {
        super(context);
    }

    public DialogReportUserBottom(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate, so this size is the last one set on the window.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, GlobalUtil.getReporUserBottomSheetHeight(getContext()));
        getWindow().setGravity(Gravity.BOTTOM);

        try {
            // Uses the same counter as the comment dialog, so report openings and comment openings
            // are added to one total.
            UserDatasManager.addGoinCommentDialogTimes(MyApplication.getInstance());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
