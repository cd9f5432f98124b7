/*
 * Builds and shows app dialogs in several fixed layouts, picked by a type string: a checkbox
 * prompt, progress screens, a thumbnail-and-list picker and a voice prompt. Builder inflates the
 * layout when setType is called, routes setMessage text into that layout's views, and on create,
 * show or make attaches the view and resizes the window for full-screen and list types.
 * ThinQDialog itself only forwards show, isShowing and dismiss to the AlertDialog that make stores
 * in it. The voice type also plays a start sound through a SoundPool that the caller frees with
 * voiceRelease.
 */
package com.lge.conv.thingstv.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.conv.thingstv.R;
import com.lge.conv.thingstv.magiclink.CPListAdapter;
import com.lge.conv.thingstv.magiclink.DownloadImageTask;
import com.lge.conv.thingstv.utils.ResourceUtils;

public class ThinQDialog extends AlertDialog {
    /**
     * Set only by Builder.make; while null the wrapper acts as a plain AlertDialog of its own.
     */
    private AlertDialog mDialog;

    /**
     * Private so instances come only from Builder, which creates one in its constructor and fills
     * mDialog in make.
     */
    private ThinQDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void show() {
        // A wrapper from make shows the built dialog; its own base dialog never gets a content
        // view from Builder.
        if (mDialog != null) {
            mDialog.show();
        } else {
            super.show();
        }
    }

    @Override
    public boolean isShowing() {
        return (mDialog != null) ? mDialog.isShowing() : super.isShowing();
    }

    @Override
    public void dismiss() {
        // Both the built dialog and the wrapper's own base dialog are dismissed, so the call also
        // works when mDialog is null.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        super.dismiss();
    }

    public static class Builder extends AlertDialog.Builder {
        /**
         * The dialog from the latest createDialog call; each create, show or make builds a new one
         * and replaces it, and it is null before the first.
         */
        private AlertDialog dialog;
        /**
         * Content inflated by setType for the checkbox, progress, list and voice types; setMessage
         * and createDialog read it, and it stays null for the full-screen and transition types,
         * which pass their views to setView directly.
         */
        private View view;
        private ImageView voiceButton;
        private CheckBox mCheckBox;
        private Animation animation;
        private RelativeLayout voiceAnimation;
        private SoundPool soundPool;
        private CPListAdapter cpListAdapter;
        private String type, cpTitle, thumbnailURL;

        private final Context mContext;
        /**
         * True for the three full-screen types, so createDialog stretches the window to the whole
         * screen with a transparent background.
         */
        private boolean changeSize;
        private ThinQDialog thinqDialog;

        public Builder(@NonNull Context context) {
            super(context);
            mContext = context;
            // Stays "common" until setType or setListData, so setMessage passes straight to the
            // base builder.
            type = "common";
            thinqDialog = new ThinQDialog(context);
            changeSize = false;
        }

        /**
         * Only stores the data and the type; the list view is inflated later by setType("list"),
         * which reads these fields, so this must be called first for the title, thumbnail and
         * adapter to appear.
         */
        public void setListData(String Title, String url, CPListAdapter adapter) {
            type = "list";
            cpTitle = Title;
            thumbnailURL = url;
            cpListAdapter = adapter;
        }

        public AlertDialog getDialog() {
            return dialog;
        }

        /**
         * Inflates the layout for the given type at once, so later calls such as setMessage,
         * setClickListener or getCheckBoxStatus depend on the matching type already being set.
         * Strings not in the switch are stored but inflate nothing, and a null type throws a
         * NullPointerException when the switch runs.
         */
        public Builder setType(String type) {
            this.type = type;
            switch (type) {
                case "checkbox":
                    setCheckBoxView(mContext);
                    break;
                case "progress":
                    setProgressView(mContext);
                    break;
                case "fullscreen_progress":
                    setFullScreenProgressView(mContext);
                    changeSize = true;
                    break;
                case "list":
                    setListView(mContext);
                    break;
                case "voice":
                    setVoiceView(mContext);
                    break;
                case "transition_progress":
                    setTransitionProgressView(mContext);
                    changeSize = true;
                    break;
                case "frame_progress":
                    setTransmitProgressView(mContext);
                    changeSize = true;
                    break;
            }

            return this;
        }

