// Stand-in for the Baidu map SDK (not on Maven Central): places a child view of a MapView at a
// screen point. align(x, y): ALIGN_LEFT/ALIGN_RIGHT/ALIGN_CENTER_HORIZONTAL say which side of the
// child is at point.x, ALIGN_TOP/ALIGN_BOTTOM/ALIGN_CENTER_VERTICAL which side is at point.y.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.widget.FrameLayout;

public final class MapViewLayoutParams extends FrameLayout.LayoutParams {
    public static final int ALIGN_LEFT = 1;
    public static final int ALIGN_RIGHT = 2;
    public static final int ALIGN_CENTER_HORIZONTAL = 4;
    public static final int ALIGN_TOP = 8;
    public static final int ALIGN_BOTTOM = 16;
    public static final int ALIGN_CENTER_VERTICAL = 32;

    public enum ELayoutMode { mapMode, absoluteMode }

    /**
     * Stored but ignored by MapView's layout, which always treats point as screen pixels; in the
     * Baidu SDK mapMode places the child at a map coordinate.
     */
    final ELayoutMode layoutMode;
    final Point point;
    final int alignX;
    final int alignY;

    MapViewLayoutParams(int width, int height, ELayoutMode mode, Point point, int alignX, int alignY) {
        super(width, height);
        this.layoutMode = mode;
        this.point = point;
        this.alignX = alignX;
        this.alignY = alignY;
    }

    public static final class Builder {
        private int width = WRAP_CONTENT, height = WRAP_CONTENT;
        private ELayoutMode mode = ELayoutMode.absoluteMode;
        private Point point = new Point();
        private int alignX = ALIGN_CENTER_HORIZONTAL, alignY = ALIGN_BOTTOM;

        public Builder layoutMode(ELayoutMode mode) {
            this.mode = mode;
            return this;
        }

        public Builder align(int alignX, int alignY) {
            this.alignX = alignX;
            this.alignY = alignY;
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder point(Point point) {
            this.point = point;
            return this;
        }

        public MapViewLayoutParams build() {
            return new MapViewLayoutParams(width, height, mode, new Point(point), alignX, alignY);
        }
    }
}
