/*
 * Feeds FrameAniView with frames held in memory as the compressed bytes of a zip's png and jpg
 * entries. setSource reads the whole archive once, from assets or the file system, and decodeFrame
 * turns one byte array into a bitmap each time its frame is shown. loadZipAnim and play only
 * forward to setSource and start.
 */
package com.valrirel.fangyan.gl.gift;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Plays the images of a zip file as frames, in order of their entry names. A path starting with
 * "assets/" is read from the app's assets.
 */
public class ZipAniView extends FrameAniView {

    private static final String ASSETS = "assets/";

    /**
     * Until setSource runs there are no frames, so start ends at once.
     */
    private List<byte[]> mFrames = Collections.emptyList();

    public ZipAniView(Context context) {
        super(context);
    }

    public ZipAniView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZipAniView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Reads the frames of the zip at path; a zip that can't be read gives no frames.
     */
    public void setSource(String path, int interval) {
        setInterval(interval);
        // TreeMap keeps entries in string order of their names, so "10.png" comes before "2.png";
        // a repeated name keeps only the later entry's bytes.
        TreeMap<String, byte[]> frames = new TreeMap<String, byte[]>();
        InputStream in = null;
        try {
            if (path.startsWith(ASSETS)) {
                in = getContext().getAssets().open(path.substring(ASSETS.length()));
            } else {
                in = new FileInputStream(path);
            }
            ZipInputStream zip = new ZipInputStream(in);
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zip.getNextEntry()) != null) {
                // Lower case is used only for the extension test, so ".PNG" also counts, while the
                // map key keeps the original name.
                String name = entry.getName().toLowerCase();
                if (entry.isDirectory() || !(name.endsWith(".png") || name.endsWith(".jpg"))) {
                    continue;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                int n;
                // read returns -1 at the end of the current entry, not of the archive.
                while ((n = zip.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                frames.put(entry.getName(), out.toByteArray());
            }
        } catch (IOException e) {
            // Any read error drops every frame, including those read before it.
            frames.clear();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // closed anyway
                }
            }
        }
        mFrames = new ArrayList<byte[]>(frames.values());
    }

    public void loadZipAnim(String path, int interval) {
        setSource(path, interval);
    }

    public void play() {
        start();
    }

    @Override
    protected int getFrameCount() {
        return mFrames.size();
    }

    @Override
    protected Bitmap decodeFrame(int index) {
        byte[] data = mFrames.get(index);
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