        @Override
        public AlertDialog.Builder setMessage(int messageId) {
            AlertDialog.Builder retVal = this;
            // For checkbox, progress and voice, the text goes into the inflated layout and this
            // builder is returned; every other type, including "list", uses the base dialog
            // message.
            switch (type) {
                case "checkbox":
                    TextView message = view.findViewById(R.id.dialog_checkbox_message);
                    message.setText(messageId);
                    break;
                case "progress":
                    TextView desc = view.findViewById(R.id.connecting_desc);
                    desc.setText(messageId);
                    break;
                case "voice":
                    // The second guide string marks the listening state: the pulse animation runs
                    // and the button is hidden from accessibility services. Any other message id
                    // switches back to the idle look.
                    if(messageId == R.string.tv_voice_recognition_guide2){
                        voiceAnimation.startAnimation(animation);
                        voiceAnimation.setAlpha(1f);
                        voiceButton.setImageDrawable(ResourceUtils.getDrawable(mContext, R.drawable.tv_img_control_popup_voice_assistant_listening_bg));
                        voiceButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                        ImageView vt_ic = (ImageView) view.findViewById(R.id.tv_voice_ic);
                        vt_ic.setImageDrawable(ResourceUtils.getDrawable(mContext, R.drawable.tv_ic_control_popup_voice_assistant_listening));
                        TextView voice_text = (TextView) view.findViewById(R.id.tv_voice_text);
                        voice_text.setText(messageId);
                    } else{
                        voiceAnimation.clearAnimation();
                        voiceAnimation.setAlpha(0f);
                        voiceButton.setImageDrawable(ResourceUtils.getDrawable(mContext, R.drawable.tv_img_control_popup_voice_assistant_idle_bg_nor));
                        voiceButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                        // The content description is set again every time an accessibility event
                        // is initialized for the button, just before the base class fills in the
                        // event.
                        voiceButton.setAccessibilityDelegate(new View.AccessibilityDelegate(){
                            @Override
                            public void onInitializeAccessibilityEvent(@NonNull View host, @NonNull AccessibilityEvent event) {
                                voiceButton.setContentDescription(mContext.getResources().getString(R.string.tv_accessibility_tv_voice_recognition));
                                super.onInitializeAccessibilityEvent(host, event);
                            }
                        });
                        ImageView vt_ic = (ImageView) view.findViewById(R.id.tv_voice_ic);
                        vt_ic.setImageDrawable(ResourceUtils.getDrawable(mContext, R.drawable.tv_ic_control_popup_voice_assistant_idle));
                        TextView voice_text = (TextView) view.findViewById(R.id.tv_voice_text);
                        voice_text.setText(messageId);
                    }
                    break;
                default:
                    retVal = super.setMessage(messageId);
            }

            return retVal;
        }

        @Override
        public AlertDialog.Builder setMessage(@Nullable CharSequence message) {
            AlertDialog.Builder retVal = this;
            // Unlike the resource-id overload, there is no voice case here, so voice text given as
            // a CharSequence goes to the base dialog message.
            switch (type) {
                case "checkbox":
                    TextView message1 = view.findViewById(R.id.dialog_checkbox_message);
                    message1.setText(message);
                    break;
                case "progress":
                    TextView desc = view.findViewById(R.id.connecting_desc);
                    desc.setText(message);
                    break;
                default:
                    retVal = super.setMessage(message);
            }

            return retVal;
        }

        private void setCheckBoxView(Context context) {
            view = LayoutInflater.from(context).inflate(R.layout.tv_checkbox_dialog, null);
            mCheckBox = view.findViewById(R.id.dialog_checkbox);
            mCheckBox.setText(R.string.tv_epg_data_allow_checkbox);
        }

