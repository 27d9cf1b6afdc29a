/*
 * Searches for an appraisal order by the text the user types and shows the match as a tappable
 * card. A send action, the Enter key or a reload tap runs checkInputMessageAndRequest. It trims
 * the input, rejects an empty value with a toast, and otherwise shows the loading dialog and sends
 * the query. On success the data object is parsed into mAppraisalOrder and drawn by
 * showAppraisalOrderView, and tapping the card opens that order's detail page. The page moves
 * between three states: the order card, the error area, or neither. Showing and hiding the
 * keyboard is deferred to main-thread idle handlers.
 */
package com.velbevan.pinshe.activity;

import android.os.Looper;
import android.os.MessageQueue;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageViewJianbian;
import com.velbevan.httpmanagerv2.NetService;
import com.velbevan.httpmanagerv2.NetworkUtil;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.bean.QueryAppraisalOrder;
import com.velbevan.pinshe.util.GlobalUtil;
import com.velbevan.pinshe.util.KeyboardUtils;
import com.velbevan.pinshe.util.ZLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AppraisalSearchActivity extends BaseActivity {
    public static final String TAG = AppraisalSearchActivity.class.getSimpleName();

    private TextView mHeaderTitle;
    FrameLayout mAppraisalOrderView;
    TextView mAppraisalOrderNum;
    TextView mAppraisalOrderTime;
    NetworkImageViewJianbian mAppraisalOrderImage;
    TextView mAppraisalOrderCategory;
    TextView mAppraisalOrderPurchaseChannel;
    private EditText mInputKeyEditText;            //搜索关键字
    private RelativeLayout mNetworkError;          //提示当前的网络与服务器连接异常
    private TextView mReload;                      //点击重新加载
    private LinearLayout mDeleteKey;               //删除按钮

    /**
     * Set only when a query succeeds, and null until then. The card click handler therefore
     * ignores taps before the first result.
     */
    QueryAppraisalOrder mAppraisalOrder;
    /**
     * Handle of the latest query request. A new search replaces it.
     */
    NetworkUtil.AsyncHttpRequest mQueryAppraisalOrdersResponse;

    @Override
    protected int intView() {
        return R.layout.activity_appraisal_search;
    }

    @Override
    protected void initSubViews() {
        mHeaderTitle = (TextView) findViewById(R.id.header_title);
        mAppraisalOrderView = (FrameLayout) findViewById(R.id.appraisal_order_view);
        mAppraisalOrderNum = (TextView) findViewById(R.id.appraisal_order_num);
        mAppraisalOrderTime = (TextView) findViewById(R.id.appraisal_order_time);
        mAppraisalOrderImage = (NetworkImageViewJianbian) findViewById(R.id.appraisal_order_image);
        mAppraisalOrderCategory = (TextView) findViewById(R.id.appraisal_order_category);
        mAppraisalOrderPurchaseChannel = (TextView) findViewById(R.id.appraisal_order_purchase_channel);
        mNetworkError = (RelativeLayout) findViewById(R.id.network_error_area);
        mReload = (TextView) findViewById(R.id.reload);
        mInputKeyEditText = (EditText) findViewById(R.id.search_key_edt);
        mDeleteKey = (LinearLayout) findViewById(R.id.delete_key);
    }

    @Override
    protected void initData() {
        mHeaderTitle.setText(R.string.authentication_query);
        mAppraisalOrderView.setVisibility(View.GONE);
        mNetworkError.setVisibility(View.GONE);

        // Opens the keyboard once the screen has settled, so the user can type at once.
        showSoftInputQueued();
    }

    @Override
    protected void initEvent() {
        addFinishActionTo(R.id.header_back);
        mReload.setOnClickListener(v -> checkInputMessageAndRequest());
        mDeleteKey.setOnClickListener(v -> {
            mInputKeyEditText.setText("");
            // After the field is cleared, the keyboard is brought back so a new number can be
            // typed straight away.
            showSoftInputQueued();
        });
        mInputKeyEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty. For example, "  " has length 2 but trims
                // to 0, so the delete button is hidden.
                if (s.length() != 0 && s.toString().trim().length() != 0) {
                    mDeleteKey.setVisibility(View.VISIBLE);
                } else {
                    mDeleteKey.setVisibility(View.GONE);
                }
            }

        });
        mInputKeyEditText.setOnEditorActionListener((v, actionId, event) -> {
            // The send action comes from the keyboard with a null event, and the Enter key comes
            // as a down and an up event, of which only the down one sends. Returning true consumes
            // the action and both key events.
            if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    hideSoftInputQueued();
                    checkInputMessageAndRequest();
                }
                return true;
            }
            return false;
        });
        // The card is only visible after a successful query, and the null check covers taps that
        // arrive before that.
        mAppraisalOrderView.setOnClickListener(v -> {
            if (mAppraisalOrder == null) {
                return;
            }
            GlobalUtil.openAppraisalOrderDetailActivity(this, mAppraisalOrder.appraisalOrderNum, TAG);
        });
    }

    /**
     * 展示页面的无网络和服务器异常情况界面
     */
    private void showNetworkErrorView() {
        mAppraisalOrderView.setVisibility(View.GONE);
        mNetworkError.setVisibility(View.VISIBLE);
    }

    /**
     * 展示页面的无数据异常情况界面
     */
    private void showNoDataView() {
        // Hides both the card and the error area, leaving only the search field. This is used for
        // empty input and for answers with a non-1 code.
        mAppraisalOrderView.setVisibility(View.GONE);
        mNetworkError.setVisibility(View.GONE);
    }

    /**
     * 展示页面显示获取的全部数据的内容界面
     */
    private void showContentView() {
        mAppraisalOrderView.setVisibility(View.VISIBLE);
        mNetworkError.setVisibility(View.GONE);
    }

    private void showAppraisalOrderView() {
        mAppraisalOrderView.setVisibility(View.VISIBLE);
        // The order number and the fields below are filled through formatted string resources.
        mAppraisalOrderNum.setText(getString(R.string.authentication_query_order_num, mAppraisalOrder.appraisalOrderNum));
        // The time is formatted as year-month-day and a 24-hour hour:minute, with two spaces
        // between the date and the time.
        mAppraisalOrderTime.setText(DateFormat.format("yyyy-MM-dd  HH:mm", mAppraisalOrder.appraisalTime));
        // The default and error images are set before the URL, so the logo shows while the image
        // loads and when it fails.
        mAppraisalOrderImage.setDefaultImageResId(R.drawable.logo_default);
        mAppraisalOrderImage.setErrorImageResId(R.drawable.logo_default);
        mAppraisalOrderImage.setImageUrl(mAppraisalOrder.image, GlobalUtil.getPublicImageLoader());
        mAppraisalOrderCategory.setText(getString(R.string.authentication_query_category, mAppraisalOrder.categoryName));
        mAppraisalOrderPurchaseChannel.setText(getString(R.string.authentication_query_purchase_channel, mAppraisalOrder.purchaseChannel));
    }

    /**
     * Trims the input, so "  ABC " is sent as "ABC". Empty input shows a toast and sends nothing,
     * and no loading dialog is opened.
     */
    private void checkInputMessageAndRequest() {
        String inputMessage = mInputKeyEditText.getText().toString().trim();
        if (TextUtils.isEmpty(inputMessage)) {
            showNoDataView();
            GlobalUtil.shortToast(this, getString(R.string.authentication_query_input_hint));
            return;
        }
        // The dialog is opened here, and each callback branch of requestQueryAppraisalOrders
        // dismisses it.
        showLoadingDialog();
        requestQueryAppraisalOrders(inputMessage);
    }

    /**
     * 获取数据
     */
    private void requestQueryAppraisalOrders(String inputMessage) {
        mQueryAppraisalOrdersResponse = NetService.requestQueryAppraisalOrders(inputMessage, new NetworkUtil.HttpCallback() {
            @Override
            public void onServerError() {
                dismissDialog();
                showNetworkErrorView();
            }

            @Override
            public void onNetworkError() {
                dismissDialog();
                showNetworkErrorView();
            }

            @Override
            public void onApiResponse(String response) {
                dismissDialog();
                ZLog.i(TAG, response);
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject message = json.optJSONObject("message");
                    // A missing message object yields code -1, so the response takes the failure
                    // branch with the default data-error text.
                    int code = message != null ? message.optInt("code", -1) : -1;
                    boolean success = (code == 1);
                    if (success) {
                        showContentView();
                        // getJSONObject throws when data is absent or not an object. The catch
                        // below then replaces the card that showContentView just revealed with the
                        // error area.
                        mAppraisalOrder = QueryAppraisalOrder.fromJson(json.getJSONObject("data"));
                        showAppraisalOrderView();
                    } else {
                        String errorMsg = message != null
                                ? message.optString("userMsg", getString(R.string.common_tip_data_error))
                                : getString(R.string.common_tip_data_error);
                        showNoDataView();
                        GlobalUtil.shortToast(AppraisalSearchActivity.this, errorMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showNetworkErrorView();
                    GlobalUtil.shortToast(AppraisalSearchActivity.this, getString(R.string.common_tip_data_error));
                }
            }
        });
    }

    void showSoftInputQueued() {
        // The handler runs once when the main message queue next goes idle, and returning false
        // removes it. The keyboard call is skipped when GlobalUtil.isActivityExist reports that
        // the activity is gone.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                if (GlobalUtil.isActivityExist(AppraisalSearchActivity.this)) {
                    KeyboardUtils.showSoftInput(mInputKeyEditText);
                }
                return false;
            }
        });
    }

    void hideSoftInputQueued() {
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                if (GlobalUtil.isActivityExist(AppraisalSearchActivity.this)) {
                    // Mirrors showSoftInputQueued. It runs after the send action has been handled
                    // and closes the keyboard only while the activity still exists.
                    KeyboardUtils.hideSoftInput(mInputKeyEditText);
                }
                return false;
            }
        });
    }

}
