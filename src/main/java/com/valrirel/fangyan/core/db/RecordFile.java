/*
 * Describes one recording for upload: an ordered list of RecordFragment pieces with running
 * totals, plus location, description, task and account details and upload progress. addFragment
 * and removeLastFragment keep duration and size in step with the list. check validates the pieces
 * and derives playUrl and path from the first fragment's directory. uploadState moves through the
 * STATE_ constants, and their numeric order drives the is...Finish tests. The object is passed
 * between components as a Parcelable, so the Parcel constructor must read fields in exactly the
 * order writeToParcel writes them.
 */
package com.valrirel.fangyan.core.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.http.data.TaskDetailData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class RecordFile implements Parcelable {

	/**
	 * Stage values are ordered so that uploadState greater than a stage means that stage is done.
	 * STATE_ERROR is below all of them, so every is...Finish check returns false for it.
	 */
	public static final int STATE_ERROR = -1;
	public static final int STATE_INIT = 0;
	public static final int STATE_UPLOAD_FILE = 10;
	public static final int STATE_UPLOAD_THUMB = 11;
	public static final int STATE_UPLOAD_META = 20;
	public static final int STATE_FINISH = 30;

	/**
	 * File names that check places in the first fragment's directory: the play list used when
	 * there are several fragments, and the default output path.
	 */
	private static final String PLAY_FILE = "play.ffconcat";
	private static final String RECORD_FILE = "recorder.mp4";

	private static final String TAG = RecordFile.class.getSimpleName();

	public int _id;
	/**
	 * Only the list's contents are serialized; the Parcel constructor reads into this pre-built
	 * list.
	 */
	public ArrayList<RecordFragment> fragments = new ArrayList<RecordFragment>(
			2);

	public String playUrl = "";
	public String path = "";
	public String fastPath = "";
	public String thumb;

	public String md5;
	public String checkStr;
	public byte[] key = new byte[0];
	public int ctime;
	/**
	 * Running totals kept by addFragment, removeLastFragment and clearFragments. duration adds
	 * each fragment's duration divided by 1000 and rounded to the nearest whole number.
	 */
	public int duration;
	public int size;

	public String description;
	public String label;
	public String latitude;
	public String longitude;
	public String address;

	public String devId;
	public String userId;
	public String userAvatar;
	public String taskId;
	public String taskType;
	public String taskPublisher;
	public int uploadAlways;

	public String uploadUrl;
	public String videoId;

	public String uploadTaskState;
	public int uploadState;
	public int uploadSize;

	public static final Parcelable.Creator<RecordFile> CREATOR = new Parcelable.Creator<RecordFile>() {
		@Override
		public RecordFile createFromParcel(Parcel source) {
			return new RecordFile(source);
		}

		@Override
		public RecordFile[] newArray(int size) {
			return new RecordFile[size];
		}
	};

	/**
	 * With false every field keeps its default. With true the account fields are filled in and a
	 * placeholder description and label are set.
	 */
	public RecordFile(boolean test) {
		if (test) {
			initUserInfo();
			description = "test_description";
			label = "test_tag";
		}
	}

	/**
	 * Reads fields in the same order writeToParcel writes them. Adding a field means changing both
	 * methods together, or every later field is read from the wrong position.
	 */
	public RecordFile(Parcel source) {
		_id = source.readInt();
		source.readList(fragments, RecordFragment.class.getClassLoader());

		playUrl = source.readString();
		path = source.readString();
		fastPath = source.readString();
		thumb = source.readString();

		md5 = source.readString();
		checkStr = source.readString();
		// key length varies (encryp() replaces it), so read it as a new array
		key = source.createByteArray();
		ctime = source.readInt();
		duration = source.readInt();
		size = source.readInt();

		description = source.readString();
		label = source.readString();
		latitude = source.readString();
		longitude = source.readString();
		address = source.readString();

		devId = source.readString();
		userId = source.readString();
		userAvatar = source.readString();
		taskId = source.readString();
		taskType = source.readString();
		taskPublisher = source.readString();
		uploadAlways = source.readInt();

		uploadUrl = source.readString();
		videoId = source.readString();

		uploadTaskState = source.readString();
		uploadState = source.readInt();
		uploadSize = source.readInt();

	}

	@Override
	public void writeToParcel(Parcel dest, int ignore) {
		dest.writeInt(_id);
		dest.writeList(fragments);

		dest.writeString(playUrl);
		dest.writeString(path);
		dest.writeString(fastPath);
		dest.writeString(thumb);

		dest.writeString(md5);
		dest.writeString(checkStr);
		dest.writeByteArray(key);
		dest.writeInt(ctime);
		dest.writeInt(duration);
		dest.writeInt(size);

		dest.writeString(description);
		dest.writeString(label);
		dest.writeString(latitude);
		dest.writeString(longitude);
		dest.writeString(address);

		dest.writeString(devId);
		dest.writeString(userId);
		dest.writeString(userAvatar);
		dest.writeString(taskId);
		dest.writeString(taskType);
		dest.writeString(taskPublisher);
		dest.writeInt(uploadAlways);

		dest.writeString(uploadUrl);
		dest.writeString(videoId);

		dest.writeString(uploadTaskState);
		dest.writeInt(uploadState);
		dest.writeInt(uploadSize);

	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * devId always comes from the current account. userId and userAvatar come from it only when no
	 * task is set, because setTaskInfo fills them from the task.
	 */
	public void initUserInfo() {
		devId = AppGlobalInfor.sUserAccount.hw_id;
		if (taskId == null) {
			userId = AppGlobalInfor.sUserAccount.user_id;
			userAvatar = AppGlobalInfor.sUserAccount.avatar;
		}
	}

	/**
	 * Needs at least one fragment, and every fragment must pass its own check. One fragment is
	 * played directly from its path, while two or more play through play.ffconcat next to the
	 * first fragment. For example, fragments in /x/rec give playUrl /x/rec/play.ffconcat and, when
	 * path is empty, path /x/rec/recorder.mp4. Any exception thrown along the way yields false.
	 */
	public boolean check() {
		try {
			ArrayList<RecordFragment> list = this.fragments;
			if (list == null || list.size() == 0) {
				Log.w(TAG, "no fragment");
				return false;
			}

			for (RecordFragment r : list) {
				Log.v(TAG, "frag: " + r.check() + "  " + r);
				if (!r.check()) {
					return false;
				}
			}

			RecordFragment firstFrag = list.get(0);
			File firstFile = new File(firstFrag.path);
			if (list.size() == 1) {
				this.playUrl = firstFrag.path;
			} else {
				this.playUrl = new File(firstFile.getParent(), PLAY_FILE)
						.getAbsolutePath();
			}

			if (this.path == null || this.path.length() == 0) {
				this.path = new File(firstFile.getParent(), RECORD_FILE)
						.getAbsolutePath();
			}

			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Each test is strictly greater than its stage. For example, uploadState 11
	 * (STATE_UPLOAD_THUMB) counts as file upload finished but not thumbnail upload finished.
	 */
	public boolean isInit() {
		return this.uploadState > STATE_INIT;
	}

	public boolean isFileUploadFinish() {
		return this.uploadState > STATE_UPLOAD_FILE;
	}

	public boolean isThumbUploadFinish() {
		return this.uploadState > STATE_UPLOAD_THUMB;
	}

	public boolean isMetaUploadFinish() {
		return this.uploadState > STATE_UPLOAD_META;
	}

	public boolean addFragment(String lastFrag) {
		return addFragment(lastFrag, -1);
	}

	/**
	 * A fragment that fails its check is not added. ctime is set in seconds from the first
	 * fragment's file modification time. Duration is rounded to the nearest whole number: a
	 * fragment duration of 2600 adds 3, and 2499 adds 2.
	 */
	public boolean addFragment(String lastFrag, int duration) {
		if (lastFrag == null || lastFrag.length() == 0) {
			return false;
		}
		RecordFragment rf = new RecordFragment(lastFrag, duration);
		Log.v(TAG, "add fragment: " + rf);
		if (rf.check()) {
			if (this.fragments.size() == 0) {
				ctime = (int) (new File(rf.path).lastModified() / 1000);
			}
			this.duration += (rf.duration + 500) / 1000;
			this.size += rf.size;
			this.fragments.add(rf);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Subtracts the same rounded amount addFragment added, so the totals return to their values
	 * before that fragment. Returns null and changes nothing when the list is empty.
	 */
	public RecordFragment removeLastFragment() {
		RecordFragment rf = null;
		int size = this.fragments.size();
		if (size > 0) {
			rf = this.fragments.remove(size - 1);
			this.duration -= (rf.duration + 500) / 1000;
			this.size -= rf.size;
			Log.v(TAG, "remove fragment: " + rf);
		}
		return rf;
	}

	/**
	 * ctime is left as it was.
	 */
	public boolean clearFragments() {
		this.fragments.clear();
		this.duration = 0;
		this.size = 0;
		return true;
	}

	/**
	 * Returns a new list, so callers can change it without affecting fragments, though both lists
	 * share the same RecordFragment objects.
	 */
	public ArrayList<RecordFragment> getFragments() {
		return new ArrayList<RecordFragment>(this.fragments);
	}

	/**
	 * Coordinates are stored as Java's decimal string form of the double; for example, 31.5
	 * becomes "31.5".
	 */
	public void setLatLgt(double lat, double lgt, String address) {
		this.latitude = lat + "";
		this.longitude = lgt + "";
		this.address = address;
	}

	public void setDescAndTag(String description, String tag) {
		this.description = description;
		this.label = tag;
	}

	public void setThumbnail(String thumbUrl) {
		this.thumb = thumbUrl;
	}

	public void setTaskInfo(TaskDetailData taskInfo) {
		if (taskInfo != null) {
			this.description = taskInfo.description;
			// A null tag becomes an empty label, and userId and taskPublisher both take the task's
			// userId.
			this.label = taskInfo.tag == null ? "" : taskInfo.tag;
			this.taskId = taskInfo.taskId;
			this.taskPublisher = taskInfo.userId;
			this.userId = taskInfo.userId;
			this.userAvatar = taskInfo.avatar;
		}
	}

	/**
	 * Order matters: the current userId is moved to taskPublisher before userId is overwritten
	 * with the signed-in account.
	 */
	public void setTaskIdInfo(String taskId, String taskType) {
		this.taskId = taskId;
		this.taskType = taskType;
		this.taskPublisher = this.userId;
		this.userId = AppGlobalInfor.sUserAccount.user_id;
		this.userAvatar = AppGlobalInfor.sUserAccount.avatar;
	}

	/**
	 * Stored as 1 or 0 so it can be written to the Parcel as an int.
	 */
	public void setUploadAlways(boolean alwaysDo) {
		this.uploadAlways = alwaysDo ? 1 : 0;
	}

	@SuppressWarnings("static-method")
	public boolean encryp() {
		this.key = new byte[50];
		return true;
	}

	@SuppressWarnings("static-method")
	public boolean decryp(byte[] key) {
		return true;
	}

	@Override
	public String toString() {
		return "RecordFile{" + "_id=" + _id + ", fragments=" + fragments
				+ ", playUrl='" + playUrl + '\'' + ", path='" + path + '\''
				+ ", thumb='" + thumb + '\'' + ", md5='" + md5 + '\''
				+ ", checkStr='" + checkStr + '\'' + ", key="
				+ Arrays.toString(key) + ", ctime=" + ctime + ", duration="
				+ duration + ", size=" + size + ", description='" + description
				+ '\'' + ", label='" + label + '\'' + ", latitude='" + latitude
				+ '\'' + ", longitude='" + longitude + '\'' + ", address='"
				+ address + '\'' + ", devId='" + devId + '\'' + ", userId='"
				+ userId + '\'' + ", userAvatar='" + userAvatar + '\''
				+ ", taskId='" + taskId + '\'' + ", taskType='" + taskType
				+ '\'' + ", taskPublisher='" + taskPublisher + '\''
				+ ", uploadAlways=" + uploadAlways + ", uploadUrl='"
				+ uploadUrl + '\'' + ", videoId='" + videoId + '\''
				+ ", uploadTaskState='" + uploadTaskState + '\''
				+ ", uploadState=" + uploadState + ", uploadSize=" + uploadSize
				+ '}';
	}

}