        private void setProgressView(Context context) {
            view = LayoutInflater.from(context).inflate(R.layout.tv_progress_dialog, null);
        }

        private void setFullScreenProgressView(Context context) {
            // Local view, not the field, so createDialog does not call setView a second time.
            View view = LayoutInflater.from(context).inflate(R.layout.tv_fullscreen_progress_dialog, null);
            setView(view);
        }

        private void setListView(Context context) {
            view = LayoutInflater.from(context).inflate(R.layout.tv_listview_dialog, null);
            ImageView thumbnailImage = view.findViewById(R.id.cp_thumbnail);
            RecyclerView listView = view.findViewById(R.id.cp_list);
            TextView title = view.findViewById(R.id.cp_title);
            title.setText(cpTitle);
            // The thumbnail downloads on the shared thread pool, so several dialogs can load
            // images in parallel and the dialog shows before the image arrives.
            DownloadImageTask task = new DownloadImageTask(thumbnailImage);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, thumbnailURL);
            if (cpListAdapter != null) {
                listView.setAdapter(cpListAdapter);
            }
            listView.setLayoutManager(new LinearLayoutManager(context));
            // The layout manager and divider are added even without an adapter, leaving an empty
            // but laid-out list.
            listView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        }

        /**
         * Can be called any number of times; after the first call the pool is null and later calls
         * do nothing.
         */
        public void voiceRelease() {
            if (soundPool != null) {
                soundPool.release();
                soundPool = null;
            }
        }

