/*
 * Asks where the user came from, either by picking one option from a three-column grid of radio
 * buttons filled from a string array, or by typing free text. The inner adapter writes the picked
 * option into the dialog's mComeFromStr, and the confirm handler reads that field together with
 * the input box. A picked option always wins over typed text. When neither is present a toast is
 * shown and the listener is not called. The listener must be set before the close or confirm
 * button is tapped.
 */
package com.velbevan.pinshe.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevan.pinshe.R;
import com.velbevan.pinshe.util.GlobalUtil;

import java.util.Arrays;
import java.util.List;

/**      
 * 上报来源弹窗         
 */    

public class CommonComeFromDialog extends Dialog {

    OnClickListener onClickListener;

    ImageView mClose;

    EditText mInput;

    TextView mPayConfirm;

    RecyclerView mComeFromArea;

    RadioRecycleAdapter radioAdapter;

    /**
     * Shared between the adapter's click handler, which sets it, and the confirm handler, which
     * reads it; null until a radio is tapped.
     */
    String mComeFromStr;

    public CommonComeFromDialog(@NonNull Context context) {
        super(context, R.style.CommonDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common_come_from_layout);
        initView();
        initAction();
    }

    private void initAction() {
        mClose.setOnClickListener(view -> onClickListener.onCloseListener(CommonComeFromDialog.this));

        mPayConfirm.setOnClickListener(view -> {
            String content = mInput.getText().toString().trim();
            // Example: with no radio picked, an input of "  " trims to empty, so only the toast
            // appears; an input of " web " with no radio reports "web".
            if (TextUtils.isEmpty(mComeFromStr) && TextUtils.isEmpty(content)) {
                GlobalUtil.shortToast(getContext(), getContext().getString(R.string.dialog_not_select));
                return;
            }
            if (!TextUtils.isEmpty(mComeFromStr)) {
                onClickListener.onConfirmListener(CommonComeFromDialog.this, mComeFromStr);
            } else {
                onClickListener.onConfirmListener(CommonComeFromDialog.this, content);
            }
        });
    }

    private void initView() {
        mClose = (ImageView) findViewById(R.id.dialog_close);
        mInput = (EditText) findViewById(R.id.dialog_input);
        mPayConfirm = (TextView) findViewById(R.id.dialog_confirm);
        mComeFromArea = (RecyclerView) findViewById(R.id.come_from_view);

        radioAdapter = new RadioRecycleAdapter(getContext());
        String[] strings = getContext().getResources().getStringArray(R.array.come_from_array);
        radioAdapter.mDatas = Arrays.asList(strings);

        // Three items per row; the array entries wrap onto as many rows as they need.
        mComeFromArea.setLayoutManager(new GridLayoutManager(getContext(), 3));
        mComeFromArea.setAdapter(radioAdapter);

        // Converts 16 dp to pixels for the current screen, e.g. 32 px at density 2.0, and passes
        // it as the second spacing value of the decoration.
        int mItemSpec = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getContext().getResources().getDisplayMetrics());
        mComeFromArea.addItemDecoration(new CommonSpacesItemDecoration(0, mItemSpec, 0, 0));
    }

    public CommonComeFromDialog setOnClickListener(OnClickListener clickListener) {
        this.onClickListener = clickListener;
        return this;
    }

    public interface OnClickListener {

        void onConfirmListener(Dialog dialog, String content);

        void onCloseListener(Dialog dialog);
    }

    class RadioRecycleAdapter extends RecyclerView.Adapter<RadioRecycleAdapter.MyViewHolder> {

        public List<String> mDatas;

        private Context mContext;

        /**
         * Index of the checked row; -1 matches no position, so nothing starts checked.
         */
        private int mSelectedItem = -1;            // 需要预选中的话在这里修改

        public RadioRecycleAdapter(Context mContext)
        {
            this.mContext = mContext;
        }

        @Override
        public CommonComeFromDialog.RadioRecycleAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CommonComeFromDialog.RadioRecycleAdapter.MyViewHolder(LayoutInflater
                    .from(mContext).inflate(R.layout.item_radio, parent,
                            false));
        }

        @Override
        public void onBindViewHolder(CommonComeFromDialog.RadioRecycleAdapter.MyViewHolder holder, final int position) {
            holder.radioButton.setText(mDatas.get(position));
            // Rows are recycled, so each bind resets the checked state from mSelectedItem rather
            // than keeping whatever an earlier row left.
            holder.radioButton.setChecked(position == mSelectedItem);
            // The tag carries the same position as the listener's mPosition; onClick takes the
            // index from the tag and the text from mPosition.
            holder.radioButton.setTag(position);
            holder.radioButton.setOnClickListener(new CommonComeFromDialog.RadioRecycleAdapter.OnClickListener(position));
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            RadioButton radioButton;

            MyViewHolder(View itemView) {
                super(itemView);

                radioButton = (RadioButton) itemView.findViewById(R.id.radio_rb);
            }
        }

        class OnClickListener implements View.OnClickListener {

            int mPosition;

            OnClickListener(int position) {
                mPosition = position;
            }

            @Override
            public void onClick(View v) {
                if (mDatas != null) {
                    mSelectedItem = (Integer) v.getTag();
                    mComeFromStr = mDatas.get(mPosition);
                    // Rebinds every row so the previously checked button turns off and only the
                    // new one stays checked, giving a single choice across the whole grid.
                    notifyItemRangeChanged(0, mDatas.size());
                }
            }
        }
    }

}
