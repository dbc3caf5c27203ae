/*
 * Asks the server for the latest version and records in the "setting" preferences whether it is
 * newer. If it is newer, the dialog shows its update log with buttons to install or download it,
 * to ignore this version, or to exit the app. The public checkAndShow overloads lead into a
 * private checkAndShow, which calls checkUpdate and, on a newer version, builds the fragment with
 * newInstance and adds it under TAG. A single static DownloadProgressListener is shared by every
 * instance. Its dialog field marks a dialog as pending or shown so later checks are skipped, its
 * downloading flag blocks new dialogs, and its download callbacks swap the dialog's buttons for a
 * progress bar.
 */
package com.valrirel.fangyan.activity.me;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weldevel.base.utils.DeviceUtils;
import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.CheckUpdateResult;
import com.valrirel.fangyan.act.model.VersionInfo;
import com.valrirel.fangyan.core.util.SPUtils;
import com.valrirel.fangyan.http.OtherApi;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.util.Map;

/**
 * A simple {@link DialogFragment} subclass. Create a instance of this fragment
 * using the {@link #newInstance(UpdateResponse, boolean)} factory method to
 * show update dialog.
 */
public class UpdateDialogFragment extends DialogFragment implements
		View.OnClickListener {

	/**
	 * Also used as the fragment tag when adding the dialog and when looking it up in
	 * dismiss(FragmentManager).
	 */
	private static final String TAG = UpdateDialogFragment.class
			.getSimpleName();
	private static final String ARG_INFO = "info";
	private static final String ARG_FORCE = "force";

	/**
	 * When true the dialog cannot be left: back key events are consumed, outside touches do not
	 * cancel it, the ignore box is hidden and the cancel button exits the app.
	 */
	private boolean forceUpdate = false;

	private CheckBox ignoreCheckBox;
	private ProgressBar progressBar;
	private Button okButton;
	private Button cancelButton;

	/**
	 * Static, so download callbacks registered with UmengUpdateAgent reach whichever dialog
	 * instance is current. Its dialog field also serves as the "dialog already pending" marker
	 * checked in checkAndShow.
	 */
	private static final DownloadProgressListener downloadListener = new DownloadProgressListener();
	private UpdateResponse updateResponse;

	/**
	 * Callback for checkUpdate. hasNewVersion is true only for a successful answer with a higher
	 * version code. result is null when the request failed or returned no CheckUpdateResult.
	 */
	public static interface CheckUpdateListener {

		public void onCheckUpdateResult(boolean hasNewVersion,
				CheckUpdateResult result);
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Point progress callbacks at this instance. This is cleared again in onDestroyView, so
		// the field is non-null only while a dialog is pending or its view exists.
		downloadListener.dialog = this;
		Bundle args = getArguments();
		updateResponse = (UpdateResponse) args.getSerializable(ARG_INFO);
		forceUpdate = args.getBoolean(ARG_FORCE, false);
		Dialog dialog = new Dialog(getActivity(), R.style.DialogConfirm);
		dialog.setContentView(R.layout.umeng_update_dialog);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returning true consumes back key events only in forced mode; otherwise back
				// dismisses the dialog as usual.
				return forceUpdate && event.getKeyCode() == KeyEvent.KEYCODE_BACK;
			}
		});
		cancelButton = (Button) dialog.findViewById(R.id.umeng_update_id_cancel);
		cancelButton.setOnClickListener(this);
		// A forced version cannot be skipped, so the ignore checkbox is hidden and the cancel
		// button is relabelled to exit.
		if (forceUpdate) {
			View checkBox = dialog.findViewById(R.id.umeng_update_id_check);
			checkBox.setVisibility(View.GONE);
			dialog.setCanceledOnTouchOutside(false);
			cancelButton.setText(R.string.exit_fangyan);
		}
		progressBar = (ProgressBar) dialog
				.findViewById(R.id.pb_update);
		// A maximum of 100 lets the value passed to OnDownloadUpdate be set directly as the bar's
		// progress.
		progressBar.setMax(100);
		okButton = (Button) dialog.findViewById(R.id.umeng_update_id_ok);
		okButton.setOnClickListener(this);
		TextView textView = (TextView) dialog
				.findViewById(R.id.umeng_update_content);
		textView.setText(updateResponse.updateLog);
		ignoreCheckBox = (CheckBox) dialog.findViewById(R.id.umeng_update_id_check);
		return dialog;
	}

	@Override
	public void onDestroyView() {
		// Clearing the static reference lets later checkAndShow calls show a dialog again, and
		// stops download callbacks from touching views of a destroyed dialog.
		downloadListener.dialog = null;
		super.onDestroyView();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.umeng_update_id_cancel:

			// In forced mode cancelling means leaving the app: the dialog is dismissed and the
			// application closes its activities.
			if (forceUpdate) {
				dismiss();
				((FangYanApplication) getActivity().getApplication()).closeAllActivity();
			} else {
				dismiss();
				// The ignore choice is stored only when cancelling. isIgnore then suppresses this
				// version on later checks unless the server marks it forced.
				if (ignoreCheckBox.isChecked()) {
					UmengUpdateAgent.ignoreUpdate(getActivity(), updateResponse);
				}
			}
			break;
		case R.id.umeng_update_id_ok:
			// If the package for this response is already downloaded it is installed at once;
			// otherwise a download starts with the shared listener so its progress appears in this
			// dialog. The dialog stays open in both cases.
			File path = UmengUpdateAgent.downloadedFile(getActivity(),
					updateResponse);
			if (path != null) {
				UmengUpdateAgent.startInstall(getActivity(), path);
			} else {
				UmengUpdateAgent.setDownloadListener(downloadListener);
				UmengUpdateAgent.startDownload(getActivity(), updateResponse);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * showError defaults to false, so having no update or a failed request shows no toast.
	 */
	public static void checkAndShow(FragmentActivity activity) {

		checkAndShow(activity, false);
	}

	public static void checkAndShow(FragmentActivity activity, boolean showError) {

		if (activity != null) {
			checkAndShow(activity, activity.getSupportFragmentManager(),
					showError);
		}
	}

	public static void checkAndShow(Fragment fragment) {

		checkAndShow(fragment, false);
	}

	/**
	 * Uses the child fragment manager so the dialog belongs to this fragment. Nothing happens if
	 * the fragment has no activity.
	 */
	public static void checkAndShow(Fragment fragment, boolean showError) {

		if (fragment.getActivity() != null) {
			checkAndShow(fragment.getActivity(),
					fragment.getChildFragmentManager(), showError);
		}
	}

	/**
	 * Dismisses the dialog added under TAG in this manager, if there is one.
	 */
	public static void dismiss(FragmentManager manager) {
		if (manager != null) {
			UpdateDialogFragment fragment = (UpdateDialogFragment) manager
					.findFragmentByTag(TAG);
			if (fragment != null) {
				fragment.dismiss();
			}
		}
	}

	/**
	 * The check is asynchronous. The dialog is added only if the version is newer, is not ignored
	 * (or is forced), no download is running and no dialog was marked meanwhile.
	 * commitAllowingStateLoss lets the add go through even if the response arrives after the host
	 * saved its state.
	 */
	private static void checkAndShow(final Context context,
			final FragmentManager manager, final boolean showError) {

		if (downloadListener.dialog != null) {
			// an update dialog is still attached, skip the check
			return;
		}

		UpdateDialogFragment.checkUpdate(context, new CheckUpdateListener() {

			@Override
			public void onCheckUpdateResult(boolean hasNewVersion,
					CheckUpdateResult result) {
				if (hasNewVersion) {
					UpdateResponse info = result.data.toUpdateResponse();
					boolean force = result.data.force_update;
					if (!UmengUpdateAgent.isIgnore(context, info) || force) {

						if (!downloadListener.downloading && downloadListener.dialog == null) {
							UpdateDialogFragment fragment = UpdateDialogFragment.newInstance(info, force);
							// Mark a dialog as attached now, before onCreateDialog runs.
							downloadListener.dialog = fragment;
							manager.beginTransaction().add(fragment, TAG)
									.commitAllowingStateLoss();
						}
					}
				} else {
					// With showError, a result without a newer version gives the "no update"
					// toast, while a null result (failed request) gives the network toast.
					if (showError) {
						if (result != null) {
							Toast.makeText(context, R.string.no_update_version,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context,
									R.string.network_break_alert,
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
	}
	
	/**
	 * Collects the hardware id, the manifest "channel" metadata and the installed versionCode,
	 * then sends them through OtherApi.checkUpdate. The defaults "gw" and 1 remain only if the
	 * package lookup throws. The hasNew flag is stored before the listener is called, so
	 * hasNewVersion already agrees with the callback.
	 */
	public static void checkUpdate(final Context context, final CheckUpdateListener listener) {
		String mac = DeviceUtils.getHardwareId(context);
		String psource = "gw";
		int versionCode = 1;
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			psource = appInfo.metaData.getString("channel");
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		final int localVer = versionCode;
		OtherApi.checkUpdate(new OnRequestListener() {

			@Override
			public void onResponse(String url, int code, Object object,
					int respCode, RequestParams params,
					Map<String, String> header) {
				if (code == 1 && object != null
						&& object instanceof CheckUpdateResult) {
					CheckUpdateResult result = (CheckUpdateResult) object;
					VersionInfo info = result.data;
					// For example, with localVer 12 a ver_code of 13 counts as new. A ver_code of
					// 12 reports no update with a non-null result.
					if (result.ok && info != null
							&& info.ver_code > localVer) {
						Log.v(TAG, "versionInfo:" + info);
						setHasNewVersion(context, true);
						listener.onCheckUpdateResult(true, result);
					} else {
						setHasNewVersion(context, false);
						listener.onCheckUpdateResult(false, result);
					}
				} else {
					setHasNewVersion(context, false);
					listener.onCheckUpdateResult(false, null);
				}
			}
		}, FangYanApplication.getContext(), mac, psource, "android", Build.VERSION.RELEASE, versionCode);
	}

	/**
	 * Uses Umeng's own check with the automatic popup turned off. Case 0 sets the flag and shows
	 * the dialog unless the version is ignored, cases 1 to 3 clear the flag, and the listener
	 * unregisters itself after one response.
	 */
	@Deprecated
	private static void updateWithUmeng(final Context context,
			final FragmentManager manager, final boolean showError) {
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int i, UpdateResponse updateResponse) {
				switch (i) {
				case 0:
					setHasNewVersion(context, true);
					if (!UmengUpdateAgent.isIgnore(context, updateResponse)) {
						UpdateDialogFragment.newInstance(updateResponse, showError).show(
								manager, TAG);
					}
					break;
				case 1:
				case 2:
				case 3:
					setHasNewVersion(context, false);
					break;
				default:
					break;
				}
				UmengUpdateAgent.setUpdateListener(null);
			}
		});
		UmengUpdateAgent.update(context);
	}

	/**
	 * Receives download callbacks. downloading stays true from start or progress until the
	 * download ends. View updates happen only while the referenced dialog is added to an activity.
	 */
	private static class DownloadProgressListener implements
			UmengDownloadListener {

		private UpdateDialogFragment dialog;
		private boolean downloading = false;

		private boolean isDialogAdded() {
			return dialog != null && dialog.isAdded();
		}

		@Override
		public void OnDownloadUpdate(int i) {
			downloading = true;
			if (isDialogAdded()) {
				Context context = dialog.getActivity();
				if (context != null) {
					// Visibility is checked before changing it, so repeated progress ticks do not
					// reset views that are already in the right state.
					if (dialog.cancelButton.getVisibility() != View.GONE) {
						dialog.cancelButton.setVisibility(View.GONE);
					}
					if (dialog.ignoreCheckBox.getVisibility() != View.GONE) {
						dialog.ignoreCheckBox.setVisibility(View.GONE);
					}
					if (dialog.progressBar.getVisibility() != View.VISIBLE) {
						dialog.progressBar.setVisibility(View.VISIBLE);
					}
					dialog.okButton.setText(context
							.getString(R.string.UMToast_IsUpdating));
				}
				dialog.progressBar.setProgress(i);
			}
		}

		@Override
		public void OnDownloadStart() {
			downloading = true;
			if (isDialogAdded()) {
				Context context = dialog.getActivity();
				if (context != null) {
					dialog.cancelButton.setVisibility(View.GONE);
					dialog.ignoreCheckBox.setVisibility(View.GONE);
					dialog.progressBar.setVisibility(View.VISIBLE);
					dialog.okButton.setText(context
							.getString(R.string.UMToast_IsUpdating));
				}
			}
		}

		@Override
		public void OnDownloadEnd(int i, String s) {
			// Once the download ends, a new dialog may be shown again, and the OK button is
			// relabelled so that tapping it runs onClick's install path.
			downloading = false;
			if (isDialogAdded() && dialog.getActivity() != null) {
				dialog.okButton.setText(dialog.getActivity().getString(
						R.string.UMUpdateNow));
			}
		}
	}

	/**
	 * The arguments go into a Bundle so they survive fragment recreation; onCreateDialog reads
	 * them back.
	 */
	@NonNull
	private static UpdateDialogFragment newInstance(
			UpdateResponse updateResponse, boolean force) {
		UpdateDialogFragment fragment = new UpdateDialogFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_INFO, updateResponse);
		args.putBoolean(ARG_FORCE, force);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Reads the flag last written by checkUpdate or updateWithUmeng. Returns false when nothing is
	 * stored or the stored value is not a Boolean.
	 */
	public static boolean hasNewVersion(Context context) {
		SPUtils sp = new SPUtils("setting", context);
		Object object = sp.get("hasNew", false);
		if (object != null && object instanceof Boolean) {
			return (Boolean) object;
		}
		return false;
	}

	private static void setHasNewVersion(Context context, boolean hasNewVersion) {
		SPUtils sp = new SPUtils("setting", context);
		sp.put("hasNew", hasNewVersion);
	}
}
