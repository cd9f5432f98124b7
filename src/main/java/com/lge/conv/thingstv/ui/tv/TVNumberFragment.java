/*
 * Shows a remote-control number pad for one TV and turns each tap into a key code sent through a
 * SmartTVController. onCreateView registers a device listener, subscribes to the host activity's
 * product stream, then lays out the keys from the device's country and version and wires the click
 * handlers; onDestroyView removes the listener and the subscription. Each product emission sets
 * the controller's device and enables the keys only while the TV is connected and powered. The
 * service listener keeps mTV current, and the CS key reads it at tap time; setProductId must run
 * before the view is created, because both the layout and the listener match devices by that id.
 */
package com.lge.conv.thingstv.ui.tv;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.conv.thingstv.R;
import com.lge.conv.thingstv.database.entities.stateData.TVStateData;
import com.lge.conv.thingstv.smarttv.Device;
import com.lge.conv.thingstv.smarttv.ServiceListenerCallback;
import com.lge.conv.thingstv.smarttv.SmartTVController;
import com.lge.conv.thingstv.smarttv.SmartTvServiceDelegate;

import io.reactivex.disposables.Disposable;

public class TVNumberFragment extends Fragment {

    private static final String TAG = TVNumberFragment.class.getSimpleName();

    /** fragment fields */
    Context mContext;

    /**
     * Shared delegate from getInstance, used to look up the device by mProductId and to register
     * and remove mServiceListener.
     */
    SmartTvServiceDelegate mService;
    /**
     * Sends every key code from this fragment; its device is replaced on each non-null product
     * emission.
     */
    SmartTVController mController;
    /**
     * Looked up once in decideButtonLayout and then replaced by mServiceListener. While it is
     * null, the global layout is chosen and the CS key sends nothing.
     */
    Device mTV;
    /**
     * Product subscription made in onCreateView and disposed in onDestroyView.
     */
    private Disposable dpTvRemote;

    /** view elements */

    /* key layouts */
    LinearLayout mNumberBtnLayout; /* number button layout */
    LinearLayout mChBtnLayoutJP; /* JP version keys */
    LinearLayout mChBtnLayoutJP_row1; /* JP version keys first row */
    LinearLayout mChBtnLayoutJP_row2; /* JP version keys second row */
    LinearLayout mGlobalKeyLayout; /* global key layout */
    LinearLayout mJPKeyLayout; /* JP key layout */

    /* key buttons */
    ImageView mNumberList;
    ImageView mNumberRemote; /* Upper left Button [Remote] */
    TextView mNumber0;
    TextView mNumber1;
    TextView mNumber2;
    TextView mNumber3;
    TextView mNumber4;
    TextView mNumber5;
    TextView mNumber6;
    TextView mNumber7;
    TextView mNumber8;
    TextView mNumber9;
    TextView mNumber10;
    TextView mNumber11;
    TextView mNumber12;
    ImageButton mRightArrowJP;
    ImageButton mLeftArrowJP;
    ImageButton mBt3;
    ImageButton mBtD;
    ImageButton mBtBS;
    ImageButton mBtCS;
    ImageButton mbtData;
    ImageButton mBt4kBS;
    ImageButton mBt4kCS;
    View mBtnOffset2;
    View mBtnOffset3;

    /** fields */
    String mProductId;

