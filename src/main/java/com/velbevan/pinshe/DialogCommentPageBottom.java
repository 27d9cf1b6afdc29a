/*
 * Shows the comment page as a bottom sheet that spans the full width, sits at the bottom with a
 * height taken from GlobalUtil, and counts each opening through UserDatasManager.
 */
package com.velbevan.pinshe;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.velbevan.pinshe.util.GlobalUtil;

public class DialogCommentPageBottom extends BottomSheetDialog {

    public static String TAG = "DialogCommentPageBottom";



    public DialogCommentPageBottom(@NonNull Context context) {
        super(context);
    }

    public DialogCommentPageBottom(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate, so this size is the last one set on the window.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, GlobalUtil.getBottomSheetHeight(getContext()));
        getWindow().setGravity(Gravity.BOTTOM);

        try {
            // Any exception from the counter is caught and printed, so a failed count never stops
            // the dialog from opening.
            UserDatasManager.addGoinCommentDialogTimes(MyApplication.getInstance());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}
