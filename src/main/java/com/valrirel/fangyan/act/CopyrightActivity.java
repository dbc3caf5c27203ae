package com.valrirel.fangyan.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.weldevel.base.utils.JacksonUtils;
import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.adapter.CopyrightVideoAdapter;
import com.valrirel.fangyan.act.dialog.ConfirmDialog;
import com.valrirel.fangyan.act.dialog.CopyrightVideoOpDialog;
import com.valrirel.fangyan.act.dialog.InputDialog;
import com.valrirel.fangyan.act.frag.BaseFragment;
import com.valrirel.fangyan.act.frag.CommonWebFragment2;
import com.valrirel.fangyan.act.model.CopyrightVideo;
import com.valrirel.fangyan.act.model.PageParams;
import com.valrirel.fangyan.act.view.CopyrightVideoView;
import com.valrirel.fangyan.act.view.NoDataLoadingView;
import com.valrirel.fangyan.act.view.ptrrefresh.PtrFrameLayout;
import com.valrirel.fangyan.act.view.pullableview.GeneralPullToRefreshLayout;
import com.valrirel.fangyan.activity.shooting.NetworkMonitor;
import com.valrirel.fangyan.activity.shooting.NoTaskPlayerActivity;
import com.valrirel.fangyan.activity.shooting.TastConfirmDialogFragment;
import com.valrirel.fangyan.activity.shooting.TipsUpload;
import com.valrirel.fangyan.core.db.RecordFile;
import com.valrirel.fangyan.service.BackendBridge;
import com.valrirel.fangyan.service.IUploadCallback;
import com.valrirel.fangyan.service.upload.UploadStatus;
import com.valrirel.fangyan.service.upload.UploadTask;
import com.valrirel.fangyan.core.util.CommonUtil;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.Api;
import com.valrirel.fangyan.http.data.BaseData;
import com.valrirel.fangyan.http.data.DelCopyrightVideoParam;
import com.valrirel.fangyan.http.data.GetCopyrightVideoParam;
import com.valrirel.fangyan.http.data.GetVideoParam;
import com.valrirel.fangyan.http.data.HangupData;
import com.valrirel.fangyan.http.data.HangupParser;
import com.valrirel.fangyan.http.data.PublicVideoParam;
import com.valrirel.fangyan.http.data.RenameVideoParam;
import com.valrirel.fangyan.http.data.VideoData;
import com.valrirel.fangyan.http.data.VideoList;
import com.valrirel.fangyan.http.imp.IData;
import com.valrirel.fangyan.http.imp.IDataCallback;
import com.valrirel.fangyan.setting.AppNetConfig;

import java.util.ArrayList;
import java.util.List;