    /**
     * Memory for the CS key, used only when channel_mode is neither 5 nor 6; it holds JP_CS1 or
     * JP_CS2 after a press. It starts empty, so the first fallback press takes the else path.
     */
    String JP_TEMP = "";
    String JP_CS1 = "CS1";
    String JP_CS2 = "CS2";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tv_remote_number, container, false);
        mContext = view.getContext();

        // One registration is added per created view and removed again in onDestroyView.
        mService = SmartTvServiceDelegate.getInstance(mContext);
        mService.registerServiceListenerCallback(mServiceListener);
        // The controller must exist before the subscription below, because that callback calls
        // setDevice on it.
        mController = new SmartTVController(mContext);

        mNumberBtnLayout = view.findViewById(R.id.remote_number);
        mChBtnLayoutJP = view.findViewById(R.id.chBtnLayoutJP);
        mChBtnLayoutJP_row1 = view.findViewById(R.id.chBtnLayoutJP_row1);
        mChBtnLayoutJP_row2 = view.findViewById(R.id.chBtnLayoutJP_row2);
        mGlobalKeyLayout = view.findViewById(R.id.global_key);
        mJPKeyLayout = view.findViewById(R.id.jp_key);
        mNumberList = view.findViewById(R.id.number_list);
        mNumberRemote = view.findViewById(R.id.number_remote);
        mNumber0 = view.findViewById(R.id.number0);
        mNumber1 = view.findViewById(R.id.number1);
        mNumber2 = view.findViewById(R.id.number2);
        mNumber3 = view.findViewById(R.id.number3);
        mNumber4 = view.findViewById(R.id.number4);
        mNumber5 = view.findViewById(R.id.number5);
        mNumber6 = view.findViewById(R.id.number6);
        mNumber7 = view.findViewById(R.id.number7);
        mNumber8 = view.findViewById(R.id.number8);
        mNumber9 = view.findViewById(R.id.number9);
        mNumber10 = view.findViewById(R.id.number10);
        mNumber11 = view.findViewById(R.id.number11);
        mNumber12 = view.findViewById(R.id.number12);
        mRightArrowJP = view.findViewById(R.id.rightArrow);
        mLeftArrowJP = view.findViewById(R.id.leftArrow);
        mBt3 = view.findViewById(R.id.bt3);
        mBtD = view.findViewById(R.id.btD);
        mBtBS = view.findViewById(R.id.btBS);
        mBt4kBS = view.findViewById(R.id.bt4KBS);
        mBtCS = view.findViewById(R.id.btCS);
        mBt4kCS = view.findViewById(R.id.bt4KCS);
        mbtData = view.findViewById(R.id.btData);
        mBtnOffset2 = view.findViewById(R.id.bt_offset2);
        mBtnOffset3 = view.findViewById(R.id.bt_offset3);

        /*
         * Data binding
         */
        TVRemoteActivity activity = (TVRemoteActivity) getActivity();
        // The host must be a TVRemoteActivity, or the cast above throws. Each emission decides the
        // controller's target and the enabled state of every key.
        dpTvRemote = activity.getViewModel().getProduct()
                .subscribe(tv -> {
                    // A null emission leaves the controller and every key as they were.
                    if (tv != null) {
                        Log.e(TAG, "tv device info is updated!" );
                        // The controller follows the latest emitted TV, which is a separate path
                        // from the mTV used for layout and the CS key.
                        mController.setDevice(tv);
                        // Keys start disabled for each emission. Any state other than CONNECTED,
                        // or power off, leaves them all disabled.
                        boolean enabled = false;
                        if((tv.stateData().state() == TVStateData.TV_STATE.CONNECTED) && (tv.stateData().powerStatus())){
                            // power on , server connected
                            enabled = true;
                        }
                        // The null checks keep a key absent from the inflated layout from
                        // throwing. The same flag goes to every key, including the JP arrows.
                        if(mNumberList != null) mNumberList.setEnabled(enabled);
                        if(mNumberRemote != null) mNumberRemote.setEnabled(enabled); /* Upper left Button [Remote] */
                        if(mNumber0 != null) mNumber0.setEnabled(enabled);
                        if(mNumber1 != null) mNumber1.setEnabled(enabled);
                        if(mNumber2 != null) mNumber2.setEnabled(enabled);
                        if(mNumber3 != null) mNumber3.setEnabled(enabled);
                        if(mNumber4 != null) mNumber4.setEnabled(enabled);
                        if(mNumber5 != null) mNumber5.setEnabled(enabled);
                        if(mNumber6 != null) mNumber6.setEnabled(enabled);
                        if(mNumber7 != null) mNumber7.setEnabled(enabled);
                        if(mNumber8 != null) mNumber8.setEnabled(enabled);
                        if(mNumber9 != null) mNumber9.setEnabled(enabled);
                        if(mNumber10 != null) mNumber10.setEnabled(enabled);
                        if(mNumber11 != null) mNumber11.setEnabled(enabled);
                        if(mNumber12 != null) mNumber12.setEnabled(enabled);
                        if(mBt3 != null) mBt3.setEnabled(enabled);
                        if(mBtD != null) mBtD.setEnabled(enabled);
                        if(mBtBS != null) mBtBS.setEnabled(enabled);
                        if(mBt4kBS != null) mBt4kBS.setEnabled(enabled);
                        if(mBtCS != null) mBtCS.setEnabled(enabled);
                        if(mBt4kCS != null) mBt4kCS.setEnabled(enabled);
                        if(mbtData != null) mbtData.setEnabled(enabled);
                        if(mRightArrowJP != null) mRightArrowJP.setEnabled(enabled);
                        if(mLeftArrowJP != null) mLeftArrowJP.setEnabled(enabled);
                    }
                });
        if(!dpTvRemote.isDisposed()) Log.d(TAG, "TVRemote View Model is not disposed.");

        // Runs only after every view is found. The layout is decided once here from the device
        // known now, and later device updates do not redo it.
        decideButtonLayout();
        // Sets listeners without null checks, so every button it touches must be present in
        // tv_remote_number.
        setButtonController();

        return view;
    }

    private void decideButtonLayout() {
        /*
         * 0. Check availability of some buttons
         *
         * 1. JP - channel buttons version
         * CASE A : >= 4.5
         *   => 'mChBtnLayoutJP' will appear.
         *   => Button mBt4kBS and button mBt4kCS will be displayed.
         * CASE B : < 4.5
         *   => 'mChBtnLayoutJP' will appear.
         *   => Button mBtnOffset2/3 will be displayed.
         * 2. GLOBAL - channel buttons NOT show version
         *   => 'mChBtnLayoutJP' will disappear.
         */

        mTV = mService.getDevice(mProductId);

        // These defaults cover a missing device: version 0 and not JP, which leads to the global
        // layout.
        float webOSVersion = 0;
        boolean isCountryJP = false;

        if (mTV != null) {
            // The version is read as a float from the device data, for example 4.5 or 4.0.
            webOSVersion = mTV.getThingsDevice().getData().getFloat("web_os_version");
            isCountryJP = "JP".equals(mTV.getThingsDevice().getCountry());
        }

        // see only one of two
        mGlobalKeyLayout.setVisibility((isCountryJP) ? View.GONE : View.VISIBLE);
        mJPKeyLayout.setVisibility((isCountryJP) ? View.VISIBLE : View.GONE);

        if (mTV != null && isCountryJP) {
            // set weight
            float commonWeight = 0.82f;
            // Height 0 with weight 0.82 lets the weight size the number pad, so room remains for
            // mChBtnLayoutJP. The else branch instead uses MATCH_PARENT with weight 1.0.
            LinearLayout.LayoutParams weightParam = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,
                    0,
                    commonWeight);
            mNumberBtnLayout.setLayoutParams(weightParam);
            mChBtnLayoutJP.setVisibility(View.VISIBLE);

            // bt4K visibility
            boolean ableTo4K = ( webOSVersion >= 4.5);
            mBt4kBS.setVisibility( (ableTo4K) ? View.VISIBLE : View.GONE );
            mBt4kCS.setVisibility( (ableTo4K) ? View.VISIBLE : View.GONE );
            mBtnOffset2.setVisibility( (ableTo4K) ? View.GONE : View.VISIBLE );
            mBtnOffset3.setVisibility( (ableTo4K) ? View.GONE : View.VISIBLE );
        } else {
            LinearLayout.LayoutParams weightParam = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    1.0f);
            mNumberBtnLayout.setLayoutParams(weightParam);
            mChBtnLayoutJP.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroyView() {
        // Pairs with the listener and the product subscription of onCreateView
        mService.removeServiceListenerCallback(mServiceListener);
        // Disposing ends the product subscription, so its callback stops touching the views of
        // this destroyed layout.
        dpTvRemote.dispose();
        super.onDestroyView();
    }

    /**
     * Must be called before onCreateView. The id is read there by decideButtonLayout and on every
     * mServiceListener callback.
     */
    public void setProductId(String productUUID) {
        this.mProductId = productUUID;
    }

    /**
     * Each handler sends one fixed code through mController and does not check the connection
     * itself. Views disabled by the product subscription do not deliver clicks.
     */
    private void setButtonController() {
        mNumberRemote.setOnClickListener(v -> {
            mController.remoteKeyEvent( 1100008 );
        });

        mNumberList.setOnClickListener( v -> {
            mController.remoteKeyEvent( 1100007 );
        });

        // Digit keys send the numpad key of the digit. mNumber10 to mNumber12 send 2100154 to
        // 2100156.
        mNumber0.setOnClickListener( (v) -> {
            mController.remoteKeyEvent( KeyEvent.KEYCODE_NUMPAD_0 );
        });

        mNumber1.setOnClickListener( (v) -> {
            mController.remoteKeyEvent( KeyEvent.KEYCODE_NUMPAD_1 );
        });

        mNumber2.setOnClickListener( (v) -> {
            mController.remoteKeyEvent( KeyEvent.KEYCODE_NUMPAD_2 );
        });

        mNumber3.setOnClickListener( (v) -> {
            mController.remoteKeyEvent( KeyEvent.KEYCODE_NUMPAD_3 );
        });

        mNumber4.setOnClickListener( (v) -> {
            mController.remoteKeyEvent( KeyEvent.KEYCODE_NUMPAD_4 );
        });

        mNumber5.setOnClickListener( (v) -> {
            mController.remoteKeyEvent( KeyEvent.KEYCODE_NUMPAD_5 );
        });

        mNumber6.setOnClickListener( (v) -> {
            mController.remoteKeyEvent( KeyEvent.KEYCODE_NUMPAD_6 );
        });

        mNumber7.setOnClickListener( (v) -> {
            mController.remoteKeyEvent( KeyEvent.KEYCODE_NUMPAD_7 );
        });

        mNumber8.setOnClickListener( (v) -> {
            mController.remoteKeyEvent( KeyEvent.KEYCODE_NUMPAD_8 );
        });

        mNumber9.setOnClickListener( (v) -> {
            mController.remoteKeyEvent( KeyEvent.KEYCODE_NUMPAD_9 );
        });

        mNumber10.setOnClickListener( (v) -> {
            mController.remoteKeyEvent( 2100154 );
        });
        mNumber11.setOnClickListener( (v) -> {
            mController.remoteKeyEvent( 2100155 );
        });
        mNumber12.setOnClickListener( (v) -> {
            mController.remoteKeyEvent( 2100156 );
        });

        // mBt3, mBtD, mBtCS, mBtBS, mbtData, mBt4kBS, mBt4kCS
        // these buttons are from JP version
        mBt3.setOnClickListener( (v) -> {
            mController.remoteKeyEvent( 2100001 );
        });

        mBtD.setOnClickListener( (v) -> {
            mController.remoteKeyEvent( 2100002 );
        });

        mBtBS.setOnClickListener( (v) -> {
            mController.remoteKeyEvent( 2100003 );
        });

        mBtCS.setOnClickListener( (v) -> {
            // toggles between CS1 and CS2
            if (mTV != null) {
                // channel_mode is read from the latest mTV at tap time. Example: mode 5 sends
                // 2100005 and stores JP_CS2, and mode 6 sends 2100004 and stores JP_CS1.
                int chMode = mTV.getThingsDevice().getData().getInt("channel_mode");

                if (chMode == 5) {
                    // CS1
                    mController.remoteKeyEvent(2100005);
                    JP_TEMP = JP_CS2;
                } else if (chMode == 6) {
                    // CS2
                    mController.remoteKeyEvent(2100004);
                    JP_TEMP = JP_CS1;
                } else {
                    // Only TEMP status
                    if (JP_TEMP != null && JP_TEMP.equals(JP_CS1)) {
                        mController.remoteKeyEvent(2100004);

                        JP_TEMP = JP_CS2;
                    } else {
                        mController.remoteKeyEvent(2100005);

                        JP_TEMP = JP_CS1;
                    }
                }
            }
        });

        mbtData.setOnClickListener( v -> {
            mController.remoteKeyEvent( 2100008 );
        });

        mBt4kBS.setOnClickListener( v -> {
            mController.remoteKeyEvent( 2100006 );
        });

        mBt4kCS.setOnClickListener( v -> {
            mController.remoteKeyEvent( 2100007 );
        });

        // The arrows page between the two JP key rows by showing one row and hiding the other;
        // they send no key code.
        mRightArrowJP.setOnClickListener( v -> {
            mChBtnLayoutJP_row1.setVisibility(View.GONE);
            mChBtnLayoutJP_row2.setVisibility(View.VISIBLE);
        });

        mLeftArrowJP.setOnClickListener( v -> {
            mChBtnLayoutJP_row2.setVisibility(View.GONE);
            mChBtnLayoutJP_row1.setVisibility(View.VISIBLE);
        });

    }

    /**
     * Replaces mTV on every update of this remote's TV, whatever the type. Layout and key
     * visibility are not recomputed here.
     */
    ServiceListenerCallback mServiceListener = new ServiceListenerCallback() {
        @Override public void onDeviceUpdated(int type, Device device) {
            // The ids are compared with equals against mProductId, so while mProductId is still
            // null no device matches. Only mTV is assigned; no view changes here.
            if (device.getDeviceId().equals(mProductId)) {
                mTV = device;
            }
        }
    };
}
