/*
 * Lets the user rename a registered TV and sends the new nickname through the shared
 * SmartTvServiceDelegate. onCreate resolves the product id from the launching intent, or from the
 * last id saved in private preferences, looks up the Device and fills the edit field with its
 * current name. A TextWatcher keeps the Save button and clear icon in step with the text and caps
 * the name at MAX_LENGTH bytes, and Save calls renameDevice, finishing on success. A service
 * listener, registered in onCreate and removed in onDestroy, relaunches the activity single-top
 * when the service connects, and onNewIntent then reloads the name. Leaving with unsaved or empty
 * text goes through a discard dialog.
 */
package com.lge.conv.thingstv.ui.tv;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.conv.thingstv.KeyboardAssistance;
import com.lge.conv.thingstv.R;
import com.lge.conv.thingstv.dialog.ThinQDialog;
import com.lge.conv.thingstv.smarttv.Device;
import com.lge.conv.thingstv.smarttv.DeviceInfo;
import com.lge.conv.thingstv.smarttv.ServiceListenerCallback;
import com.lge.conv.thingstv.smarttv.SmartTvServiceDelegate;
import com.lge.conv.thingstv.smarttv.ThinQThemeToolbar;
import com.lge.conv.thingstv.smarttv.ThingsResultCallback;
import com.lge.conv.thingstv.ui.base.BaseActivity;
import com.lge.conv.thingstv.utils.Utility;
import com.lge.lms.common.api.ApiClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TVRemoteSettingAliasActivity extends BaseActivity {

    private static final String TAG = TVRemoteSettingAliasActivity.class.getSimpleName();
    /**
     * The initial text is capped at this many characters, while the TextWatcher applies the same
     * number to the encoded byte count.
     */
    private static final int MAX_LENGTH = 100;

    ImageView mRemove;
    Button mSave;
    EditText mEdit;
    SmartTvServiceDelegate mSmartTvService;
    Device mDevice;
    String mProductId;
    AlertDialog mConfirmDialog;

    /**
     * This flag is cleared when a rename request is sent and set again only on failure, so
     * repeated taps cannot send a second request while one is pending.
     */
    private boolean mIsSaveBtnClickable = true;
    ServiceListenerCallback mServiceListener;
    /**
     * A single toast instance is kept so that its view's isShown state can stop the warning from
     * being queued again for every deleted character.
     */
    Toast mWarningToast;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_tvremote_setting_alias);
        KeyboardAssistance.assistActivity(this);

        setTitle(R.string.tv_setting_nickname_modify);

        // When the intent has no id, the last stored id is used instead. The onConnected relaunch
        // below is such a case, because its intent carries no extras.
        SharedPreferences pref = getSharedPreferences("productId", Context.MODE_PRIVATE);
        mProductId = getIntent().getStringExtra("productId");

        if (mProductId != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("productId", mProductId);
            editor.apply();
        } else {
            mProductId = pref.getString("productId", null);
        }

        ThinQThemeToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
        }

        this.mSmartTvService = SmartTvServiceDelegate.getInstance(getApplicationContext());
        // FLAG_ACTIVITY_SINGLE_TOP means that an instance already on top of its task receives
        // onNewIntent instead of a new instance being created.
        this.mServiceListener = new ServiceListenerCallback() {
            @Override
            public void onConnected(ApiClient apiClient) {
                Intent intent = new Intent(getApplicationContext(), TVRemoteSettingAliasActivity.this.getClass());

                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                startActivity(intent);
            }
        };

        this.mSmartTvService.registerServiceListenerCallback(this.mServiceListener);
        // When mDevice is null, the field starts empty and every comparison against the current
        // name is skipped.
        this.mDevice = this.mSmartTvService.getDevice(mProductId);

        this.mEdit = findViewById(R.id.tv_alias_editfield);
        this.mRemove = findViewById(R.id.tv_alias_editfield_remove);
        this.mSave = findViewById(R.id.tv_alias_edit_btn);

        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard request runs 100 ms later on the field's message queue rather than directly
        // inside onCreate.
        this.mEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(mEdit, 0);
            }
        }, 100);

        // Clearing the text fires the TextWatcher, which also hides this icon and disables Save.
        this.mRemove.setOnClickListener(v -> {
            mEdit.getText().clear();
            if (mRemove.getVisibility() == View.VISIBLE)
                mRemove.setVisibility(View.INVISIBLE);
        });

        String device_default_name = "";

        if (mDevice != null) {
            device_default_name = mDevice.getNickNameOrName();
        }

        this.mEdit.requestFocus();
        // The name is cut to at most MAX_LENGTH characters, so a 120-character name keeps its
        // first 100. The watcher is not attached yet, so the Save and clear-icon states below have
        // to be set by hand.
        this.mEdit.setText(device_default_name.substring(0, Math.min(device_default_name.length(), MAX_LENGTH)));

        int size = mEdit.getText().length();
        mEdit.setSelection(size);

        // Save starts disabled for the unchanged current name. If truncation shortened the name,
        // the text differs from it and Save stays enabled.
        if (mDevice != null && mDevice.getNickNameOrName().equals(this.mEdit.getText().toString())) {
            this.mSave.setEnabled(false);
        }

        if (size > 0)
            this.mRemove.setVisibility(View.VISIBLE);

        this.mWarningToast = Toast.makeText(this, R.string.tv_setting_nickname_max_toast, Toast.LENGTH_SHORT);
        this.mEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int nowLength = mEdit.getText().length();
                // The size is the byte length in the platform default charset (UTF-8 on Android),
                // not the character count. For example, a Hangul syllable counts 3 bytes, so 33 of
                // them make 99 bytes and a 34th makes 102.
                int nowSize = mEdit.getText().toString().getBytes().length;

                if (nowSize > 0) {
                    if (mRemove.getVisibility() == View.INVISIBLE)
                        mRemove.setVisibility(View.VISIBLE);

                    // Whitespace-only text cannot be saved, and neither can the current name. The
                    // comparison uses untrimmed text, so the current name plus a trailing space
                    // enables Save.
                    if (!mEdit.getText().toString().trim().isEmpty()) {
                        if (mDevice != null && mDevice.getNickNameOrName().equals(mEdit.getText().toString())) {
                            mSave.setEnabled(false);
                        } else {
                            mSave.setEnabled(true);
                        }
                    } else
                        mSave.setEnabled(false);
                } else {
                    mRemove.setVisibility(View.INVISIBLE);
                    mSave.setEnabled(false);
                }

                // Limit the nickname by its byte size, dropping the last character when over the limit
                if (nowSize >= MAX_LENGTH) {
                    // Suggestions are off while the size is at or above the limit. The else branch
                    // restores plain text input once the size falls below the limit.
                    mEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

                    if (nowSize > MAX_LENGTH) {
                        // The last inserted character goes. Deleting fires this watcher again, so
                        // characters are removed one at a time until the size is back within the
                        // limit. The toast is not shown again while it is still visible.
                        mEdit.getText().delete(start + count - 1, start + count);

                        if (!mWarningToast.getView().isShown()) {
                            mWarningToast.show();
                        }
                    }
                } else if ((mEdit.getInputType() & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) == InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) {
                    mEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        this.mSave.setOnClickListener(v -> {
            if (this.mIsSaveBtnClickable) {
                this.mIsSaveBtnClickable = false;
                // The name is trimmed before sending, so leading and trailing spaces are never
                // part of the saved nickname.
                String device_new_name = mEdit.getText().toString().trim();
                mSmartTvService.renameDevice(mProductId, device_new_name, new ThingsResultCallback() {
                    @Override
                    public void onThingsResult(boolean isSuccess, int errorCode) {
                        Log.d(TAG, "change nickname result = " + isSuccess + ", reason: " + errorCode);
                        // Failure codes other than the duplicate case are only logged. Every
                        // failure re-enables Save.
                        if (isSuccess) {
                            Toast.makeText(TVRemoteSettingAliasActivity.this, R.string.tv_setting_alias_change, Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            // 7: the nickname is already in use
                            if (errorCode == DeviceInfo.CONTROL_REASON_DUPLICATED_DATA) {
                                Toast.makeText(TVRemoteSettingAliasActivity.this, R.string.tv_nickname_duplicated, Toast.LENGTH_SHORT).show();
                            }

                            mIsSaveBtnClickable = true;
                        }
                    }
                });
            }
        });

        // These constraints, built in code, place the scroll view between the top and the button
        // bar, pin the bar to the bottom, and hang the guide below the edit area.
        ConstraintLayout layout = findViewById(R.id.alias_layout);
        ConstraintSet set = new ConstraintSet();
        set.clone(layout);

        set.connect(R.id.scroll_view, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(R.id.scroll_view, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        set.connect(R.id.scroll_view, ConstraintSet.BOTTOM, R.id.alias_btn_layout, ConstraintSet.TOP);
        set.connect(R.id.alias_btn_layout, ConstraintSet.TOP, R.id.scroll_view, ConstraintSet.BOTTOM);
        set.connect(R.id.alias_btn_layout, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        set.connect(R.id.alias_btn_layout, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);

        set.connect(R.id.tv_alias_edit_guide_layout, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(R.id.tv_alias_edit_guide_layout, ConstraintSet.TOP, R.id.alias_edit, ConstraintSet.BOTTOM);

        set.applyTo(layout);
        this.mEdit.setTextDirection(Utility.isRTLLanguage(this) ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Save is enabled only for a changed, non-blank name, so that case and an empty field both
        // ask before discarding. Blank but non-empty text, or an unchanged name, leaves at once.
        if (this.mSave.isEnabled() || this.mEdit.getText().length() == 0) {
            showConfirmDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The device may have been unavailable in onCreate, so it is looked up again by the stored
        // id. The setText below runs the watcher, which recomputes Save, and here the text is not
        // truncated.
        if (mDevice == null) {
            mDevice = mSmartTvService.getDevice(mProductId);
        }

        mEdit.setText(mDevice != null ? mDevice.getNickNameOrName() : "");

        int length = mEdit.getText().length();
        if (length > 0)
            mRemove.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // This pairs with the registration in onCreate, so the delegate stops holding this
        // activity's listener.
        this.mSmartTvService.removeServiceListenerCallback(mServiceListener);
        this.mServiceListener = null;
    }

    private boolean isSpecialCharacter(CharSequence str) {
        Pattern p = Pattern.compile("[\\ud83c\\u2700-\\u27bf\\udde6-\\uddff\\ud800-\\udbff\\udc00-\\udfff\\u0023-\\u0029\\ufe0f\\u20e3\\u3299\\u3297\\u303d\\u3030\\u24c2\\udd70-\\udd71\\udd7e-\\udd7f\\udd8e\\udd91-\\udd9a\\udde6-\\uddff\\ude01-\\ude02\\ude1a\\ude2f\\ude32-\\ude3a\\ude50-\\ude51\\u203c\\u2049\\u25aa-\\u25ab\\u25b6\\u25c0\\u25fb-\\u25fe\\u00a9\\u00ae\\u2122\\u2139\\ud83c\\udc04\\u2600-\\u26FF\\u2b05\\u2b06\\u2b07\\u2b1b\\u2b1c\\u2b50\\u2b55\\u231a\\u231b\\u2328\\u23cf\\u23e9-\\u23f3\\u23f8-\\u23fa\\udccf\\u2934\\u2935\\u2190-\\u21ff\\{\\}\\[\\]\\/?.,;:|\\)*~`!^\\-_+<>@\\#$%&\\\\\\=\\(\\'\\\"¥£■□●○◇■□●×÷₩€•°※¤《》¡¿]");
        Matcher m = p.matcher(str);
        return m.find();
    }

    private boolean isWhiteSpacesStopCharacter(CharSequence str) {
        boolean result = false;
        Pattern pattern = Pattern.compile("[\\u0020]");
        Matcher matcher = pattern.matcher(str.subSequence(1,2));
        if(matcher.find()) {
            Pattern pattern2 = Pattern.compile("[\\u002e]");
            Matcher matcher2 = pattern2.matcher(str.subSequence(0,1));
            if(matcher2.find()) {
                result = true;
            }
        }
        return result;
    }

    private void showConfirmDialog() {
        View content = getLayoutInflater().inflate(R.layout.tv_dialog_without_title, null);
        TextView v = content.findViewById(R.id.body_desc);
        v.setText(R.string.tv_dialog_discard_text);

        // Because the dialog is not cancelable, it closes only through its two buttons, which
        // mClickListener handles.
        this.mConfirmDialog = new ThinQDialog.Builder(this)
                .setView(content)
                .setNegativeButton(R.string.tv_dialog_no, mClickListener)
                .setPositiveButton(R.string.tv_dialog_discard, mClickListener)
                .setCancelable(false)
                .create();

        this.mConfirmDialog.show();
    }

    /**
     * No only dismisses the dialog, and Discard finishes the activity. The dismiss is skipped once
     * the activity is finishing or destroyed, which is always true after Discard.
     */
    DialogInterface.OnClickListener mClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    finish();
                    break;
            }

            if (!TVRemoteSettingAliasActivity.this.isFinishing() && !TVRemoteSettingAliasActivity.this.isDestroyed()) {
                dialog.dismiss();
            }
        }
    };
}
