/*
 * Watches the window's visible display frame to tell when the soft keyboard appears or goes away,
 * and offers static helpers that resize a root view to fit. The instance registers itself as a
 * global layout listener on the decor view. On every layout pass it compares the decor height with
 * the visible frame height, and it tells each registered ImeMonitor when the visibility or the
 * frame height changes. release() must be called to unregister the listener and drop the monitors.
 */
package com.valrirel.fangyan.activity.shooting;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;

import com.weldevel.base.utils.Log;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class ImeUtil implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Tag used by the static resize helpers as well as by the instance logging.
     */
    private static final String logTag = ImeUtil.class.getSimpleName();
    
    public interface ImeMonitor {
        /**
         * 可见性改变回调
         */
        void onVisibilityChanged(boolean visible, int oldH, int newH);
    }

    /**
     * Decor view of the window passed to the constructor; its observer carries this listener until
     * release().
     */
    private View decorView;
    /**
     * Keyboard state from the last notification; it starts false, so the first layout pass that
     * finds the keyboard up reports a change.
     */
    private boolean imeVisible;
    /**
     * Reused on each layout pass so no Rect is allocated per callback.
     */
    private Rect visibleFrame;
    
    /**
     * Visible frame height at the last notification, passed as oldH on the next one.
     */
    private int globalHeight;
    /**
     * Registered monitors; addMonitor keeps out duplicates, so each one is called once per change.
     */
    private ArrayList<ImeMonitor> monitors;
    
    public ImeUtil(Window window) {
        monitors = new ArrayList<ImeMonitor>(2);
        
        decorView = window.getDecorView();
        visibleFrame = new Rect();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        decorView.getWindowVisibleDisplayFrame(visibleFrame);
        imeVisible = false;
        // The baseline height is read here, so a frame that does not change after construction
        // gives no notification.
        globalHeight = visibleFrame.bottom - visibleFrame.top;
    }
    
    public void addMonitor(ImeMonitor m) {
        if (!monitors.contains(m)) {
            monitors.add(m);
        }
    }
    
    public void removeMonitor(ImeMonitor m) {
        monitors.remove(m);
    }
    
    public void release() {
        monitors.clear();
        // Without this the decor view's observer keeps this object and its monitors reachable
        // after the window is gone.
        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect rect = this.visibleFrame;
        View decor = this.decorView;
        
        decor.getWindowVisibleDisplayFrame(rect);
        int globalH = rect.bottom - rect.top;
        // This is shown when the decor height exceeds the frame height by more than 200 px. For
        // example, 1800 - 1500 = 300 gives true.
        boolean show = decor.getHeight() - globalH > 200;
        
        // Notifies on a height change even when visibility stays the same, e.g. a keyboard that
        // grows from 600 to 700 px.
        if (show != imeVisible || globalHeight != globalH) {
            // Listeners are called before the fields change, but they get the old height
            // explicitly as oldH, so they don't depend on the field.
            notifyImeVisibilityChanged(show, globalHeight, globalH);

            imeVisible = show;
            globalHeight = globalH;
        }
    }
    
    private void notifyImeVisibilityChanged(boolean show, int oldH, int newH) {
        Log.v(logTag, "notify ime visibility changed: show=" + show 
                + " oldGlobalH=" + oldH + " newGlobalH=" + newH);
        
        // A monitor must not call addMonitor or removeMonitor from inside its callback, because
        // changing the ArrayList during this loop makes its iterator throw.
        for (ImeMonitor monitor : monitors) {
            monitor.onVisibilityChanged(show, oldH, newH);
        }
    }
    
    /**
     * Gives the root the height left visible above the soft keyboard, or its full height back.
     */
    public static final void adjustLayout(View root, int visibleHeight, int screenHeight) {
        if (root == null || root.getLayoutParams() == null) {
            return;
        }
        ViewGroup.LayoutParams params = root.getLayoutParams();
        // For example, 1100 visible on a 1920 screen sets the height to 1100, and 1920 or more
        // restores MATCH_PARENT.
        params.height = visibleHeight < screenHeight ? visibleHeight
                : ViewGroup.LayoutParams.MATCH_PARENT;
        root.setLayoutParams(params);
    }

    /**
     * utility method for resize root view
     */
    public static final void resizeRootView(View root, int oldH, int newH) {
        // Skips a null root and a zero change in height, since either one leaves nothing to
        // resize.
        if (root == null || oldH == newH) {
            return;
        }
        Log.v(logTag, "root height: " + root.getHeight());
        
        // A height of 0 means the root has not been laid out yet, so the measured size that
        // FILL_PARENT is replaced with is not known.
        if (root.getHeight() != 0) {
            ViewGroup.LayoutParams params = root.getLayoutParams();
            Log.v(logTag, "old params: " + params.height);
            
            // FILL_PARENT is a negative constant, so it is swapped for the measured height before
            // the change is added.
            if (params.height == ViewGroup.LayoutParams.FILL_PARENT) {
                params.height = root.getHeight();
            }
            // Adds the change in visible height. For example, measured 1800, oldH 1800 and newH
            // 1500 give 1800 + (1500 - 1800) = 1500.
            params.height += newH - oldH;
            
            Log.v(logTag, "new params: " + params.height);
            
            root.setLayoutParams(params);
        }
    }
}
