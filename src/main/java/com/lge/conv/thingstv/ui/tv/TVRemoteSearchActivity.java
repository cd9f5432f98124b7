/*
 * Sends text typed in the action bar search field to the TV's TextSearch feature. onCreate builds
 * the custom action bar, routes both the keyboard search action and the search button to search(),
 * and finds the TextSearch feature of the device named by the "productId" extra. search() clones
 * that feature, sets mode 0 and the text, and posts it to the main-thread handler. The handler
 * calls control and finishes the activity once the result arrives, whether it succeeded or not.
 */
package com.lge.conv.thingstv.ui.tv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lge.conv.thingstv.R;
import com.lge.conv.thingstv.smarttv.Device;
import com.lge.conv.thingstv.smarttv.DeviceFeature;
import com.lge.conv.thingstv.smarttv.SmartTvServiceDelegate;
import com.lge.conv.thingstv.smarttv.ThinQThemeToolbar;
import com.lge.conv.thingstv.smarttv.ThingsResultCallback;
import com.lge.conv.thingstv.ui.base.BaseActivity;
import com.lge.conv.thingstv.utils.Utility;
import com.lge.lms.things.ThingsFeature;

import java.util.List;

public class TVRemoteSearchActivity extends BaseActivity {

    private final String TAG = TVRemoteSearchActivity.class.getSimpleName();

    private SmartTvServiceDelegate mSmartTvService;

    private ImageButton mClearButton, mSearchButton;
    private EditText mSearchText;
    private Device mTv;
    private String mDeviceId;
    private ThingsFeature.TextSearch mTextSearch;

    /**
     * Message whose obj is a HandlerMessage carrying the device id and the prepared TextSearch
     * clone.
     */
    private final int MSG_SEND_TEXT_SEARCH = 1000;
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEND_TEXT_SEARCH:
                    if (mSmartTvService != null) {
                        // The feature was stored as Object and is cast back to TextSearch here.
                        HandlerMessage handlerMsg = (HandlerMessage) msg.obj;
                        mSmartTvService.control(handlerMsg.deviceId, (ThingsFeature.TextSearch)handlerMsg.deviceFeature, new ThingsResultCallback() {
                            @Override
                            public void onThingsResult(boolean result, int reason) {
                                Log.d(TAG, "result: " + result + ", reason: " + reason);
                                // Finishes on both success and failure; the result is only logged.
                                finish();
                            }
                        });
                    }
                    break;

                default:
                    break;
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSmartTvService = SmartTvServiceDelegate.getInstance(getApplicationContext());

        setContentView(R.layout.tv_activity_tvremote_search);

        setTitle(R.string.tv_search);

        // Final so the delayed keyboard Runnable below can use it.
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        ThinQThemeToolbar actionToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(actionToolbar);

        // actionbar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.tv_action_bar_search);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The search field, clear button and search button belong to the custom action bar view,
        // not the activity layout.
        mSearchText = (EditText) actionBar.getCustomView().findViewById(R.id.input_text);
        mSearchText.setHint(R.string.tv_voice_search_hint);
        mSearchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchText.requestFocus();
        mSearchText.setTextDirection(Utility.isRTLLanguage(this) ? View.TEXT_DIRECTION_RTL
                : View.TEXT_DIRECTION_LTR);
        mSearchText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String searchText = s.toString();
                // Shows the clear button only while the field has text. mClearButton is assigned
                // later in onCreate, before any text can be typed.
                mClearButton.setVisibility(searchText.length() == 0 ? View.GONE
                        : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean handled = false;
                // Only the search action is consumed; returning false lets other editor actions
                // get their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    handled = true;
                }
                return handled;
            }
        });

        // display keyboard in edittext after delay
        mSearchText.postDelayed(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(mSearchText, 0);
            }
        }, 100);

        mClearButton = (ImageButton)actionBar.getCustomView().findViewById(R.id.clear_btn);
        mClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged, which hides the clear button again.
                mSearchText.setText("");
            }
        });

        mSearchButton = (ImageButton)actionBar.getCustomView().findViewById(R.id.search_program_btn);
        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {            
            	search();
            }
        });

        Intent intent = getIntent();
        if(intent != null) {
            // A missing extra, an unknown device or a device without TextSearch leaves mTextSearch
            // null, and search() then does nothing.
            mDeviceId = intent.getStringExtra("productId");
            if(mDeviceId != null) {
                mTv = mSmartTvService.getDevice(mDeviceId);
                if(mTv != null) {
                    List<DeviceFeature.Feature> features = mTv.getFeatures();
                    for(DeviceFeature.Feature feature : features) {
                        // Features are DeviceFeature wrappers here; when several wrap a
                        // TextSearch, the last one is kept.
                        if(feature.getThingsFeature() instanceof ThingsFeature.TextSearch)
                            mTextSearch = (ThingsFeature.TextSearch) feature.getThingsFeature();
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Does nothing when no TextSearch feature was found or the field is empty. For input "news", a
     * clone gets mode 0 and value "news" and is posted with mDeviceId.
     */
    public void search() {
    	if(mTextSearch != null && mSearchText.getText().toString().length() > 0) {
            try {
                // The clone carries the typed text, so mTextSearch itself stays unchanged between
                // searches.
                ThingsFeature.TextSearch textSearch = mTextSearch.clone();

                textSearch.setMode(0);
                textSearch.setValue(mSearchText.getText().toString());
                HandlerMessage handlerMsg = new HandlerMessage(mDeviceId, textSearch);
                mHandler.sendMessage(mHandler.obtainMessage(MSG_SEND_TEXT_SEARCH, handlerMsg));
            } catch (CloneNotSupportedException e) {
                Log.e(TAG, "CloneNotSupportedException");
            }

        }
    }

    /**
     * Packs the device id and feature into one object, since a Message carries a single obj.
     */
    static class HandlerMessage {
        String deviceId;
        Object deviceFeature;
        HandlerMessage(String id, Object feature) {
            deviceId = id;
            deviceFeature = feature;
        }
    }
}
