/*
 * Shows PersonalVideo items as rows inflated from personal_video_item, each row tagged with its
 * item; no item fields are bound to the views.
 */
package com.valrirel.fangyan.act.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.PersonalVideo;

import java.util.ArrayList;

public class PersonalVideoAdapter extends ArrayAdapter<PersonalVideo>{

    private LayoutInflater mInflater;
    
    public PersonalVideoAdapter(Context context, ArrayList<PersonalVideo> objects) {
        // The -1 layout id goes unused, because getView inflates its own layout.
        super(context, -1, objects);
        this.mInflater = LayoutInflater.from(context);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call; convertView is not reused.
        View view = mInflater.inflate(R.layout.personal_video_item, null);
        PersonalVideo personal = getItem(position);
        
        
        view.setTag(personal);
        return view;
    }
}
