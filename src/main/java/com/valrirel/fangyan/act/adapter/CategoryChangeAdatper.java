/*
 * Backs a list of categories, binding each category's icon image and name into a freshly inflated
 * item view.
 */
package com.valrirel.fangyan.act.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.Category;

import java.util.List;

public class CategoryChangeAdatper extends BaseAdapter {

    private List<Category> categories;
    private Context context;

    public CategoryChangeAdatper(Context context, List<Category> categories) {
        // Holds the list passed in, not a copy, so the caller's later changes show after the next
        // refresh.
        this.categories = categories;
        this.context = context;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are added or removed.
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // convertView is ignored and a new view is inflated on every call; the SuppressLint
        // annotation silences the lint warning about that.
        convertView = inflater.inflate(R.layout.category_item, null);
        ImageView categoryIcon = (ImageView) convertView.findViewById(R.id.iv_category_icon);
        TextView categoryName = (TextView) convertView.findViewById(R.id.tv_category_name);
        Category category = (Category) getItem(position);
        FangYanApplication.getImageLoader(context).displayImage(category.img, categoryIcon);
        categoryName.setText(category.name);
        return convertView;
    }

}
