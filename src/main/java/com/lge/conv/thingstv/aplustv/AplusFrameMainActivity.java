/*
 * Lets the user fill five preview frames with photos from the device's image gallery and send
 * them, with a grayscale or original filter, to a TV through the smart TV service. onCreate builds
 * a progress dialog, the preview pager and a three-column photo grid, starts a background
 * MediaStore scan that fills photoItems, and registers a service listener. The grid adapter, the
 * pager adapter and this activity share the selectedPhotos slot list. sendFile packs the filter
 * name and one content URI per slot into JSON and sends it through the device's SendData feature.
 * Status updates and control results become handler messages that show or dismiss the dialog on
 * the main thread, then open the TV remote screen on success, stay here when storage is full, or
 * close on failure.
 */
package com.lge.conv.thingstv.aplustv;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.conv.thingstv.R;
import com.lge.conv.thingstv.dialog.ThinQDialog;
import com.lge.conv.thingstv.smarttv.Device;
import com.lge.conv.thingstv.smarttv.DeviceFeature;
import com.lge.conv.thingstv.smarttv.DeviceInfo;
import com.lge.conv.thingstv.smarttv.ServiceListenerCallback;
import com.lge.conv.thingstv.smarttv.SmartTvServiceDelegate;
import com.lge.conv.thingstv.smarttv.ThingsResultCallback;
import com.lge.conv.thingstv.ui.base.BaseActivity;
import com.lge.conv.thingstv.ui.tv.TVRemoteActivity;
import com.lge.conv.thingstv.ui.tv.TVRemoteIndicatorLayout;
import com.lge.lms.things.ThingsFeature;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AplusFrameMainActivity extends BaseActivity {

    private static final String TAG = AplusFrameMainActivity.class.getSimpleName();

    /**
     * Number of preview slots: initSelectedPhotos creates this many empty-path items, and sendFile
     * sends one URI per slot.
     */
    private final int FRAME_COUNT = 5;

    private RecyclerView photoListView;
    private AplusFramePhotoListAdapter photoListAdapter;

    private AplusFrameViewPager viewPager;
    private AplusFramePreviewPagerAdapter pagerAdapter;

    TVRemoteIndicatorLayout mIndicator;

    private LinearLayout leftButton;
    private LinearLayout rightButton;
    Button transmitButton;
    Button cancelButton;
    private TextView themeTitle;

    /**
     * Gallery images shown in the grid; the same list object is handed to the photo list adapter,
     * so onPostExecute fills it in place instead of replacing it.
     */
    private ArrayList<AplusFramePhotoItem> photoItems;
    /**
     * Slot list shared with pagerAdapter; it holds FRAME_COUNT items whose file paths feed
     * sendFile.
     */
    private ArrayList<AplusFramePhotoItem> selectedPhotos;

    /**
     * Foreground that replaces the dark overlay set in onCreate once a preview slot is clicked.
     */
    private Drawable transparent;
    private FrameLayout photoListWrapper;
    private LocalMediaAsyncTask mediaAsyncTask;

    SmartTvServiceDelegate mSmartTvService;
    private String mDeviceId;
    AlertDialog loadingDialog;
    /**
     * Filter name sent as the JSON "filter" field; changeFilter keeps it in step with the
     * adapters, and onCreate sets it to "grayscale" at once.
     */
    private String filterInfo = "original";

    /**
     * Message codes read by handler; FAIL lands in its final else branch, which also catches any
     * other code.
     */
    private final int LOADING = 0;
    private final int COMPLETE = 1;
    private final int FULL = 2;
    private final int FAIL = 3;
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_aplusframe_main);

        setTitle(R.string.tv_aplus_frame_select_title);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.getNavigationIcon().setAutoMirrored(true);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        }

        // The dialog can't be dismissed by touch; it is built here but shown only when a
        // "transferring" status arrives.
        ThinQDialog.Builder builder = new ThinQDialog.Builder(mContext);
        builder.setCancelable(false);
        builder.setType("frame_progress");
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acting on ACTION_UP runs the cancel once per press, and the isCanceled check
                // skips key releases whose press was cancelled.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && !event.isCanceled()) {
                    dialog.cancel();
                    cancelSend();
                    return true;
                }
                return false;
            }
        });
        loadingDialog = builder.create();

        // The device id picks the target device in sendFile and cancelSend.
        mDeviceId = getIntent().getStringExtra("deviceId");

        mIndicator = findViewById(R.id.pageIndicator);
        photoListView = findViewById(R.id.photoList);
        photoListWrapper = findViewById(R.id.photoListWrapper);
        leftButton = findViewById(R.id.aplus_frame_left_btn);
        rightButton = findViewById(R.id.aplus_frame_right_btn);
        transmitButton = findViewById(R.id.transmit_photo_btn);
        cancelButton = findViewById(R.id.cancel_btn);
        themeTitle = findViewById(R.id.theme);

        photoItems = new ArrayList<>();
        transparent = new ColorDrawable(ContextCompat.getColor(this, R.color.tv_color_transparent));

        mIndicator.setTabGravity(TabLayout.GRAVITY_CENTER);
        mIndicator.setSelectedTabIndicator(getResources().getDrawable(R.drawable.tv_remote_indicator, null));

        // Must run before pagerAdapter.setSelectedPhotos below, since selectedPhotos is created
        // here.
        initSelectedPhotos();

        // Each tab's accessibility text is formatted with its 1-based position and the tab total,
        // e.g. the second of three tabs gets (2, 3).
        for (int i = 0; i < mIndicator.getTabCount(); i++) {
            TabLayout.Tab tab = mIndicator.getTabAt(i);
            String description = mContext.getResources()
                    .getString(R.string.tv_accessibility_tab, (i + 1), (mIndicator.getTabCount()));
            tab.setContentDescription(description);
        }

        pagerAdapter = new AplusFramePreviewPagerAdapter(this);
        pagerAdapter.setmIndicator(mIndicator);
        pagerAdapter.setPreviewClickListener(previewClickListener);
        pagerAdapter.setSelectedPhotos(selectedPhotos);
        pagerAdapter.setTransmitButton(transmitButton);
        // The starting theme matches page 0, where changeFilter(true) below applies grayscale.
        pagerAdapter.setCurrentTheme(getString(R.string.tv_aplus_frame_signature));

        viewPager = findViewById(R.id.previewPager);
        // Swiping is off; pages change only through the arrow buttons and the page dots. ViewPager
        // clamps setCurrentItem, so pressing left on page 0 or right on the last page does nothing.
        viewPager.setPagingEnabled(false);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Margin is in pixels; an offscreen limit of 2 keeps up to two pages on each side of the
        // current one alive.
        viewPager.setPageMargin(200);
        viewPager.setOffscreenPageLimit(2);

        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 3);

        photoListView.setHasFixedSize(true);
        photoListView.setLayoutManager(layoutManager);
        // The decoration gets the same span count, 3, as the grid layout manager.
        photoListView.addItemDecoration(new AplusPhotoItemDecoration(getResources().getDimensionPixelSize(R.dimen.tv_item_layout_margin), 3));

        // The grid adapter also holds pagerAdapter, which links grid picks to the preview slots.
        photoListAdapter = new AplusFramePhotoListAdapter(this, photoItems, pagerAdapter);
        photoListView.setAdapter(photoListAdapter);

        // The grid stays dimmed until a preview slot is clicked in previewClickListener.
        photoListWrapper.setForeground(new ColorDrawable(ContextCompat.getColor(this, R.color.tv_color_80010101)));

        // Must come after both adapters exist, because changeFilter refreshes both.
        changeFilter(true);

        leftButton.setOnClickListener(v -> viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true));
        leftButton.setContentDescription(getResources().getString(R.string.tv_accessibility_left_arrow));

        rightButton.setOnClickListener(v -> viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true));
        rightButton.setContentDescription(getResources().getString(R.string.tv_accessibility_right_arrow));

        transmitButton.setOnClickListener(v -> sendFile());
        // Cancel closes the screen without sending anything.
        cancelButton.setOnClickListener(v -> finish());

        // Starts the gallery scan once; the task scans in the background, then fills photoItems
        // and notifies the adapter on the main thread.
        if (mediaAsyncTask == null) {
            mediaAsyncTask = new LocalMediaAsyncTask();
            mediaAsyncTask.execute();
        }

        // The listener registered here is removed in onDestroy; sendFile and cancelSend rely on
        // mSmartTvService being set.
        mSmartTvService = SmartTvServiceDelegate.getInstance(this);
        mSmartTvService.registerServiceListenerCallback(mServiceListener);
    }

    /**
     * Appends without clearing, so each call adds FRAME_COUNT more slots; onCreate calls it once.
     */
    private void initSelectedPhotos() {
        if (selectedPhotos == null) {
            selectedPhotos = new ArrayList<>(FRAME_COUNT);
        }

        for (int i = 0 ; i < FRAME_COUNT ; i++) {
            selectedPhotos.add(new AplusFramePhotoItem(""));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSmartTvService.removeServiceListenerCallback(mServiceListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // While a transfer is in progress, back asks the TV to stop and dismisses the dialog
        // instead of leaving the screen.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            cancelSend();
            loadingDialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Pushes the same flag to both adapters and redraws them so the grid and previews match, and
     * records the name that sendFile sends.
     */
    private void changeFilter(boolean grayscale) {
        pagerAdapter.setFilter(grayscale);
        pagerAdapter.notifyDataSetChanged();

        photoListAdapter.setFilter(grayscale);
        photoListAdapter.notifyDataSetChanged();

        filterInfo = grayscale ? "grayscale" : "original";
    }

    /**
     * Runs on the AsyncTask worker thread. It appends to the given list, newest first, and only the
     * file path column is read; the task hands the list to the adapter's on the main thread.
     */
    private void imageQuery(List<AplusFramePhotoItem> found) {
        // DATE_ADDED descending puts the newest images first.
        String ORDER_BY_NEWEST = MediaStore.Images.Media.DATE_ADDED + " DESC";

        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] fileProjection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
        // A null cursor leaves found empty, so the grid stays empty.
        Cursor cursor = getContentResolver().query(uri, fileProjection, null, null, ORDER_BY_NEWEST);

        if (null != cursor) {
            // Cache column indices.
            int pathColumn  = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

            while (cursor.moveToNext()) {
                String imagePath = cursor.getString(pathColumn);
                AplusFramePhotoItem item = new AplusFramePhotoItem(imagePath);
                found.add(item);
            }
            cursor.close();
        }
    }

    /**
     * Looks up the _ID of the MediaStore row whose DATA column matches filePath and appends it to
     * the external images URI. If no row matches or the query throws, photoId stays 0, so the URI
     * ends in "/0"; an unfilled slot has an empty path, which normally matches no row.
     */
    private Uri getUriFromPath(String filePath) {
        long photoId = 0;
        Uri photosUri = MediaStore.Images.Media.getContentUri("external");
        String[] projection = {MediaStore.Images.ImageColumns._ID};
        try {
            Cursor cursor = getContentResolver().query(photosUri, projection, MediaStore.Images.ImageColumns.DATA + " LIKE ?", new String[] { filePath }, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(projection[0]);
                    photoId = cursor.getLong(columnIndex);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For example, a matching row with _ID 42 yields the external images content URI followed
        // by "/42".
        return Uri.parse(photosUri.toString() + "/" + photoId);
    }

    /**
     * Turns SendData status updates from the service into dialog messages; statuses other than
     * "transferring" and "complete" are ignored.
     */
    ServiceListenerCallback mServiceListener = new ServiceListenerCallback() {
        @Override
        public void onDeviceFeatureUpdated(int serviceType, String deviceId, DeviceFeature.Feature deviceFeature) {
            if (deviceFeature.getThingsFeature() instanceof ThingsFeature.SendData) {
                ThingsFeature.SendData sendData = (ThingsFeature.SendData) deviceFeature.getThingsFeature();
                ThingsFeature.SendDataValue sendDataValue = ((ThingsFeature.SendDataValue) sendData.getValue());

                // The value is expected to be JSON with a "status" field; if parsing fails, status
                // keeps the raw string and is compared as is.
                String status = sendDataValue.getValue();
                try {
                    JSONObject jsonObject = new JSONObject(status);
                    status = jsonObject.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e(TAG, "Transmit Frame Status : " + status);
                // Case is ignored, so "Transferring" also shows the dialog.
                if (status.equalsIgnoreCase("transferring")) {
                    // The dialog and views must be touched only on the main thread, so the update
                    // is relayed through handler.
                    new Thread() {
                        @Override
                        public void run() {
                            Message messge = handler.obtainMessage(LOADING);
                            handler.sendMessage(messge);
                        }
                    }.start();

                } else if (status.equalsIgnoreCase("complete") ) {

                    // TRANSMIT FRAME IS COMPLETED.
                    new Thread() {
                        @Override
                        public void run() {
                            Message messge = handler.obtainMessage(COMPLETE);
                            handler.sendMessage(messge);
                        }
                    }.start();
                }

            }
        }
    };

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch the dialog, toasts and activity.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            if(msg.what == LOADING) {
                // Skips showing while the activity is finishing, when its window may be going
                // away.
                if (loadingDialog != null && !isFinishing()) {
                    loadingDialog.show();
                }
            } else if(msg.what == COMPLETE) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    String txt = mContext.getString(R.string.tv_aplus_frame_transmit_success1) + mContext.getString(R.string.tv_aplus_frame_transmit_success2);
                    Toast.makeText(mContext, txt, Toast.LENGTH_LONG).show();

                    Intent oIntent = new Intent(mContext, TVRemoteActivity.class);
                    // With CLEAR_TOP, if TVRemoteActivity is already on the back stack, the
                    // activities above it are removed and it comes to the front; finish() ends
                    // this screen either way.
                    oIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(oIntent);
                    finish();
                }
            } else if(msg.what == FULL) {
                // Storage full keeps this screen open so the user can change the selection and try
                // again.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    String txt = mContext.getString(R.string.tv_aplus_frame_transmit_storage_error1) + mContext.getString(R.string.tv_aplus_frame_transmit_storage_error2);
                    Toast.makeText(mContext, txt, Toast.LENGTH_LONG).show();
                }
            } else {
                // Reached from a failed send and from a successful cancel; both close the screen
                // after the failure toast.
                if(loadingDialog != null) {
                    loadingDialog.dismiss();
                    String txt = mContext.getString(R.string.tv_aplus_frame_transmit_fail1) + mContext.getString(R.string.tv_aplus_frame_transmit_fail2);
                    Toast.makeText(mContext, txt, Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }
    };

    /**
     * Called by the pager adapter when a preview slot is clicked.
     */
    public interface PreviewClickListener {
        void onClicked(int curPos, int prePos);
    }

    public PreviewClickListener previewClickListener = new PreviewClickListener() {
        @Override
        public void onClicked(int curPos, int prePos) {
            // The first click unlocks the grid for picking and removes its dim overlay.
            photoListAdapter.setSelectable(true);
            photoListWrapper.setForeground(transparent);

            // curPos is used as a grid position; a negative value skips scrolling but is still
            // passed to markSelectedItem.
            if (curPos >= 0) photoListView.smoothScrollToPosition(curPos);
            photoListAdapter.markSelectedItem(curPos, prePos);
            photoListAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Resends the device's SendData feature with type 1, keeping whatever value sendFile last set;
     * a true result posts FAIL, so a cancelled transfer shows the failure toast and closes the
     * screen.
     */
    public void cancelSend() {
        ThingsFeature.SendData sendData = null;
        ThingsFeature.SendDataValue sendDataValue = null;

        Device selectedDevice = mSmartTvService.getDevice(mDeviceId);
        // If the device lists several SendData features, the last one found is used.
        for (DeviceFeature.Feature features : selectedDevice.getFeatures()) {
            if (features.getThingsFeature() instanceof ThingsFeature.SendData) {
                sendData = (ThingsFeature.SendData) features.getThingsFeature();
                sendDataValue = ((ThingsFeature.SendDataValue) sendData.getValue());
            }
        }

        // Type 1 here and type 0 in sendFile tell the two requests apart on the same feature.
        if (sendDataValue != null) sendDataValue.setType(1);
        if (mSmartTvService != null) {
            if (sendData != null) {
                mSmartTvService.control(selectedDevice.getDeviceId(), sendData, new ThingsResultCallback() {
                    @Override
                    public void onThingsResult(boolean result, int reason) {
                        Log.d(TAG, "cancelSend result: " + result + ", reason: " + reason);

                        if (result == true) {
                            new Thread() {
                                @Override
                                public void run() {
                                    Message messge = handler.obtainMessage(FAIL);
                                    handler.sendMessage(messge);
                                }
                            }.start();
                        }
                    }
                });
            }
        }
    }

    /**
     * Builds a payload such as {"filter":"grayscale","uri":[...]} holding one URI per slot in slot
     * order, sets it as the SendData value with type 0, and sends it to the selected device.
     */
    public void sendFile() {
        ThingsFeature.SendData sendData = null;
        ThingsFeature.SendDataValue sendDataValue = null;

        Device selectedDevice = mSmartTvService.getDevice(mDeviceId);
        for (DeviceFeature.Feature features : selectedDevice.getFeatures()) {
            if (features.getThingsFeature() instanceof ThingsFeature.SendData) {
                sendData = (ThingsFeature.SendData) features.getThingsFeature();
                sendDataValue = ((ThingsFeature.SendDataValue) sendData.getValue());
            }
        }

        JSONArray jsonFileUris = new JSONArray();
        for (int i = 0; i < selectedPhotos.size(); i++) {
            Uri uri = getUriFromPath(selectedPhotos.get(i).getFilePath());
            jsonFileUris.put(uri);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("filter", filterInfo);
            jsonObject.put("uri", jsonFileUris);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }

        // With no SendData feature on the device nothing is sent and no dialog appears.
        if (sendDataValue != null) {
            sendDataValue.setType(0);
            sendDataValue.setValue(jsonObject.toString());

            mSmartTvService.control(selectedDevice.getDeviceId(), sendData, new ThingsResultCallback() {
                @Override
                public void onThingsResult(boolean result, int reason) {
                    Log.e(TAG, "Aplus Frame sendData result: " + result + ", reason: " + reason);
                    // A full TV maps to FULL and an unknown failure to FAIL. Any other reason posts
                    // nothing, leaving the dialog to be driven by the status updates in
                    // mServiceListener.
                    if (reason == DeviceInfo.CONTROL_REASON_CAPACITY_FULL) {
                        // TOTAL STORAGE IS FULL.
                        new Thread() {
                            @Override
                            public void run() {
                                Message messge = handler.obtainMessage(FULL);
                                handler.sendMessage(messge);
                            }
                        }.start();
                    } else if (reason == DeviceInfo.CONTROL_REASON_UNKNOWN) {
                        new Thread() {
                            @Override
                            public void run() {
                                Message messge = handler.obtainMessage(FAIL);
                                handler.sendMessage(messge);
                            }
                        }.start();
                    }
                }
            });
        }
    }

    /**
     * Only the first and last pages switch the theme; any page between them keeps the previous
     * filter and title.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Page 0 is the grayscale signature theme.
            if (position == 0) {
                changeFilter(true);
                themeTitle.setText(getString(R.string.tv_aplus_frame_signature));
                pagerAdapter.setCurrentTheme(getString(R.string.tv_aplus_frame_signature));
            } else if (position == viewPager.getAdapter().getCount() - 1) {
                changeFilter(false);
                themeTitle.setText(getString(R.string.tv_aplus_frame_original));
                pagerAdapter.setCurrentTheme(getString(R.string.tv_aplus_frame_original));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Collects images into its own list on the worker thread and merges them into photoItems on
     * the main thread, so the adapter's list changes only on the main thread.
     */
    public class LocalMediaAsyncTask extends AsyncTask<String, String, String> {
        private final List<AplusFramePhotoItem> found = new ArrayList<>();

        @Override
        protected String doInBackground(String... strings) {
            imageQuery(found);
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            if(photoListAdapter != null) {
                photoListAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Appends to the adapter's list; onCreate starts the task only once, so the images are
            // not added twice.
            photoItems.addAll(found);
            if(photoListAdapter != null) {
                photoListAdapter.notifyDataSetChanged();
            }
        }
    }
}
