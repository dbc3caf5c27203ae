/*
 * Describes one recorded media segment by path, measured duration, recording time and byte size,
 * and can travel through a Parcel. The path constructor fills duration from MediaMetadataRetriever
 * and size from the file length, using -1 when either fails, so check rejects a segment whose file
 * could not be read. All duration reads share one lazily created retriever and lock on it.
 */
package com.valrirel.fangyan.core.db;

import android.media.MediaMetadataRetriever;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class RecordFragment implements Parcelable {
    private static final String TAG = RecordFragment.class.getSimpleName();

    private static volatile MediaMetadataRetriever retriever;

    public String path;

    public int duration;

    public int recTime;

    public int size;

    private RecordFragment() {
    }

    /**
     * A recTime of zero or less is replaced by the measured duration: recTime 0 with a 4000 ms
     * file sets both fields to 4000, and a failed measurement sets both to -1.
     */
    public RecordFragment(String path, int recTime) {
        this.path = path;
        if (recTime <= 0) {
            duration = getDuration(this.path);
            this.recTime = duration;
        } else {
            this.recTime = recTime;
            duration = getDuration(path);
        }
        size = getSize(path);
    }

    public boolean check() {
        return recTime > 0 && duration > 0 && size > 0;
    }

    public static final Parcelable.Creator<RecordFragment> CREATOR = new Parcelable.Creator<RecordFragment>() {

        @Override
        public RecordFragment createFromParcel(Parcel source) {
            return new RecordFragment(source);
        }

        @Override
        public RecordFragment[] newArray(int size) {
            return new RecordFragment[size];
        }

    };

    /**
     * Reads the fields in the order writeToParcel writes them (path, recTime, duration, size);
     * changing one order without the other mixes up the ints.
     */
    public RecordFragment(Parcel source) {
        this.path = source.readString();
        this.recTime = source.readInt();
        this.duration = source.readInt();
        this.size = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeInt(recTime);
        dest.writeInt(duration);
        dest.writeInt(size);
    }

    @Override
    public String toString() {
        return "RecordFragment{" +
                "path='" + path + '\'' +
                ", duration=" + duration +
                ", recTime=" + recTime +
                ", size=" + size +
                '}';
    }

    /**
	 * 获取媒体文件的时长
	 */
	public static final int getDuration(String path) {
		int time = -1;

		try {
			MediaMetadataRetriever retriever = getMetadataRetriever();
			// The lock keeps another thread from switching the data source between setDataSource
			// and extractMetadata. A missing duration makes parseInt throw, which leaves -1.
			synchronized (retriever) {
				retriever.setDataSource(path);
				time = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return time;
	}

    /**
     * 获取文件的大小
     */
    public static final int getSize(String path) {
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            // The long length is narrowed to int.
            return (int)file.length();
        }
        return -1;
    }
	
	private static final MediaMetadataRetriever getMetadataRetriever() {
		if (retriever == null) {
			synchronized (TAG) {
				if (retriever == null) {
					retriever = new MediaMetadataRetriever();
				}
			}
		}
		return retriever;
	}
}
