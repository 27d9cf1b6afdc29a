/*
 * Lists the downloads held by the downloads content provider and lets the user pause, resume,
 * open, share or locate them, or select several in an editing mode and remove them. A content
 * observer on the downloads URI queues a message on a background HandlerThread. That thread
 * rereads the provider into mDownloads under mDataLock, then posts mUpdateUI to the main thread,
 * which copies the map into the sorted list mSyncDownloads and refreshes the adapter. The adapter
 * reads only mSyncDownloads and picks one of two row layouts by whether a download succeeded. The
 * editing state and selected ids survive recreation through the saved-instance bundle, and the
 * editing header slides in and out under a small state machine kept in the header view's tag.
 */
package com.ixvivel.browser.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.velbevan.pinshe.R;
import com.velbevan.pinshe.util.ZLog;
import com.ixvivel.browser.download.downloadprovider.DownloadInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DownloadActivity extends Activity {
    private static String LOGTAG = "DownloadActivity";
    /**
     * Queried for the list and observed with notifyForDescendants set to true, so a change to any
     * single download row under this URI also triggers the observer.
     */
    Uri URI_DOWNLOAD = Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI;
    private final int ORDER_BY_TIME = 1000;
    private final int ORDER_BY_SIZE = 1001;
    private final int ORDER_BY_NAME = 1002;


    /**
     * Created on first use by mimeImageGetter(); both row types share this one instance for their
     * icons.
     */
    private MimeTypeImageGetter mMimeImageGetter;
    private final int MSG_WHAT_UPDATE_DOWNLOADINFO = 100;
    /**
     * Guards mDownloads, which the update thread writes in updateDownloadInfo and the main thread
     * reads in syncDownloadInfos.
     */
    private Object mDataLock = new Object();
    /**
     * Keyed by download id, with the latest DownloadInfo read for each provider row.
     */
    private final Map<Long, DownloadInfo> mDownloads = new HashMap<>();
    /**
     * Main-thread snapshot the adapter reads; rebuilt by syncDownloadInfos and sorted by comp, so
     * larger ids come first.
     */
    private final ArrayList<DownloadInfo> mSyncDownloads = new ArrayList<DownloadInfo>();

    /**
     * Bound to mUpdateThread's looper in onCreate; the observer checks it for null before using
     * it.
     */
    private Handler mUpdateHandler;
    private HandlerThread mUpdateThread;
    /**
     * Built with no looper argument, so it binds to the thread constructing the activity, the main
     * thread, and mUpdateUI therefore runs there.
     */
    private Handler mUIHandler = new Handler();
    /**
     * Runs on the update thread: reloads the map, then removes any pending mUpdateUI before
     * posting it, so a burst of reloads leaves only one UI refresh queued.
     */
    private Handler.Callback mUpdateCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_WHAT_UPDATE_DOWNLOADINFO) {
                updateDownloadInfo();
                mUIHandler.removeCallbacks(mUpdateUI);
                mUIHandler.post(mUpdateUI);
            }
            return true;
        }
    };
    // queue a update to DownloadInfo
    private ContentObserver mDownloadObserver = new ContentObserver(mUIHandler) {
        @Override
        public void onChange(boolean selfChange) {
            // Removing the queued message before sending a new one collapses rapid provider
            // changes into a single reload, since each reload rereads every row anyway.
            if (mUpdateHandler != null) {
                mUpdateHandler.removeMessages(MSG_WHAT_UPDATE_DOWNLOADINFO);
                mUpdateHandler.obtainMessage(MSG_WHAT_UPDATE_DOWNLOADINFO).sendToTarget();
            }
        }
    };
    /**
     * Order matters: the snapshot must be rebuilt before the adapter is notified, because getCount
     * and getView read mSyncDownloads.
     */
    private Runnable mUpdateUI = new Runnable() {
        @Override
        public void run() {
            syncDownloadInfos();
            updateList();
        }
    };

    FrameLayout mDownloadHeader;

    ImageView mNormalBack;
    TextView mNormalTitle;
    TextView mNormalEdit;

    TextView mEditBack;
    TextView mEditTitle;
    ImageView mEditDelete;

    View mDownloadEmpty;

    ListView mListView;

    DownloadListAdapter mAdapter;

    private final int UI_STATE_NORMAL = 0;
    private final int UI_STATE_EDITING = 1;
    /**
     * Either UI_STATE_NORMAL or UI_STATE_EDITING; row binding, click handling and the back key all
     * branch on it.
     */
    int mCurrentUIState;
    /**
     * Selection is held by download id rather than list position, so it survives reordering and
     * refreshes of mSyncDownloads.
     */
    private Set<Long> mSelectedIds = new HashSet<>();
    private final String STATE_KEY_UI_STATE = "ui_state";
    private final String SELECTED_ITEM_KEY_SELECTED_IDS = "selected_download_items";
    MyComparator comp = new MyComparator();

    /**
     * Header animation states, stored boxed as Byte in mHeaderEditingView's tag. Showing may start
     * only from Inited or Hided and hiding only from Inited or Shown, so a second tap during a
     * slide is ignored. No tag at all is read as Inited.
     */
    byte mStateInited = -1;
    byte mStateShowing = 1;
    byte mStateHiding = 2;
    byte mStateHided = 3;
    byte mStateShown = 4;

    View mHeaderEditingView;
    View mHeaderNormalView;

    /**
     * Slide duration of each header animation, in milliseconds.
     */
    private final long DEFAULT_DURATION = 250;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloadlist);
        initView();
        // initData loads the provider synchronously on the main thread so the list is filled
        // before the first draw; the background thread is not running yet.
        initData();
        initAction();

        // The update thread and its handler are created before the observer is registered, so by
        // the time onChange fires mUpdateHandler is already set.
        mUpdateThread = new HandlerThread("DownloadActivity-UpdateThread");
        mUpdateThread.start();
        mUpdateHandler = new Handler(mUpdateThread.getLooper(), mUpdateCallback);
        getContentResolver().registerContentObserver(URI_DOWNLOAD, true, mDownloadObserver);
        // onRestoreInstanceState runs after onCreate, so a saved editing state overwrites this
        // value and onResume then reapplies the editing header.
        mCurrentUIState = UI_STATE_NORMAL;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a restore into editing mode the title must show the restored count. The header is
        // shown on idle so that it has been laid out and its height is known to the slide
        // animation.
        if (mCurrentUIState == UI_STATE_EDITING) {
            updateEditedHeaderTitle();
            showEditingViewOnIdle();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // In editing mode the back key only leaves editing, clearing the selection and redrawing
        // rows without checkboxes; only in normal mode does it finish the activity.
        if (mCurrentUIState == UI_STATE_EDITING) {
            mCurrentUIState = UI_STATE_NORMAL;
            hideEditingHeaderView();
            mSelectedIds.clear();
            updateList();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            mCurrentUIState = savedInstanceState.getInt(STATE_KEY_UI_STATE, UI_STATE_NORMAL);
            long[] ids = savedInstanceState.getLongArray(SELECTED_ITEM_KEY_SELECTED_IDS);
            if (mSelectedIds == null) {
                mSelectedIds = new HashSet<>();
            }
            // Restored ids are added to the existing set; with no saved array, for example after
            // saving in normal mode, the set is left unchanged.
            if (ids != null && ids.length != 0) {
                for (int index = 0; index < ids.length; index++) {
                    mSelectedIds.add(ids[index]);
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_KEY_UI_STATE, mCurrentUIState);
        // Selected ids are saved only while editing, since normal mode always clears them. Bundle
        // stores primitive long arrays, hence the copy out of the boxed Long[].
        if (mCurrentUIState == UI_STATE_EDITING) {
            Long[] ids = mSelectedIds.toArray(new Long[0]);
            if (ids != null && ids.length != 0) {
                long[] array = new long[ids.length];
                for (int index = 0; index < ids.length; index++) {
                    array[index] = ids[index];
                }
                outState.putLongArray(SELECTED_ITEM_KEY_SELECTED_IDS, array);
            }
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops new reload requests, and quitting the thread's looper stops it from
        // handling queued reload messages after the activity is gone.
        getContentResolver().unregisterContentObserver(mDownloadObserver);
        if (mUpdateThread != null) {
            mUpdateThread.quit();
        }
        super.onDestroy();
    }

    private void initAction() {
        mNormalBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Entering editing mode sets the title count, slides the editing header in and rebinds
        // every row so checkboxes appear.
        mNormalEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentUIState = UI_STATE_EDITING;
                updateEditedHeaderTitle();
                showEditingHeaderView();
                updateList();
            }
        });
        // Cancel mirrors the back key in editing mode: header slides out, selection is dropped,
        // rows lose their checkboxes.
        mEditBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentUIState = UI_STATE_NORMAL;
                hideEditingHeaderView();
                mSelectedIds.clear();
                updateList();
            }
        });
        // Deletes every selected download through DownloadManager and empties the selection. This
        // handler does not call updateList; the list is only rebuilt when the observer's reload
        // runs. Editing mode stays on with the count reset.
        mEditDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mSelectedIds.isEmpty()) {
                    Long[] array = mSelectedIds.toArray(new Long[0]);
                    DownloadManager.instance(DownloadActivity.this).removeLongIds(true, array);
                    mSelectedIds.clear();
                }
                updateEditedHeaderTitle();
            }
        });
    }

    /**
     * Same three steps as the observer path, but run in sequence on the main thread.
     */
    private void initData() {
        updateDownloadInfo();
        syncDownloadInfos();
        updateList();
    }

    /**
     * Both header variants are placed in the same FrameLayout, with the editing header added last
     * so it sits on top, kept INVISIBLE until editing starts.
     */
    private void initView() {
        mListView = (ListView) findViewById(R.id.download_list);
        mDownloadHeader = (FrameLayout) findViewById(R.id.download_list_header);
        mHeaderEditingView = LayoutInflater.from(this).inflate(R.layout.download_list_header_area_editing, mDownloadHeader, false);
        mHeaderNormalView = LayoutInflater.from(this).inflate(R.layout.download_list_header_area, mDownloadHeader, false);

        mNormalBack = (ImageView) mHeaderNormalView.findViewById(R.id.download_list_header_back);
        mNormalTitle = (TextView) mHeaderNormalView.findViewById(R.id.download_list_header_middle_text);
        mNormalEdit = (TextView) mHeaderNormalView.findViewById(R.id.download_list_edit);

        mEditBack = (TextView) mHeaderEditingView.findViewById(R.id.download_list_header_cancel);
        mEditTitle = (TextView) mHeaderEditingView.findViewById(R.id.download_list_header_middle_text);
        mEditDelete = (ImageView) mHeaderEditingView.findViewById(R.id.download_list_delete);

        mDownloadEmpty = findViewById(R.id.download_empty);
        // The list swaps to mDownloadEmpty on its own whenever the adapter reports zero rows.
        mListView.setEmptyView(mDownloadEmpty);
        FrameLayout.LayoutParams para = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDownloadHeader.addView(mHeaderNormalView, para);
        FrameLayout.LayoutParams para1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDownloadHeader.addView(mHeaderEditingView, para1);
        mHeaderEditingView.setVisibility(View.INVISIBLE);
    }

    /**
     * Reconciles mDownloads with the provider. Every row gets a new DownloadInfo, and cached ids
     * missing from the cursor are dropped. The first call
     * comes from onCreate on the UI thread; later calls run on the update thread.
     */
    private void updateDownloadInfo() {
        final ContentResolver resolver = getContentResolver();
        Cursor cursor = resolver.query(URI_DOWNLOAD, null, null, null, null);
        try {
            DownloadInfo.Reader reader = new DownloadInfo.Reader(resolver, cursor);
            final int statusColumn = cursor.getColumnIndexOrThrow("_id");
            // ids that are not in the cursor any more are removed afterwards
            HashSet<Long> idsNoFound = new HashSet<Long>(mDownloads.keySet());


            // Example: the cache holds ids {1, 2, 3} and the cursor returns {2, 3, 4}; ids 2, 3
            // and 4 are put, idsNoFound ends as {1}, and id 1 is removed below.
            while (cursor.moveToNext()) {
                final long id = cursor.getLong(statusColumn);

                if (idsNoFound.contains(id)) {
                    idsNoFound.remove(id);
                }

                // A fresh DownloadInfo each time: the adapter's snapshot holds the old ones, which
                // must not change under it (a row's view type follows its status).
                DownloadInfo info = reader.newDownloadInfo(getApplicationContext(), null, null, null);
                // The lock is held per row, not across the whole cursor, so the main thread's sync
                // can run between puts and may see a mix of old and new entries.
                synchronized (mDataLock) {
                    mDownloads.put(info.mId, info);
                }
            }

            // remove dead item
            synchronized (mDataLock) {
                for (Long id : idsNoFound) {
                    mDownloads.remove(id);
                }
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Defers showing the editing header until the main queue is idle; returning false from
     * queueIdle removes the handler after this one run.
     */
    private void showEditingViewOnIdle() {
        MessageQueue.IdleHandler idleHandler = new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                showEditingHeaderView();
                updateList();
                return false;
            }
        };
        Looper.myQueue().addIdleHandler(idleHandler);
    }

    /**
     * Runs on the main thread. Derives each item's file extension, preferring the extension
     * MimeTypeMap gives for its mime type. Example: title "report.pdf" with a mime type
     * MimeTypeMap has no extension for gives "pdf"; a title with no dot takes the mime extension,
     * which may be null. A title ending in a dot yields an empty substring here, not an exception.
     */
    private void syncDownloadInfos() {
        // Cleared outside the lock; only the main thread touches this list.
        mSyncDownloads.clear();
        // The extension is written onto the shared DownloadInfo objects, so this happens under the
        // same lock the update thread uses for the map.
        synchronized (mDataLock) {
            for (DownloadInfo downloadInfo : mDownloads.values()) {
                int dot = downloadInfo.mTitle.lastIndexOf(".");
                String t = MimeTypeMap.getSingleton().getExtensionFromMimeType(downloadInfo.mMimeType);
                // no file extension in the title, use the mime type extension instead
                if (dot == -1) {
                    downloadInfo.mFileExtension = t;
                } else {
                    try {
                        String temp = downloadInfo.mTitle.substring(dot + 1);
                        downloadInfo.mFileExtension = TextUtils.isEmpty(t) ? temp : t;
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                        downloadInfo.mFileExtension = t;
                    }
                }
                mSyncDownloads.add(downloadInfo);
            }
            Collections.sort(mSyncDownloads, comp);
        }
    }

    /**
     * Lazily creates the shared icon getter on first use.
     */
    MimeTypeImageGetter mimeImageGetter() {
        if (mMimeImageGetter == null) {
            mMimeImageGetter = new MimeTypeImageGetter();
        }
        return mMimeImageGetter;
    }

    /**
     * The first call creates the adapter and attaches it; later calls only notify it, so the
     * ListView keeps its scroll position.
     */
    private void updateList() {
        if (mAdapter == null) {
            mAdapter = new DownloadListAdapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Binds mSyncDownloads to rows, using one layout for finished downloads and another for all
     * other statuses, and wires click, long-click and operation-button handlers each time a row is
     * bound.
     */
    class DownloadListAdapter extends BaseAdapter {
        LayoutInflater mInflater;
        /**
         * "kk" formats the hour as 1 to 24 in android.text.format.DateFormat.
         */
        final String DATE_FORMAT = "yyyy/MM/dd kk:mm";
        final int TYPE_DOWNLOADING = 0;
        final int TYPE_DOWNLOADED = 1;

        @Override
        public int getViewTypeCount() {
            // Must match the two values getItemViewType returns, 0 and 1, so the ListView only
            // hands back a convertView inflated for the same type.
            return 2;
        }

        public DownloadListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mSyncDownloads == null ? 0 : mSyncDownloads.size();
        }

        @Override
        public Object getItem(int position) {
            return mSyncDownloads.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mSyncDownloads.get(position).mId;
        }

        @Override
        public int getItemViewType(int position) {
            DownloadInfo info = mSyncDownloads.get(position);
            // 200: download finished successfully
            if (info.mStatus == Downloads.Impl.STATUS_SUCCESS) {
                return TYPE_DOWNLOADED;
            } else {
                return TYPE_DOWNLOADING;
            }
        }

        /**
         * Because recycled views are type-matched, a non-null convertView's tag holds the holder
         * class for that type.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // judge according to the completed status, status ok add item of download completed, the else cases as download uncompleted
            int type = getItemViewType(position);
            View view = null;

            if (type == TYPE_DOWNLOADING) {
                HolderDownloading holderDownload;
                if (convertView == null) {
                    holderDownload = new HolderDownloading();
                    view = mInflater.inflate(R.layout.download_list_item_downloading, parent, false);
                    holderDownload.mContainer = view.findViewById(R.id.download_container);
                    holderDownload.mIcon = (ImageView) view.findViewById(R.id.left_icon);
                    holderDownload.mFileName = (TextView) view.findViewById(R.id.download_file_name);
                    holderDownload.mDownloadProgress = (ProgressBar) view.findViewById(R.id.download_progress);
                    holderDownload.mDownloadStatus = (TextView) view.findViewById(R.id.download_status);
                    holderDownload.mDownloadStep = (TextView) view.findViewById(R.id.download_complete_step);
                    holderDownload.mOperation = (ImageView) view.findViewById(R.id.download_operation);
                    holderDownload.mSelection = (CheckBox) view.findViewById(R.id.download_selection);

                    view.setTag(holderDownload);
                } else {
                    holderDownload = (HolderDownloading) convertView.getTag();
                    view = convertView;
                }
                fillDownloadingData(holderDownload, position);

            } else if (type == TYPE_DOWNLOADED) {
                HolderDownloaded holdercomp;
                if (convertView == null) {
                    holdercomp = new HolderDownloaded();
                    view = mInflater.inflate(R.layout.download_list_item_downloaded, parent, false);
                    holdercomp.mContainer = view.findViewById(R.id.download_container);
                    holdercomp.mIcon = (ImageView) view.findViewById(R.id.download_icon);
                    holdercomp.mFileName = (TextView) view.findViewById(R.id.download_file_name);
                    holdercomp.mFileSize = (TextView) view.findViewById(R.id.download_file_size);
                    holdercomp.mDownloadTime = (TextView) view.findViewById(R.id.download_time_info);
                    holdercomp.mSelection = (CheckBox) view.findViewById(R.id.download_selection);

                    view.setTag(holdercomp);
                } else {
                    holdercomp = (HolderDownloaded) convertView.getTag();
                    view = convertView;
                }
                fillDownloadedData(holdercomp, position);
            }
            return view;
        }

        private void fillDownloadedData(HolderDownloaded holder, int position) {
            DownloadInfo downloadInfo = mSyncDownloads.get(position);
            holder.mFileName.setText(downloadInfo.mTitle);
            // Formatter.formatFileSize turns the byte count into a short localized string with a
            // unit.
            holder.mFileSize.setText(Formatter.formatFileSize(DownloadActivity.this, downloadInfo.mTotalBytes));
            CharSequence strDate = DateFormat.format(DATE_FORMAT, downloadInfo.mLastMod);
            holder.mDownloadTime.setText(strDate);
            // Finished rows pass the id and file path too, unlike downloading rows which use only
            // extension and mime type.
            holder.mIcon.setBackgroundDrawable(mimeImageGetter().getBitmapForDownloaded(downloadInfo.mFileExtension, downloadInfo.mMimeType, downloadInfo.mId, downloadInfo.mFileName));

            // Show tag
            if (mCurrentUIState == UI_STATE_EDITING) {
                holder.mSelection.setVisibility(View.VISIBLE);
                holder.mSelection.setChecked(mSelectedIds.contains(downloadInfo.mId));
            } else {
                holder.mSelection.setVisibility(View.GONE);
            }

            // Set listeners
            setItemOnLongclick(holder.mContainer, downloadInfo);
            setItemOnClick(holder.mContainer, downloadInfo);
            // The checkbox does not take taps; the container's click handler toggles the selection
            // and rebinds the row.
            holder.mSelection.setClickable(false);
        }

        private void fillDownloadingData(HolderDownloading holder, int position) {
            final DownloadInfo info = mSyncDownloads.get(position);
            holder.mFileName.setText(info.mTitle);
            // Percentage of bytes done. Example: 512 of 2048 bytes gives 512 * 100 / 2048 = 25. An
            // unknown or zero total shows 0 instead of dividing by zero.
            holder.mDownloadProgress.setProgress(info.mTotalBytes > 0 ? (int) (info.mCurrentBytes * 100L / info.mTotalBytes) : 0);

            if (mCurrentUIState == UI_STATE_EDITING) {
                // show tag
                holder.mSelection.setVisibility(View.VISIBLE);
                // The operation button is hidden, not removed, so the row layout does not shift
                // when editing starts.
                holder.mOperation.setVisibility(View.INVISIBLE);
                holder.mSelection.setChecked(mSelectedIds.contains(info.mId));
            } else {
                // show operation button
                holder.mOperation.setVisibility(View.VISIBLE);
                holder.mSelection.setVisibility(View.INVISIBLE);
                // 192: running, 190: pending
                if (info.mStatus == Downloads.Impl.STATUS_RUNNING || info.mStatus == Downloads.Impl.STATUS_PENDING) {
                    holder.mOperation.setImageResource(R.drawable.download_pause);
                    // Listeners are re-set on every bind because recycled rows would otherwise
                    // keep the previous item's DownloadInfo.
                    holder.mOperation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DownloadManager.instance(DownloadActivity.this).pauseDownload(info.mId);
                        }
                    });
                } else {
                    holder.mOperation.setImageResource(R.drawable.download_start);
                    holder.mOperation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DownloadManager.instance(DownloadActivity.this).continueDownload(info.mId);
                        }
                    });
                }
            }
            // Status text and the "current/total" size line are filled in both modes.
            String status = getDownloadStatusInfo(info);
            holder.mDownloadStatus.setText(status);
            String step = Formatter.formatFileSize(DownloadActivity.this, info.mCurrentBytes) + "/" + Formatter.formatFileSize(DownloadActivity.this, info.mTotalBytes);
            holder.mDownloadStep.setText(step);

            holder.mIcon.setImageDrawable(mimeImageGetter().getBitmapForDownloading(info.mFileExtension, info.mMimeType));

            setItemOnLongclick(holder.mContainer, info);
            setItemOnClick(holder.mContainer, info);
            holder.mSelection.setClickable(false);
        }

        /**
         * Picks a status line by priority: paused, then speed for running or pending, then a retry
         * message for three specific codes, then a network-error message for any other error
         * status, else an unknown-error message. Successful downloads never reach here, as they
         * use the other row layout.
         */
        private String getDownloadStatusInfo(DownloadInfo info) {
            String status;
            if (info.mStatus == Downloads.Impl.STATUS_PAUSED_BY_APP) {
                status = getString(R.string.download_list_downloaditem_paused);
            } else if (info.mStatus == Downloads.Impl.STATUS_RUNNING || info.mStatus == Downloads.Impl.STATUS_PENDING) {
                // Speed
                status = Formatter.formatFileSize(DownloadActivity.this, info.mDownloadBytesPerSeconds) + "/s";
            } else if (info.mStatus == 194 ||
                    info.mStatus == 195 ||
                    info.mStatus == 196) {
                status = getString(R.string.download_list_downloaditem_waiting_to_retry);
            } else if (Downloads.Impl.isStatusError(info.mStatus)) {
                status = getString(R.string.download_list_downloaditem_network_error);
            } else {
                status = getString(R.string.download_list_downloaditem_unknown_error);
            }
            return status;
        }

        /**
         * In editing mode a tap toggles selection; otherwise only a successful download opens its
         * file, and taps on other rows do nothing.
         */
        private void setItemOnClick(View container, final DownloadInfo info) {
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCurrentUIState == UI_STATE_EDITING) {
                        // Set tag
                        if (mSelectedIds.contains(info.mId)) {
                            // Toggling rebinds the list so the checkbox follows mSelectedIds, and
                            // updates the count in the header.
                            mSelectedIds.remove(info.mId);
                        } else {
                            mSelectedIds.add(info.mId);
                        }
                        updateList();
                        updateEditedHeaderTitle();
                    } else {
                        // open file
                        if (info.mStatus == Downloads.Impl.STATUS_SUCCESS) {
                            try {
                                // A file whose path or extension ends in apk gets the
                                // package-archive mime type; the catch covers a null path or
                                // extension.
                                if (info.mFileName.toLowerCase().endsWith(".apk") || info.mFileExtension.equalsIgnoreCase("apk")) {
                                    info.mMimeType = "application/vnd.android.package-archive";
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            File file = new File(info.mFileName);
                            String mimeType;
                            // With no stored mime type, it falls back to the one MimeTypeMap gives
                            // for the derived extension.
                            if (TextUtils.isEmpty(info.mMimeType)) {
                                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(info.mFileExtension);
                            } else {
                                mimeType = info.mMimeType;
                            }
                            ZLog.i("Download", "mimeType is " + mimeType + " of file " + info.mFileName);
                            Intent intent = new Intent();
                            Uri uri;
                            // From API 24 the file goes out as a FileProvider content URI with
                            // read permission granted, and a package archive uses the install
                            // action; earlier versions pass a plain file URI with ACTION_VIEW.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                intent.setAction("application/vnd.android.package-archive".equals(mimeType)
                                        ? Intent.ACTION_INSTALL_PACKAGE : Intent.ACTION_VIEW);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                uri = FileProvider.getUriForFile(DownloadActivity.this,
                                        "com.velbevan.pinshe.uniqueflag.zhuanfan.provider", file);
                                ZLog.i("Download", uri.toString());
                            } else {
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                uri = Uri.fromFile(file);
                            }
                            intent.setDataAndType(uri, mimeType);
                            startActivity(intent);
                        }
                    }
                }
            });
        }

        /**
         * Long press returns false for unfinished downloads, leaving the event unconsumed, and
         * shows the share or location dialog only for successful ones.
         */
        private void setItemOnLongclick(View container, final DownloadInfo info) {
            // Donot show dialog while item is downloading
            container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (info.mStatus != Downloads.Impl.STATUS_SUCCESS) {
                        return false;
                    }
                    DownloadListAdapter.this.showDialog(DownloadActivity.this, info);
                    return true;
                }
            });
        }

        private void showDialog(Context context, final DownloadInfo info) {
            // The index of each entry is the which value in the click handler below: 0 shares, 1
            // shows the location.
            String[] operation = new String[]{
                    getString(R.string.download_dialog_operation_share_resource),
                    getString(R.string.download_dialog_operation_filelocation),
            };
            AlertDialog.Builder build = new AlertDialog.Builder(context);
            build.setTitle(info.mTitle);
            build.setItems(operation, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        // share file
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        File file = new File(info.mFileName);
                        // The wildcard type lets the chooser offer any app that accepts a stream;
                        // the file goes out as a FileProvider URI with read permission granted.
                        intent.setType("*/*");
                        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(DownloadActivity.this,
                                "com.velbevan.pinshe.uniqueflag.zhuanfan.provider", file));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        startActivity(Intent.createChooser(intent, getString(R.string.download_dialog_operation_share_resource)));
                        dialog.dismiss();
                    } else if (which == 1) {
                        // show file location
                        showFileLocation(DownloadActivity.this, info);
                        dialog.dismiss();
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            // cancel operation
            build.setPositiveButton(getString(R.string.back), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = build.create();
            alertDialog.show();
        }

        /**
         * Shows the stored file path as the message of a simple dialog with a back button.
         */
        private void showFileLocation(Context context, final DownloadInfo info) {
            DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
            AlertDialog.Builder build = new AlertDialog.Builder(context);
            build.setTitle(getString(R.string.download_dialog_operation_filelocation));
            build.setMessage(info.mFileName);
            build.setPositiveButton(getString(R.string.back), cancelListener);
            AlertDialog dialog = build.create();
            dialog.show();
        }
    }

    class HolderDownloading {
        View mContainer;
        ImageView mIcon;
        TextView mFileName;
        ProgressBar mDownloadProgress;
        TextView mDownloadStatus;
        TextView mDownloadStep;
        ImageView mOperation;
        CheckBox mSelection;
    }

    class HolderDownloaded {
        View mContainer;
        ImageView mIcon;
        TextView mFileName;
        TextView mFileSize;
        TextView mDownloadTime;
        CheckBox mSelection;
    }

    /**
     * Orders larger download ids first. Example: ids 5 and 9 compare as 1, so 9 sorts before 5.
     * Explicit comparisons avoid the overflow that subtracting two longs into an int result could
     * cause.
     */
    public class MyComparator implements Comparator<DownloadInfo> {
        @Override
        public int compare(DownloadInfo item1, DownloadInfo item2) {
            return (item1.mId > item2.mId) ? -1 : ((item1.mId < item2.mId) ? 1 : 0);
        }
    }

    /**
     * Slides the editing header down over the normal header. The animation is started on the
     * header frame, but each frame moves mHeaderEditingView itself through setTranslationY. The
     * height is read from the current layout, so before layout it is 0 and the slide has no
     * distance; hence onResume defers this to idle.
     */
    private void showEditingHeaderView() {
        Byte state = (Byte) mHeaderEditingView.getTag();
        if (state == null) {
            state = mStateInited;
        }
        if (mStateHided != state && mStateInited != state) {
            return;
        }
        // Marking Showing right away blocks a second show or a hide until this slide ends.
        mHeaderEditingView.setTag(mStateShowing);

        mDownloadHeader.clearAnimation();
        final int height = mHeaderEditingView.getBottom() - mHeaderEditingView.getTop();
        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Example with height 100 and top 0: time 0 gives -100 (fully above), 0.5 gives
                // -50, 1 gives 0 (in place). Subtracting top keeps the offset relative to the
                // frame's top edge.
                int translation = (int) (interpolatedTime * height) - height;
                int top = mHeaderEditingView.getTop();
                mHeaderEditingView.setTranslationY(translation - top);
            }
        };
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Sets an initial offset and makes the view visible just before the first frame,
                // which then replaces the offset with the animated value.
                int translation = height;
                int top = mHeaderEditingView.getTop();
                mHeaderEditingView.setTranslationY(translation - top);
                mHeaderEditingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only once the slide ends does the state become Shown, which is what allows a
                // later hide.
                mHeaderEditingView.setTag(mStateShown);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        anim.setDuration(DEFAULT_DURATION);
        anim.setFillBefore(false);
        anim.setFillAfter(true);
        mDownloadHeader.startAnimation(anim);
    }

    /**
     * Reverse of showEditingHeaderView: slides the editing header up out of view, allowed only
     * from Shown or Inited.
     */
    private void hideEditingHeaderView() {
        Byte state = (Byte) mHeaderEditingView.getTag();
        if (state == null) {
            state = mStateInited;
        }
        if (state != mStateShown && state != mStateInited) {
            return;
        }
        mHeaderEditingView.setTag(mStateHiding);

        mDownloadHeader.clearAnimation();
        final int height = mHeaderEditingView.getBottom() - mHeaderEditingView.getTop();
        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Example with height 100: time 0 gives 0, 0.5 gives -50, 1 gives -100, moving the
                // header fully above its place.
                int translation = -(int) (interpolatedTime * height);
                int top = mHeaderEditingView.getTop();
                mHeaderEditingView.setTranslationY(translation - top);
            }
        };
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                int translation = 0;
                int top = mHeaderEditingView.getTop();
                mHeaderEditingView.setTranslationY(translation - top);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hided re-enables showing, and INVISIBLE keeps the header from covering the
                // normal header beneath it.
                mHeaderEditingView.setTag(mStateHided);
                mHeaderEditingView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        anim.setDuration(DEFAULT_DURATION);
        anim.setFillBefore(false);
        anim.setFillAfter(true);
        mDownloadHeader.startAnimation(anim);
    }

    /**
     * Fills the editing title's format string with the selected count; in normal mode the title is
     * left untouched.
     */
    private void updateEditedHeaderTitle() {
        if (mCurrentUIState == UI_STATE_EDITING) {
            mEditTitle.setText(String.format(getString(R.string.download_list_header_editing_title), "" + mSelectedIds.size()));
        }
    }
}