public class CopyrightActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView>, CopyrightVideoOpDialog.CopyrightVideoOpListener,
		CopyrightVideoView.CopyrightVideoClickListener, NoDataLoadingView.NoDataRefresh{

	private static final String TAG = CopyrightActivity.class.getSimpleName();

	private TextView titleText;

	private View backButton;

	private PullToRefreshListView videoListView;

	/**
	 * Single list shared by the adapter and every merge and lookup method; local upload items sit
	 * before remote videos, and insertRemoteVideos relies on that order.
	 */
	private ArrayList<CopyrightVideo> videos;
	private CopyrightVideoAdapter adapter;

	/**
	 * Built with 1 and 8; loadVideos compares each page's size with getPageSize() and advances the
	 * page number only after a full page.
	 */
	private PageParams pageParams = new PageParams(1, 8);

	private Api api;
	private BackendBridge uploadBridge;

	/**
	 * True only for pull-up loads, so the error and "no more" toasts appear for those and not for
	 * first-page reloads.
	 */
	private boolean loadingMore;
	/**
	 * Stays true until the first load finishes, so clearList resets the list and shows the loading
	 * state only before any data has arrived.
	 */
	private boolean firstLoad = true;

	private ListView listView;

	private NoDataLoadingView emptyView;

	/**
	 * Created on first use and then reused; closeOpDialogIfMatches checks it so the dialog can be
	 * dismissed when its upload item finishes.
	 */
	private CopyrightVideoOpDialog opDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData must run before initViews, because initViews builds the adapter on videos and
		// its first-page load uses api.
		initData();
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addCallback in initData, so the shared bridge stops calling back into this
		// finished activity.
		uploadBridge.removeCallback(uploadCallback);
	}

	@Override
	public void onBackPressed() {
		// A fragment layered over the list is closed first; the activity finishes only when no
		// fragment consumed the back press.
		if(!onBackFragment())
			finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		Log.v(TAG, "onPullDownToRefresh");
		loadingMore = false;
		loadFirstPage();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		Log.v(TAG, "onPullUpToRefresh");
		loadingMore = true;
		loadVideos(false);
	}

	@Override
	public void goBack(String data) {
		super.goBack(data);
		// Only when a fragment was closed is data parsed as hang-up info, which, if valid, updates
		// that remote video's price in the list.
		if(onBackFragment())
			handleHangup(new HangupParser().parse(data));
	}

	@Override
	protected boolean onBackFragment() {
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if (fragments == null)
			return false;
		int last = fragments.size() - 1;
		// Walks fragments from the most recently added and skips null slots. A non-BaseFragment in
		// frame_root is removed and consumes the press, while one elsewhere ends the walk with
		// false. A BaseFragment consumes the press only if its own onBackPressed returns true.
		for (int i = last; i >= 0; i--) {
			Fragment frag = fragments.get(i);
			if (frag == null)
				continue;
			if (!(frag instanceof BaseFragment)) {
				if (frag.getId() == R.id.frame_root) {
					CommonUtil.removeFragment(this, frag);
					return true;
				}
				return false;
			}
			if (((BaseFragment) frag).onBackPressed())
				return true;
		}
		return false;
	}

	private void initData() {
		api = new Api(this);
		uploadBridge = BackendBridge.getInstance();
		// Registered here and removed in onDestroy; the callback posts every event to the UI
		// thread before touching the list.
		uploadBridge.addCallback(uploadCallback);
		videos = new ArrayList<CopyrightVideo>();
	}

	private void initViews() {
		setContentView(R.layout.copyright_video_list);
		titleText = (TextView) findViewById(R.id.common_title_text);
		backButton = findViewById(R.id.common_title_back);
		videoListView = (PullToRefreshListView) findViewById(R.id.video_list);

		titleText.setText(R.string.title_copyright);
		backButton.setOnClickListener(this);

		adapter = new CopyrightVideoAdapter(this, videos);
		// BOTH enables pull-down, which reloads page one, and pull-up, which fetches the next
		// page.
		videoListView.setMode(PullToRefreshBase.Mode.BOTH);
		videoListView.setOnRefreshListener(this);
		listView = videoListView.getRefreshableView();
		listView.setItemsCanFocus(true);
		listView.setAdapter(adapter);

		emptyView = (NoDataLoadingView) findViewById(R.id.video_list_empty);
		emptyView.setNoDataRefreshListener(this);
		
		// firstLoad is still true here, so clearList empties the list and shows the loading state
		// before the first request goes out.
		clearList();
		loadFirstPage();
	}

	private void clearList() {
		if (firstLoad) {
			videos.clear();
			adapter.notifyDataSetChanged();
			videoListView.onRefreshComplete();
			emptyView.showViewModel(NoDataLoadingView.MODEL_SHOW_LOADING);
		}
	}

	private void loadFirstPage() {
		// Resets the page number and clears loadingMore, so this request starts from page one and
		// failures stay silent.
		pageParams.resetPageNum();
		loadingMore = false;
		loadVideos(true);
	}

	private boolean handleHangup(HangupData data) {
		return updatePrice(data);
	}

	private void loadUploadTasks() {
		// Upload tasks for the current account become local items merged ahead of the remote
		// videos.
		List<UploadStatus> tasks = uploadBridge.getAllStatus2(
				AppGlobalInfor.sUserAccount.user_id, true);
		mergeUploadStatus(tasks);
	}

	/**
	 * refresh true replaces the list with the first page plus local tasks; false appends the next
	 * page.
	 */
	private void loadVideos(final boolean refresh) {
		api.request(GetCopyrightVideoParam.create(pageParams),
				new IDataCallback() {
					@Override
					public void onReceiveData(IData data) {
						onPageLoaded((VideoList) data);
					}

					public void onPageLoaded(VideoList page) {
						//处理数据不够的情况
						if (page == null) {
							// A null page means the request failed; the list is kept and only a
							// pull-up shows an error toast.
							if (loadingMore)
								Toast.show(CopyrightActivity.this, "请求出错啦");
						} else if (page.size() < pageParams.getPageSize()) {
							// A short page leaves the page number unchanged, so the next pull-up
							// requests the same page again.
							if (loadingMore) {
								Log.i(TAG, adapter.getCount() + "::" + listView.getLastVisiblePosition());
								// "No more" is shown only when the adapter count equals the last
								// visible position minus one and the new page ends with the same
								// vid as the previous page. Example: with 8 per page, a request
								// returns 5 items ending in vid X; pulling up again re-requests
								// that page, gets the same 5 ending in X, and the toast appears.
								if (adapter.getCount() == listView.getLastVisiblePosition() - 1
										&& page.size() > 0 && videoList != null && videoList.size() > 0) {
									if (videoList.get(videoList.size() - 1).vid.equals(
											page.get(page.size() - 1).vid))
										Toast.show(CopyrightActivity.this, "没有更多了");
								}
							}
						} else {
							// A full page advances the page number, so the next pull-up fetches
							// the following page.
							pageParams.incPageNum();
						}
						// On refresh the list is cleared only when a page arrived, so a failed
						// reload keeps what is shown; local tasks are merged back at the front
						// either way.
						if (refresh) {
							if (page != null)
								videos.clear();
							loadUploadTasks();
						}

						// Kept so the next pull-up can compare its last vid with this page's last
						// vid.
						videoList = page;
						// A null or empty page adds nothing, because buildRemoteVideos returns
						// null for it.
						appendRemoteVideos(page);
						onLoadFinished(true);
					}
				});
	}

	private void loadVideoById(String vid) {
		api.request(GetVideoParam.create(vid),
				new IDataCallback() {
					@Override
					public void onReceiveData(IData data) {
						onVideoLoaded((VideoList) data);
					}

					public void onVideoLoaded(VideoList page) {
						// Inserted rather than appended, so a just-finished upload appears as the
						// first remote item; false leaves the pull indicator alone.
						insertRemoteVideos(page);
						onLoadFinished(false);
					}
				});
	}

	private void mergeUploadStatus(List<UploadStatus> list) {
		ArrayList<CopyrightVideo> clist = buildLocalVideos(list);
		if (clist != null) {
			ArrayList<CopyrightVideo> rlist = videos;
			rlist.removeAll(clist);
			rlist.addAll(0, clist);
		}
	}

	private void appendRemoteVideos(List<VideoData> list) {
		ArrayList<CopyrightVideo> clist = buildRemoteVideos(list);
		if (clist != null) {
			ArrayList<CopyrightVideo> rlist = videos;
			// The same removal before appending means a re-fetched short page replaces its earlier
			// copies instead of doubling them at the end.
			rlist.removeAll(clist);
			rlist.addAll(clist);
		}
	}

	private void insertRemoteVideos(List<VideoData> list) {
		ArrayList<CopyrightVideo> clist = buildRemoteVideos(list);
		if (clist != null) {
			ArrayList<CopyrightVideo> rlist = videos;
			rlist.removeAll(clist);
			int size = rlist.size();
			int pos = 0;
			// Finds the first remote item, which ends the leading block of local items. Example:
			// for [local A, local B, remote C], pos is 2 and new items go between B and C; if
			// every item is local, pos equals size and they are appended.
			for (; pos < size; pos++) {
				if (!rlist.get(pos).isLocal())
					break;
			}
			rlist.addAll(pos, clist);
		}
	}

	private ArrayList<CopyrightVideo> buildLocalVideos(List<UploadStatus> list) {
		// Null or empty input returns null, which every caller treats as nothing to merge.
		if (list == null || list.size() == 0)
			return null;
		int size = list.size();
		ArrayList<CopyrightVideo> clist = new ArrayList<CopyrightVideo>(size);
		for (int i = 0; i < size; i++) {
			clist.add(new CopyrightVideo(list.get(i)));
		}
		return clist;
	}

	private ArrayList<CopyrightVideo> buildRemoteVideos(List<VideoData> list) {
		if (list == null || list.size() == 0)
			return null;
		int size = list.size();
		ArrayList<CopyrightVideo> clist = new ArrayList<CopyrightVideo>(size);
		for (int i = 0; i < size; i++) {
			clist.add(new CopyrightVideo(list.get(i)));
		}
		return clist;
	}

	private boolean onUploadStateChanged(String taskId, String vid,
			String state, int error) {
		// Events for tasks that have no local item in the list are ignored and return false.
		CopyrightVideo video = findLocalVideo(taskId);
		if (video == null)
			return false;
		video.updateLoaclState(state);
		// A finished upload drops its local item, fetches the remote video by vid to insert it,
		// and closes an operations dialog still open for this task.
		if (UploadTask.isStateDone(state)) {
			videos.remove(video);
			adapter.notifyDataSetChanged();
			loadVideoById(vid);
			closeOpDialogIfMatches(taskId);
		} else {
			// Any other state only refreshes the row in place.
			refreshVideoView(video);
		}
		return true;
	}

	private boolean onUploadProgress(String taskId, int progress, int total) {
		CopyrightVideo video = findLocalVideo(taskId);
		if (video == null)
			return false;
		video.updateLoaclProgress(progress, total);
		refreshVideoView(video);
		return true;
	}

	private boolean updatePrice(HangupData data) {
		// Missing or invalid hang-up data is ignored, and only a listed remote video with a
		// matching vid receives the new price.
		if (data == null || !data.isValid())
			return false;
		CopyrightVideo video = findRemoteVideo(data.vid);
		if (video == null || video.isLocal())
			return false;
		video.updateRemotePrice(data.price);
		refreshVideoView(video);
		return true;
	}

	private CopyrightVideo findLocalVideo(String taskId) {
		ArrayList<CopyrightVideo> vlist = videos;
		int size = vlist.size();
		for (int i = 0; i < size; i++) {
			CopyrightVideo video = vlist.get(i);
			// Only local items are compared, and the first match is returned, or null.
			if (video.isLocal() && video.equals(taskId))
				return video;
		}
		return null;
	}

	private CopyrightVideo findRemoteVideo(String vid) {
		ArrayList<CopyrightVideo> vlist = videos;
		int size = vlist.size();
		for (int i = 0; i < size; i++) {
			CopyrightVideo video = vlist.get(i);
			// Only remote items are compared by video id, and the first match is returned, or
			// null.
			if (!video.isLocal() && video.getVideoId().equals(vid))
				return video;
		}
		return null;
	}

	private void refreshVideoView(CopyrightVideo video) { 
		// Only the row view currently tagged with this video is touched; if none is found, nothing
		// happens here.
		View view = listView.findViewWithTag(video);
		if (view != null)
			view.setTag(video);
	}

	private void onLoadFinished(boolean reload) {
		// Marks the first load as done, so later clearList calls do nothing.
		firstLoad = false;
		// Only loads started by the pull gestures stop the pull indicator; inserts and deletions
		// pass false.
		if (reload)
			videoListView.onRefreshComplete();
		adapter.notifyDataSetChanged();

		emptyView.onRefreshComplete();
		// An empty list shows the no-data state; otherwise the overlay is hidden.
		if (videos.size() == 0)
			emptyView.showViewModel(NoDataLoadingView.MODEL_SHOW_NO_DATA);
		else
			emptyView.showViewModel(NoDataLoadingView.MODEL_HIDE_ALL);
	}

	@Override
	public void onVideoImageClick(CopyrightVideo video, CopyrightVideoView view) {
		if (video == null)
			return;
		// Local items play from a VideoData built from their upload status, so they pass the same
		// audit checks as remote videos.
		if (video.isLocal())
			openUploadVideo(video.getLocalVideo());
		else
			openVideoPlayer(video.getRemoteVideo());
	}

    @Override
    public void onVideoInfoClick(CopyrightVideo video, CopyrightVideoView view) {
        if (video == null){
        	return;
        }
        // On a local item the info area toggles its upload; on a remote item it starts the sell
        // flow.
        if (video.isLocal()){
        	handleUploadStatus(video.getLocalVideo());
        }else{
        	sellVideo(video.getRemoteVideo());
        }
    }

	@Override
	public void onVideoOpClick(CopyrightVideo video, CopyrightVideoView view) {
		if (video == null)
			return;
		if (opDialog == null)
			opDialog = new CopyrightVideoOpDialog(this).setListener(this);
		opDialog.setVideo(video);
		opDialog.show();
	}

	private void openUploadVideo(UploadStatus status) {
		VideoData data = new VideoData(status);
		openVideoPlayer(data);
	}

	private void openVideoPlayer(VideoData video) {
		// Videos under audit or rejected are not played and a toast explains why; any other video
		// is passed to the player as JSON under "video".
		if(video.isAuditing()){
			showToast(R.string.audit_passing);
		}else if(video.isAuditNoPass()){
			showToast(R.string.audit_no_pass);
		}else{
			Intent intent = new Intent(this, NoTaskPlayerActivity.class);
			intent.putExtra("video", JacksonUtils.shareJacksonUtils().parseObj2Json(video));
			CommonUtil.startActivity(this, intent);
		}
	}

	private void handleUploadStatus(UploadStatus status) {
		String state = status.status;
		// Acts as a toggle keyed by vodName: new or uploading tasks are stopped, paused or failed
		// ones are retried, finished ones are only logged, and other states do nothing.
		if (UploadTask.isStateNew(state) || UploadTask.isStateUpload(state)) {
			BackendBridge.getInstance().stopTask(status.vodName);
		} else if (UploadTask.isStatePause(state)
				|| UploadTask.isStateError(state)) {
			retryUpload(status.vodName);
		} else if (UploadTask.isStateDone(state)) {
			Log.v(TAG, "upload done: " + status);
		}
	}

	private void sellVideo(VideoData video) {
		// Checks run in order: audit pending, audit rejected, not public, and already hung up,
		// which shows the formatted price. Only a passed, public video that is not hung up opens
		// the sell web page in frame_root with its vid in the URL.
		if(video.isAuditing()){
			showToast(R.string.audit_passing);
		}else if(video.isAuditNoPass()){
			showToast(R.string.audit_no_pass);
		}else if(!video.isPublic()){
			showToast(R.string.only_public_video_can_sale);
		}else if(video.isHangup()){
			showMessage(String.format(getString(
					R.string.hang_down), StringUtils.formartAmout(video.price)));
		}else{
			CommonUtil.addFragment(this, R.id.frame_root, 
					new CommonWebFragment2(getString(R.string.title_sell), 
							String.format(AppNetConfig.URL_SELL_VIDEO, video.vid)));
		}
	}

	private void retryUpload(String taskId) {
		BackendBridge uploadBridge = BackendBridge.getInstance();
		// Off a mobile network the task starts at once.
		if (!NetworkMonitor.isMobile(this)) {
			uploadBridge.startTask(taskId);
		} else {
			// on a mobile network, ask first unless the user allowed uploading always
			RecordFile file = uploadBridge.getDetailByPath(taskId, true);
			// If no record is found for the task, nothing starts and no prompt appears.
			if (file != null) {
				if(file.uploadAlways != 0){
					uploadBridge.startTask(taskId);
				}else{
					confirmUploadAlways(file);
				}
			}
		}
	}
	
	private void confirmUploadAlways(final RecordFile file){
		TipsUpload tips = new TipsUpload(new TastConfirmDialogFragment.ConfirmDialogCallBack() {
			
			// Accepting stores the upload-always choice, persists the record and starts the task
			// by the record's path.
			@Override
			public void onRightClick(View arg0) {
				file.setUploadAlways(true);
				BackendBridge.getInstance().updateFile(file);
				BackendBridge.getInstance().startTask(file.path);
			}
			
			// Declining changes only the in-memory record and starts no upload.
			@Override
			public void onLeftClick(View arg0) {
				file.setUploadAlways(false);
			}
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				
			}
		}, this, file);
		tips.show(getSupportFragmentManager(), TAG);
	}

	@Override
	public boolean onOperation(CopyrightVideo video, int opCode) {
		// Codes from the operations dialog are 1 detail, 2 rename, 3 public toggle and 4 delete;
		// any other code returns false to the dialog.
		switch (opCode) {
		case 1:
			return openDetail(video);

		case 2:
			return showRenameDialog(video);

		case 3:
			return changeVideoPublic(video);

		case 4:
			return deleteVideo(video);

		default:
			break;
		}
		return false;
	}

	private boolean openDetail(CopyrightVideo video) {
		// Detail, rename and public toggling apply only to remote videos, so local items return
		// false.
		if (video == null || video.isLocal())
			return false;
		Log.v(TAG, "go to detail: " + video);
		Intent intent = new Intent(this, VideoDetailActivity.class);
		intent.putExtra("data", video.getRemoteVideo());
		return CommonUtil.startActivity(this, intent);
	}

	private boolean showRenameDialog(final CopyrightVideo video) {
		if (video == null || video.isLocal())
			return false;
		Log.v(TAG, "prepare rename: " + video);
		// The dialog is prefilled with the current description, and only the right button renames
		// using the edited text.
		final InputDialog dialog = (InputDialog) new InputDialog(this, true)
		.setTitleText(video.getVideoDesc())
		.setButtonText(R.string.dialog_btn_cancel, R.string.dialog_btn_ok);
		dialog.setButtonListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();
				switch (id) {
				case R.id.dialog_btn_right:
					renameVideo(video, dialog.getTitleText());
					break;
				}
			}
		}).show();
		// True means the dialog was shown, not that the rename succeeded.
		return true;
	}

	private void renameVideo(final CopyrightVideo video, final String title) {
		api.request(RenameVideoParam.create(video.getVideoId(),
				title),
				new IDataCallback() {
					@Override
					public void onReceiveData(IData data) {
						onResponse((BaseData) data);
					}

					public void onResponse(BaseData data) {
						// A null response counts as a failure.
						boolean result = data != null && data.ok;
						onRenameResult(result, video, title);
					}
				});
	}

	private void onRenameResult(boolean result, CopyrightVideo video,
			String newTitle) {
		if (result) {
			showOpResult(true);
			// The video is looked up again by id, because the list may have been rebuilt while the
			// request was pending; if it is gone, only the toast shows.
			CopyrightVideo rvideo = findRemoteVideo(video.getVideoId());
			if (rvideo != null) {
				rvideo.getRemoteVideo().desc = newTitle;
				refreshVideoView(rvideo);
			}
		} else
			showOpResult(false);
	}

	private boolean changeVideoPublic(final CopyrightVideo video) {
		if (video == null || video.isLocal())
			return false;
		Log.v(TAG, "prepeare public: " + video);
		// Making a video public needs no confirmation. Hiding a public video asks first, and it is
		// refused with a false return while the video is hung up for sale.
		if (!video.getRemoteVideo().isPublic())
			publicVideo(video, true);
		else {
			if(video.getRemoteVideo().isHangup()){
				showToast(R.string.tip_video_hide);
				return false;
			}
			new ConfirmDialog(this, true)
					.setTitleText(R.string.dialog_title_hide_video)
					.setButtonText(R.string.dialog_btn_cancel, R.string.dialog_btn_ok)
					.setButtonListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int id = v.getId();
							switch (id) {
							case R.id.dialog_btn_right:
								publicVideo(video, false);
								break;
							}
						}
					}).show();
		}
		return true;
	}

	private void publicVideo(final CopyrightVideo video, final boolean open) {
		api.request(PublicVideoParam.create(video.getRemoteVideo(), open), new IDataCallback() {
			@Override
			public void onReceiveData(IData data) {
				onResponse((BaseData) data);
			}

			public void onResponse(BaseData data) {
				boolean result = data != null && data.ok;
				onPublicResult(result, video, open);
			}
		});
	}

	private void onPublicResult(boolean result, CopyrightVideo video,
			boolean open) {
		if (result) {
			showOpResult(true);
			CopyrightVideo rvideo = findRemoteVideo(video.getVideoId());
			if (rvideo != null) {
				// Stores 1 for public and 0 for hidden, following the open flag sent to the
				// server.
				rvideo.getRemoteVideo().vpublic = open ? 1 : 0;
				refreshVideoView(rvideo);
			}
		} else
			showOpResult(false);
	}

	private boolean deleteVideo(final CopyrightVideo video) {
		// Unlike the other operations, delete applies to both local and remote items, always after
		// confirmation.
		if (video == null)
			return false;
		Log.v(TAG, "prepare delete: " + video);
		new ConfirmDialog(this, true)
				.setTitleText(R.string.dialog_title_del_video)
				.setButtonText(R.string.dialog_btn_cancel, R.string.dialog_btn_ok)
				.setButtonListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int id = v.getId();
						switch (id) {
						case R.id.dialog_btn_right:
							// Local items are removed through the upload bridge right away; remote
							// ones only through a server request.
							if (video.isLocal())
								removeUploadTask(video, video.getLocalVideo());
							else
								deleteRemoteVideo(video, video.getRemoteVideo());
							break;
						}
					}
				}).show();
		return true;
	}

	private void removeUploadTask(CopyrightVideo video, UploadStatus status) {
		// The list entry is dropped only when the bridge reports that the task was removed.
		if (uploadBridge.removeTask(status.vodName)) {
			videos.remove(video);
			onLoadFinished(false);
			showOpResult(true);
		} else
			showOpResult(false);
	}

	private void deleteRemoteVideo(final CopyrightVideo video, final VideoData data) {
		api.request(DelCopyrightVideoParam.create(data), new IDataCallback() {
					@Override
					public void onReceiveData(IData data) {
						onResponse((BaseData) data);
					}

					public void onResponse(BaseData data) {
						// A remote video leaves the list only after the server answers ok.
						if (data != null && data.ok) {
							videos.remove(video);
							onLoadFinished(false);
							showOpResult(true);
						} else
							showOpResult(false);
					}
				});
	}

	private void showOpResult(boolean result) {
		showToast(result ? R.string.tip_video_op_succ : R.string.tip_video_op_failed);
	}

	private void showToast(int resId) {
		android.widget.Toast.makeText(this, resId, android.widget.Toast.LENGTH_SHORT).show();
	}
	
	private void showMessage(String message) {
		android.widget.Toast.makeText(this, message, android.widget.Toast.LENGTH_SHORT).show();
	}

	/***********
	 * Upload
	 **********/

	private IUploadCallback uploadCallback = new IUploadCallback.Stub() {

		@Override
		public void onStateChanged(final String taskId, final String vid, final String state,
				final int error) {
			Log.v(TAG, "onStateChanged: " + taskId + " " + vid + " " + state + " " + error);
			// Callbacks may arrive on another thread, so each one is posted with runOnUiThread
			// before it touches videos or views.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onUploadStateChanged(taskId, vid, state, error);
				}
			});
		}

		@Override
		public void onProgressUpdate(final String taskId, final int up, final int total) {
			Log.v(TAG, "onProgressUpdate: " + taskId + " " + up + " " + total);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onUploadProgress(taskId, up, total);
				}
			});
		}
	};

	private void closeOpDialogIfMatches(String path) {
		// Only a showing dialog whose video matches the finished task is dismissed, so no
		// operation is offered on a removed local item.
		if (opDialog == null || !opDialog.isShowing())
			return;
		CopyrightVideo video = opDialog.getVideo();
		if (video == null)
			return;
		if (video.equals(path))
			opDialog.dismiss();
	}

	/**
	 * Last page received by loadVideos, used on the next pull-up to tell whether the same page
	 * came back.
	 */
	VideoList videoList;
	@Override
	public void noDataRefresh(PtrFrameLayout layout) {
		Log.v(TAG, "onRefresh");
		// A refresh from the empty view reloads from page one, the same path as pull-down.
		loadFirstPage();
	}
}
