// Stand-in for the Umeng share SDK (not on Maven Central): an image to share (a url or path).
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    final String image;

    public UMImage(Context context, String image) {
        this.image = image;
    }
}