        private void setVoiceView(Context context) {
            view = LayoutInflater.from(context).inflate(R.layout.tv_voiceview_dialog, null);
            view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
                    // Play the start sound when the voice dialog window appears
                    if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
                        // A window shown again gets a new pool; the old one is released first
                        voiceRelease();
                        // SoundPool.Builder and AudioAttributes exist only from API 21, so older
                        // devices use the legacy constructor on the notification stream; both
                        // allow up to 8 streams.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                    .build();
                            soundPool = new SoundPool.Builder()
                                    .setAudioAttributes(audioAttributes)
                                    .setMaxStreams(8)
                                    .build();
                        } else {
                            soundPool = new SoundPool(8, AudioManager.STREAM_NOTIFICATION, 0);
                        }
                        // The listener plays the sample once loading finishes: full volume on both
                        // channels, priority 0, no loop, normal rate.
                        soundPool.load(mContext, R.raw.start, 1);
                        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                            @Override
                            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                                soundPool.play(sampleId, 1, 1, 0, 0, 1);
                            }
                        });
                    }
                    return super.dispatchPopulateAccessibilityEvent(host, event);
                }
            });
            voiceButton = view.findViewById(R.id.tv_voice_bg);
            TextView voice_text = view.findViewById(R.id.tv_voice_text);
            // The voice dialog opens in the listening text; setMessage with another id switches it
            // to the idle state.
            voice_text.setText(R.string.tv_voice_recognition_guide2);

            animation = AnimationUtils.loadAnimation(mContext, R.anim.tv_voice_animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            voiceAnimation = view.findViewById(R.id.tv_anim_voice);
            // The pulse starts as soon as the view is built, matching the listening text set
            // above.
            voiceAnimation.startAnimation(animation);
        }

        /**
         * voiceButton exists only after setType("voice"), so this must follow that call.
         */
        public void setClickListener(View.OnClickListener listener) {
            voiceButton.setOnClickListener(listener);
        }

        private void setTransitionProgressView(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.transition_progress_dialog, null);
            TextView msg1 = view.findViewById(R.id.transitionMSG1);
            TextView msg2 = view.findViewById(R.id.transitionMSG2);
            msg1.setText(R.string.tv_aplus_transition_msg1);
            msg2.setText(R.string.tv_aplus_transition_msg2);
            msg2.setVisibility(View.VISIBLE);
            setView(view);
        }

        /**
         * Reuses the transition layout, shows the frame-transmit text in the first line and hides
         * the second line entirely.
         */
        private void setTransmitProgressView(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.transition_progress_dialog, null);
            TextView msg1 = view.findViewById(R.id.transitionMSG1);
            TextView msg2 = view.findViewById(R.id.transitionMSG2);
            msg1.setText(R.string.tv_aplus_frame_transmit_msg);
            msg2.setVisibility(View.GONE);
            setView(view);
        }

        /**
         * mCheckBox is set only by setType("checkbox"); read it after the user has interacted with
         * the shown dialog.
         */
        public boolean getCheckBoxStatus() {
            return mCheckBox.isChecked();
        }

        /**
         * Returns the plain AlertDialog rather than a ThinQDialog; use make when the wrapper is
         * needed.
         */
        public AlertDialog show() {
            createDialog();
            dialog.show();

            return dialog;
        }

        @Override
        public AlertDialog create() {
            createDialog();
            return dialog;
        }

        /**
         * The same ThinQDialog instance is returned on every call, with its inner dialog replaced
         * by the newly built one.
         */
        public ThinQDialog make() {
            createDialog();
            thinqDialog.mDialog = dialog;

            return thinqDialog;
        }

        private void createDialog() {
            // Attaches the inflated content just before building, so setMessage can fill its views
            // first.
            if (view != null) {
                setView(view);
            }
            dialog = super.create();
            // Full-screen types take priority; the list size limit applies only to dialogs that
            // are not full screen.
            if (changeSize == true) {
                dialog = changeDialogSize(dialog);
            } else if (type.equals("list")) {
                dialog = limitDialogSize(dialog);
                // The adapter gets the new dialog so list items can act on it; this needs
                // setListData to have supplied a non-null adapter.
                cpListAdapter.setDialogInterface(dialog);
            }
        }

        private AlertDialog changeDialogSize(AlertDialog dialog) {
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                // The title feature is dropped and the window made to fill the screen, with a
                // transparent background so only the layout's own content shows.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                dialogWindow.setAttributes(lp);
                dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            return dialog;
        }

        /**
         * Caps the dialog at 90% of the visible display height, measured when this runs; for
         * example a 2000 px frame gives 1800 px. The list cap is 324 dp, which is 972 px at
         * density 3.0.
         */
        private AlertDialog limitDialogSize(AlertDialog dialog) {
            Rect displayRectangle = new Rect();
            Window window = dialog.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

            final int VIEW_MAX_HEIGHT = (int) (displayRectangle.height() * 0.9f);
            final int LIST_MAX_HEIGHT = dpToPx(mContext, 324);
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed at once so the sizing runs only after the first layout pass; later
                    // layouts would otherwise keep resetting the heights.
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    LinearLayout listLayout = view.findViewById(R.id.cp_list_layout);
                    int listHeight = view.findViewById(R.id.cp_list).getHeight();
                    int viewHeight = view.getHeight();
                    // A list shorter than the cap gets its container fixed to the list's measured
                    // height, so the container does not leave empty space below a short list.
                    if (listHeight < LIST_MAX_HEIGHT) {
                        listLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, listHeight));
                    }
                    // Only a content view taller than 90% of the frame changes the window, which
                    // becomes full width and exactly VIEW_MAX_HEIGHT tall.
                    if (viewHeight > VIEW_MAX_HEIGHT) {
                        WindowManager.LayoutParams lp = window.getAttributes();
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.height = VIEW_MAX_HEIGHT;
                        window.setAttributes(lp);
                    }
                }
            });
            return dialog;
        }

        private int dpToPx(Context context, int dp)
        {
            float density = context.getResources().getDisplayMetrics().density;
            // Rounds to the nearest pixel; for example 324 dp at density 2.625 is 850.5, which
            // becomes 851.
            return Math.round((float)dp * density);
        }
    }
}
