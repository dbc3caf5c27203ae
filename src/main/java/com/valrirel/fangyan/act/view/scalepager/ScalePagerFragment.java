/*
 * Shows one anchor's image as a pager card, and a tap on the image opens the user detail screen
 * with the anchor's user_id under the "user" extra. The anchor travels through the arguments
 * bundle as a Serializable, which the framework restores when it recreates the fragment. That is
 * why instances should come from newInstance.
 */
package com.valrirel.fangyan.act.view.scalepager;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.weldevel.base.utils.imageloader.ImageLoaderProxy;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.WaitAppointmentAnchor;
import com.valrirel.fangyan.activity.me.UserDetailActivity;

public class ScalePagerFragment extends Fragment {
    private static final String ANCHORDATA = "ANCHOR_DATA";

    /**
     * The framework needs a public no-argument constructor to recreate the fragment.
     */
    public ScalePagerFragment() {

    }

    public static ScalePagerFragment newInstance(WaitAppointmentAnchor anchorData) {
        final ScalePagerFragment fragment = new ScalePagerFragment();
        Bundle args = new Bundle();

        args.putSerializable(ANCHORDATA, anchorData);

        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root size attributes are not applied against
        // the container.
        final View rootView = inflater.inflate(R.layout.view_card_item, null);

        // getArguments is null unless the fragment came from newInstance.
        final WaitAppointmentAnchor mAnchorData = (WaitAppointmentAnchor) getArguments().get(ANCHORDATA);


        ImageView imageView = (ImageView) rootView.findViewById(R.id.imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity is read when the click happens, not when the view is created.
                Intent intent = new Intent(getActivity(), UserDetailActivity.class);
                intent.putExtra("user", mAnchorData.user_id);
                getActivity().startActivity(intent);
            }
        });

        ImageLoaderProxy.getInstance().loadImage(getActivity(), mAnchorData.img, imageView);


        return rootView;
    }
}
