package com.valrirel.fangyan.act.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.CopyrightVideo;

import java.util.ArrayList;

public class CopyrightVideoAdapter extends ArrayAdapter<CopyrightVideo> {

    private LayoutInflater inflater;

    public CopyrightVideoAdapter(Context context, ArrayList<CopyrightVideo> datas) {
        // No row layout resource is given because getView inflates its own layout and never uses
        // the default one.
        super(context, -1, datas);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View rootView, ViewGroup parent) {
        rootView = inflater.inflate(R.layout.copyright_video_item, null);
        rootView.setTag(getItem(position));
        return rootView;
    }

}
