/*
 * Holds the recording settings that RecorderJni hands to its native setParameters call and logs
 * through toString. create builds an instance from a Params object. It checks that the destination
 * is valid, creates the local directory for file recording, and copies the video and audio
 * settings with width and height swapped. RecorderJni.writeFile later reads saveDir directly,
 * which is why that field is package-private.
 */
package com.valrirel.fangyan.core.shooting.jni;

import com.weldevel.base.utils.StringUtils;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.core.shooting.Params;
import com.valrirel.fangyan.core.util.FileUtil;
import com.valrirel.fangyan.core.util.RecorderUtil;

public class Parameters {
    private static final String TAG = Parameters.class.getSimpleName();
    /**
     * Package-private so RecorderJni can read saveDir when writing dump files.
     */
    String saveDir;
    String url;

    private int type;

    private int format;

    private int frameWidth;
    private int frameHeight;
    private int frameEncoder;
    private int frameRate;
    private int frameBitRate;
    private int frameIInterval;

    private int audioEncoder;
    private int audioSampleRate;
    private int audioBitRate;
    private int audioChannelCount;

    private String uid;
    private long ctime;
    private int latitude;
    private int longitude;

    /**
     * Audio defaults are 44100 Hz, 32000 bps and one channel. create overwrites all three with the
     * values from Params.
     */
    public Parameters() {
        this.ctime = System.currentTimeMillis();
        this.latitude = this.longitude = 0;
        this.audioSampleRate = 44100;
        this.audioBitRate = 32000;
        this.audioChannelCount = 1;
    }

    @Override
    public String toString() {
        StringBuilder settings = new StringBuilder(512);
        settings.append("type=").append(type).append(" url=").append(url).append(" dir=").append(saveDir).append(" format=")
                .append(format).append(" fw=").append(frameWidth).append(" fh=").append(frameHeight).append(" fr=")
                .append(frameRate).append(" fbr=").append(frameBitRate).append(" fi=").append(frameIInterval).append(" ac=")
                .append(audioChannelCount).append(" abr=").append(audioBitRate).append(" asr=").append(audioSampleRate);
        return settings.toString();
    }

    public static final Parameters create(Params params) {
        Parameters p = new Parameters();
        // Concatenating with "" turns the numeric user id into a String.
        p.uid = "" + AppGlobalInfor.sUserAccount.user_id;
        p.type = params.getMode();
        p.saveDir = params.getVodDir();

        if (params.isLive()) {//live
            final String pullUrl = params.getLiveUrl();
            if (StringUtils.isEmpty(pullUrl) || !pullUrl.startsWith("rtmp:")) {
                throw new IllegalArgumentException("live recorder must set a rtmp url.");
            }
            p.url = pullUrl;
        } else {
            final String dir = params.getVodDir();
            // File mode needs an absolute path; a relative directory such as "video/out" throws
            // before any directory is created.
            if (StringUtils.isEmpty(dir) || !dir.startsWith("/")) {
                throw new IllegalArgumentException("vod recorder must set a local dir.");
            }
            FileUtil.createDir(dir);
            // In file mode, url becomes the record file that RecorderUtil builds inside the
            // directory that was just created.
            p.url = RecorderUtil.getRecordFile(dir);
        }
        p.format = 0;

        // width and height are swapped
        p.frameWidth = params.frameHeight;
        p.frameHeight = params.frameWidth;

        p.frameRate = params.frameRate;
        p.frameBitRate = params.frameBitRate;
        p.frameIInterval = params.frameIInterval;

        p.audioSampleRate = params.audioSampleRate;
        p.audioBitRate = params.audioBitRate;
        p.audioChannelCount = params.audioChannelCount;

        return p;
    }
}
