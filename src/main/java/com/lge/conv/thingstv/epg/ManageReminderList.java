/*
 * Activity listing reminders for the device named by the "device_id" extra through
 * ManageReminderListAdapter, with a browse mode and a delete mode. The toolbar item enters delete
 * mode, which swaps the action bar for a select-all view with a count and shows a footer. The
 * footer Cancel button, back, the progress dialog's Cancel button and task completion leave it.
 * Deleting goes from the confirmation dialog to deleteSelectedItems, which shows a progress dialog
 * and runs DeleteItemTask off the main thread. The mode flag and both dialog-visibility flags are
 * saved to the bundle, and onCreate re-shows the dialog that was open.
 */
package com.lge.conv.thingstv.epg;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.conv.thingstv.R;
import com.lge.conv.thingstv.dialog.ThinQDialog;
import com.lge.conv.thingstv.smarttv.ThinQThemeToolbar;
import com.lge.conv.thingstv.ui.base.BaseActivity;

public class ManageReminderList extends BaseActivity {
    private static final String TAG = ManageReminderList.class.getSimpleName();
    /**
     * Bundle keys for the three flags written in onSaveInstanceState and read back in onCreate.
     */
    private static final String KEY_MODE = "mode";
    private static final String KEY_SHOWN_DELETE_DIALOG = "shown_delete_dialog";
    private static final String KEY_SHOWN_DELETING_DIALOG = "shown_deleting_dialog";
    private RelativeLayout mNoResultView;
    private ListView mListView;
    private LinearLayout mFooterView;
    private Context mContext;
    private ManageReminderListAdapter mAdapter;
    /**
     * True while the selection UI is shown. setMode writes it without refreshing the views, and
     * updateUIMode applies it.
     */
    private boolean mIsDeleteMode;
    /**
     * These mirror dialog visibility. Each is set true only after show() and cleared by the
     * dialog's dismiss listener.
     */
    private boolean mIsDeleteDialogShown;
    private boolean mIsDeletingDialogShown;
    private AlertDialog mDeleteDialog;
    private AlertDialog mDeletingDialog;
    /**
     * Kept so the progress dialog's Cancel button can cancel the running deletion.
     */
    private DeleteItemTask mDeleteItemTask;
    private String mDeviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_manage_reminder_list);
        setTitle(R.string.tv_reminder_list);

        // Flags are restored before the views are built, so the matching dialog can be re-shown at
        // the end of onCreate.
        if (savedInstanceState != null) {
            mIsDeleteMode = savedInstanceState.getBoolean(KEY_MODE);
            mIsDeleteDialogShown = savedInstanceState.getBoolean(KEY_SHOWN_DELETE_DIALOG);
            mIsDeletingDialogShown = savedInstanceState.getBoolean(KEY_SHOWN_DELETING_DIALOG);
        }

        ThinQThemeToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
        }

        Intent intent = getIntent();
        // Passed straight to the adapter; it is null when the extra is absent.
        mDeviceId = intent.getStringExtra("device_id");

        mContext = this;
        mAdapter = new ManageReminderListAdapter(this, mDeviceId);
        mListView = findViewById(R.id.reminder_list);
        mListView.setAdapter(mAdapter);
        // The adapter serves as both the data source and the item click handler.
        mListView.setOnItemClickListener(mAdapter);
        mNoResultView = findViewById(R.id.reminder_no_result);
        mFooterView = findViewById(R.id.footer);
        mFooterView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The footer is only visible in delete mode; the check keeps a stray click from
                // rebuilding the UI.
                if (mIsDeleteMode) {
                    mIsDeleteMode = false;
                    ManageReminderList.this.updateUIMode(mIsDeleteMode);
                    invalidateOptionsMenu();
                }
            }
        });
        mFooterView.findViewById(R.id.delete_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
        // At most one dialog is re-shown, and the confirmation takes precedence over the progress
        // dialog.
        if (mIsDeleteDialogShown) {
            showDeleteDialog();
        } else if (mIsDeletingDialogShown) {
            showDeletingDialog();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing here fires the dismiss listeners and clears the flags. onSaveInstanceState
        // has already run by this point, so the saved values still record the open dialog.
        if (mDeleteDialog != null && mDeleteDialog.isShowing()) {
            mDeleteDialog.dismiss();
        }

        if (mDeletingDialog != null && mDeletingDialog.isShowing()) {
            mDeletingDialog.dismiss();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_MODE, mIsDeleteMode);
        outState.putBoolean(KEY_SHOWN_DELETE_DIALOG, mIsDeleteDialogShown);
        outState.putBoolean(KEY_SHOWN_DELETING_DIALOG, mIsDeletingDialogShown);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.tv_epg_reminder_list_delete, menu);
        // Forces the delete entry into the toolbar instead of the overflow menu.
        menu.findItem(R.id.btn_reminder_list).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // onCreate never calls updateUIMode, so a delete mode restored from the bundle takes
        // effect here, once the menu is built.
        if (mIsDeleteMode) {
            updateUIMode(mIsDeleteMode);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Reruns after each invalidateOptionsMenu. The entry is hidden in delete mode and disabled
        // while the adapter is empty.
        menu.findItem(R.id.btn_reminder_list).setVisible(!mIsDeleteMode);
        menu.findItem(R.id.btn_reminder_list).setEnabled(mAdapter.getCount() > 0);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.btn_reminder_list:
                mIsDeleteMode = true;
                updateUIMode(mIsDeleteMode);
                invalidateOptionsMenu();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Back first leaves delete mode; only a second press closes the activity.
        if (mIsDeleteMode) {
            mIsDeleteMode = false;
            updateUIMode(mIsDeleteMode);
            invalidateOptionsMenu();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Builds the confirmation dialog. Yes starts deleteSelectedItems before dismissing, and every
     * dismissal clears mIsDeleteDialogShown through the listener.
     */
    private void showDeleteDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.tv_delete_selected_items_popup, null);
        TextView deleteDesc = view.findViewById(R.id.delete_selected_items_desc);
        deleteDesc.setText(R.string.tv_delete_this_reminder);

        mDeleteDialog = new ThinQDialog.Builder(mContext)
                .setTitle(R.string.tv_delete_reminder)
                .setView(view)
                .setPositiveButton(R.string.tv_dialog_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                deleteSelectedItems();
                                dialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                })
                .setNegativeButton(R.string.tv_dialog_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mIsDeleteDialogShown = false;
                    }
                })
                .create();

        // A dialog on a finishing or destroyed activity is not shown, and the flag then stays
        // false, so nothing is restored for it.
        if (!isFinishing() && !isDestroyed()) {
            mDeleteDialog.show();
            mIsDeleteDialogShown = true;
        }
    }

    /**
     * Progress dialog for a running deletion. setCancelable(false) blocks back and outside
     * touches, leaving the Cancel button as the only way out besides task completion.
     */
    private void showDeletingDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.tv_deleting_selected_items_popup, null);
        mDeletingDialog = new ThinQDialog.Builder(mContext)
                .setView(view)
                .setNegativeButton(R.string.tv_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                // cancel(false) does not interrupt the worker thread. It marks the
                                // task cancelled, so AsyncTask skips onPostExecute, which is why
                                // the mode is reset here instead.
                                if (mDeleteItemTask != null && mDeleteItemTask.getStatus() != AsyncTask.Status.FINISHED) {
                                    mDeleteItemTask.cancel(false);
                                }
                                if(mIsDeleteMode) {
                                    mIsDeleteMode = false;
                                    updateUIMode(mIsDeleteMode);
                                    invalidateOptionsMenu();
                                }
                                dialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mIsDeletingDialogShown = false;
                    }
                })
                .setCancelable(false)
                .create();

        if (!isFinishing() && !isDestroyed()) {
            mDeletingDialog.show();
            mIsDeletingDialogShown = true;
        }
    }

    /**
     * Reapplies the current mode to the action bar, footer and menu without changing it. Pair it
     * with setMode after the selection or mode changes.
     */
    protected void updateUIModeFromAdapter() {
        updateUIMode(mIsDeleteMode);
        invalidateOptionsMenu();
    }

    /**
     * Does nothing until the adapter exists. Delete mode replaces the title and up arrow with a
     * custom select-all view and shows the footer. Browse mode restores them, reloads the list and
     * picks the list or the empty view. The adapter is told of the mode last.
     */
    private void updateUIMode(boolean deleteMode) {
        if (mAdapter != null) {
            ActionBar actionBar = getSupportActionBar();

            if (deleteMode) {
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                // The custom view is inflated again on each call, so the count text and checkbox
                // listener are always bound to the current view.
                actionBar.setCustomView(R.layout.tv_action_bar_select_all);
                actionBar.setDisplayHomeAsUpEnabled(false);

                final TextView countText = actionBar.getCustomView().findViewById(R.id.action_bar_selected_item_count);

                countText.setText(getString(R.string.tv_selected_item_number, mAdapter.getSelectedCount()));

                CheckBox checkBox = actionBar.getCustomView().findViewById(R.id.action_bar_select_all_checkbox);
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stays false when the click does not come from a CheckBox, which clears
                        // every selection.
                        boolean isCheck = false;

                        if (v instanceof CheckBox) {
                            CheckBox checkBox = (CheckBox) v;
                            isCheck = checkBox.isChecked();
                        }

                        String stringForAccessibility = isCheck ? getString(R.string.tv_accessibility_checked)
                                : getString(R.string.tv_accessibility_not_checked);

                        // Selection is forced and the list refreshed before the count is read, so
                        // the label shows the new total.
                        mAdapter.forceCheckedAllCheckBox(isCheck);
                        mAdapter.updateList();
                        countText.setText(getString(R.string.tv_selected_item_number, mAdapter.getSelectedCount()));

                        v.announceForAccessibility(stringForAccessibility);
                    }
                });

                // Delete stays disabled until at least one reminder is selected.
                mFooterView.findViewById(R.id.delete_button).setEnabled(mAdapter.getSelectedCount() != 0);
                mFooterView.setVisibility(View.VISIBLE);
            } else {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setDisplayShowCustomEnabled(false);
                mFooterView.setVisibility(View.GONE);
                // The list is reloaded before getCount is read, so the empty view reflects current
                // data.
                mAdapter.updateList();
                mListView.setVisibility(mAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
                mNoResultView.setVisibility(mAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
            }

            mAdapter.notifyUIModeChanged(deleteMode);
        }
    }

    /**
     * Writes only the field; call updateUIModeFromAdapter to make the views match.
     */
    protected void setMode(boolean isDeleteMode) {
        mIsDeleteMode = isDeleteMode;
    }

    /**
     * The progress dialog appears before the task starts. THREAD_POOL_EXECUTOR runs the task in
     * parallel rather than on AsyncTask's default serial queue. Each call replaces the stored task
     * reference.
     */
    public void deleteSelectedItems() {
        showDeletingDialog();
        mDeleteItemTask = new DeleteItemTask();
        mDeleteItemTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * An inner class, so it reaches the activity's adapter, mode and dialogs directly.
     */
    public class DeleteItemTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            if (mAdapter != null) {
                // The task passes itself to the adapter, which does the actual removal on the
                // worker thread.
                mAdapter.deleteSelectedDevices(this);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread only when the task was not cancelled. It refreshes the
            // adapter, leaves delete mode, which reloads the list, and then dismisses the progress
            // dialog.
            mAdapter.notifyDataSetChanged();

            if (mIsDeleteMode) {
                mIsDeleteMode = false;
                updateUIMode(mIsDeleteMode);
                invalidateOptionsMenu();
            }

            if (mDeletingDialog != null && mDeletingDialog.isShowing()) {
                mDeletingDialog.dismiss();
            }

            // Closes the screen once no reminders remain.
            if (mAdapter.getCount() == 0) {
                finish();
            }
        }
    }
}
