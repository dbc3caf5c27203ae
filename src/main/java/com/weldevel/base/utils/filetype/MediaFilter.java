/*
 * Decides which entries a directory listing keeps, using a numeric filter type set at
 * construction. The type selects every entry, directories only, or files whose lowercased name
 * ends in an extension from the FileTypes video, audio or image groups and whose length is above
 * zero. The static name and File checks also work on their own. setScanSubDir lets directories
 * pass the typed filters so a caller can descend into them.
 */
package com.weldevel.base.utils.filetype;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 媒体文件过滤器
 */
public class MediaFilter implements FileFilter {
    public static final String TAG = MediaFilter.class.getSimpleName();

    /**
     * Each pattern anchors a dot plus one extension group at the end of the name. Matching runs
     * find() on the lowercased name, so "Clip.MP4" is tested as "clip.mp4".
     */
    public static final String regexpMedia = "\\.(" + FileTypes.getVideoType()
            + FileTypes.getAudioTypes() + FileTypes.getImageTypes() + ")$";
    public static final String regexpVideo = "\\.(" + FileTypes.getVideoType() + ")$";
    public static final String regexpAudio = "\\.(" + FileTypes.getAudioTypes() + ")$";
    public static final String regexpImage = "\\.(" + FileTypes.getImageTypes() + ")$";

    /**
     * Files must be strictly longer than these sizes, so with zero an empty file is rejected, and
     * so is a missing one, whose File.length() is 0.
     */
    public static final long AUDIO_FILE_SIZE = 0;
    public static final long VIDEO_FILE_SIZE = 0;
    private boolean mIsScanDir = false;
    private int mFilterType;

    public MediaFilter() {
        // -1 accepts every non-hidden entry, files and directories alike.
        this.mFilterType = -1;
    }

    public MediaFilter(int fileType) {
        this.mFilterType = fileType;
    }

    public void setScanSubDir(boolean subDir) {
        this.mIsScanDir = subDir;
    }

    @Override
    public boolean accept(File pathname) {
        boolean ret = false;
        // Hidden entries are dropped under every filter type, including -1.
        if (pathname == null || pathname.isHidden()) {
            return false;
        }

        // -1: all, 4: folder, -2: media, 1: video, 2: audio, 3: image
        if (mFilterType == -1) {
            ret = true;
        } else if (isDir(pathname)) {
            if (mFilterType == 4) {
                ret = true;
            } else if (mIsScanDir) {
                ret = true;
            }
        } else {
            switch (mFilterType) {
                case -2:
                    ret = isMedia(pathname);
                    break;
                case 1:
                    ret = isVideo(pathname);
                    break;
                case 2:
                    ret = isAudio(pathname);
                    break;
                case 3:
                    ret = isImage(pathname);
                    break;
                // Filter 4 and any unknown type reject plain files.
                default:
                    break;
            }
        }

        return ret;
    }

    public boolean isDir(File pathname) {
        return pathname.isDirectory();
    }

    public static boolean isMedia(File pathname) {
        // The media check reuses the audio size limit.
        return isMedia(pathname.getName()) && pathname.length() > AUDIO_FILE_SIZE;
    }

    public static boolean isMedia(String name) {
        Pattern p = Pattern.compile(regexpMedia);
        Matcher m = p.matcher(name.toLowerCase());
        return m.find();
    }

    public static boolean isVideo(File pathname) {
        return isVideo(pathname.getName()) && pathname.length() > VIDEO_FILE_SIZE;
    }

    public static boolean isVideo(String name) {
        Pattern p = Pattern.compile(regexpVideo);
        Matcher m = p.matcher(name.toLowerCase());
        return m.find();
    }

    public static boolean isAudio(File pathname) {
        return isAudio(pathname.getName()) && pathname.length() > AUDIO_FILE_SIZE;
    }

    public static boolean isAudio(String name) {
        Pattern p = Pattern.compile(regexpAudio);
        Matcher m = p.matcher(name.toLowerCase());
        return m.find();
    }

    public static boolean isImage(File pathname) {
        return isImage(pathname.getName()) && pathname.length() > 0;
    }

    public static boolean isImage(String name) {
        Pattern p = Pattern.compile(regexpImage);
        Matcher m = p.matcher(name.toLowerCase());
        return m.find();
    }

}
