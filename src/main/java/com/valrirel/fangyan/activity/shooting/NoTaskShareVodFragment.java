/*
 * Shows the form for sharing a finished VOD. The root view is a ViewSwitcher whose child 0 holds
 * the description, location and OK button, and whose child 1 is a location chooser. Every inserted
 * character of the description passes through filter(), which delegates to MyInputFilter. The
 * chosen point of interest is written back into the LocationView. OK hands a title, an empty tag
 * and the location to activity.shareVod; an empty description becomes a title built from the
 * current date.
 */
package com.valrirel.fangyan.activity.shooting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.weldevel.base.utils.Log;
import com.baidu.mapapi.search.core.PoiInfo;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.view.LocationChooseView;
import com.valrirel.fangyan.act.view.LocationView;
import com.valrirel.fangyan.core.util.DateUtil;
import com.valrirel.fangyan.core.util.DensityUtil;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.service.loc.Location;

@SuppressLint("InflateParams")
public class NoTaskShareVodFragment extends NoTaskShootingFragment implements
        InputFilter, View.OnClickListener, View.OnFocusChangeListener,
        LocationChooseView.LocationChooseListener {
    private TextView descriptionView;
    private LocationView locationView;

    @Deprecated
    private LabelView labelView;
    private ViewSwitcher viewSwitcher;
    private LocationChooseView locationChooseView;
    private final String TAG = NoTaskShareVodFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.shooting_no_task_vod_share, null);
        viewSwitcher = (ViewSwitcher) v;
        // first screen
        View firstScreen = v.findViewById(R.id.switch_frame_1);

        descriptionView = (TextView) firstScreen.findViewById(R.id.description);
        // description filter
        setupInputFilter();
        descriptionView.setOnFocusChangeListener(this);

        descriptionView.requestFocus();
        // Focus and the soft keyboard are requested at once so the description is ready for typing
        // when the screen appears.
        activity.setSoftInputVisible(true, descriptionView);

        TextView ok = (TextView) firstScreen
                .findViewById(R.id.common_title_button);
        ok.setText(R.string.ok2);
        ok.setOnClickListener(this);

        TextView title = (TextView) firstScreen
                .findViewById(R.id.common_title_text);
        title.setText(R.string.title_video_share);
        firstScreen.findViewById(R.id.common_title_back)
                .setVisibility(View.INVISIBLE);

        // select location
        locationView = (LocationView) firstScreen
                .findViewById(R.id.location_view);
        locationView.setOnClickListener(this);
        // second screen
        locationChooseView = (LocationChooseView) v
                .findViewById(R.id.location_choose_view);
        locationChooseView.setLocationChooseListener(this);
        locationChooseView.findViewById(R.id.common_title_back)
                .setOnClickListener(this);

        // The location view reports its search results to the chooser, so child 1 lists places
        // near the current location.
        locationView.setPoiSearchCallback(locationChooseView);
        Log.v(TAG, "onCreateView: " + this);
        return v;
    }

    /**
     * Appends this fragment after any existing filters instead of replacing them, so limits
     * already set on the view still apply; e.g. one existing filter gives an array of two with
     * this one last.
     */
    private void setupInputFilter() {
        InputFilter[] originFilters = descriptionView.getFilters();
        InputFilter[] newFilters;
        if (originFilters != null && originFilters.length != 0) {
            newFilters = new InputFilter[originFilters.length + 1];
            System.arraycopy(originFilters, 0, newFilters, 0,
                    originFilters.length);
            newFilters[originFilters.length] = this;
            descriptionView.setFilters(newFilters);
        } else {
            descriptionView.setFilters(new InputFilter[] { this });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // pre-request focus to show input method
        descriptionView.requestFocus();
        activity.setSoftInputVisible(true, descriptionView);
    }

    @Override
    public boolean handleBackPressed() {
        boolean back;
        if (viewSwitcher.getDisplayedChild() == 1) {
            viewSwitcher.setDisplayedChild(0);
            back = true;
        } else {
            back = false;
        }
        return back;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.location_view:
            showLocationChooser();
            break;
        case R.id.common_title_back:
            viewSwitcher.setDisplayedChild(0);
            break;
        case R.id.common_title_button:
            submitShare();
            break;
        }
    }

    @Override
    public void onLocationChosen(PoiInfo poi) {
        viewSwitcher.setDisplayedChild(0);
        locationView.setLocation(poi.location.latitude, poi.location.longitude,
                locationView.getOrigAddr() + poi.name, poi.name);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        activity.setSoftInputVisible(hasFocus, v);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
            Spanned dest, int dstart, int dend) {
        return MyInputFilter.filterText(source.subSequence(start, end));
    }

    private void submitShare() {
        String desc = descriptionView.getText().toString();
        String title = desc;

        // default title when empty
        if (title == null || title.length() == 0) {
            // An empty description becomes the current date, the joining character and the
            // localized VOD label.
            title = DateUtil.getCurrentDate() + "的" + getString(R.string.vod);
        }
        String tag = "";
        activity.shareVod(title, tag, locationView.getLocation());
    }

    private void showLocationChooser() {
        Location loc = locationView.getLocation();
        // The chooser opens only with a valid current location; otherwise a toast explains why
        // nothing happens.
        if (loc == null || !loc.isValid()) {
            Toast.show(getActivity(), R.string.location_invalid_2);
        } else {
            locationChooseView.setLocation(loc);
            viewSwitcher.setDisplayedChild(1);
        }
    }

    @Override
    public void onImeVisibilityChanged(boolean visible, int visibleHeight,
            int screenHeight) {
        super.onImeVisibilityChanged(visible, visibleHeight, screenHeight);
        // Resizes the root layout to the height left visible above the keyboard.
        ImeUtil.adjustLayout(getView(), visibleHeight, screenHeight);
    }

    private void invalidateLabels() {
        for (int n = 0; n < labelView.getChildCount(); n++) {
            ((LabelItemSelectView) labelView.getChildAt(n)).invalidate();
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // msg.obj carries a line count as an Integer; the label view is made 40 dp tall per
            // line, e.g. 3 lines give 120 dp converted to pixels, and each child item is then
            // redrawn.
            case 243:
                int lines = (Integer) msg.obj;
                ViewGroup.LayoutParams layoutParams = labelView
                        .getLayoutParams();
                int convertDp = 40;
                int height_default = DensityUtil.dip2px(getActivity(),
                        convertDp);
                layoutParams.height = height_default * lines;
                labelView.setLayoutParams(layoutParams);
                labelView.invalidate();
                invalidateLabels();
                break;
            }
        };
    };
}
