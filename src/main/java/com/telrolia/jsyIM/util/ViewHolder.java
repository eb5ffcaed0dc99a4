/*
 * Binds a row view to its holder through the view's tag: get inflates a new row when none is given
 * and otherwise returns the holder already tagged on the recycled row, and the setters fill child
 * views by id in chained calls.
 */
package com.telrolia.jsyIM.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Holds one row view of a CommonAdapter, so a recycled row is filled again rather than inflated.
 */
public class ViewHolder {
    private final View mConvertView;

    private ViewHolder(View convertView) {
        mConvertView = convertView;
        mConvertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            // The parent is given with attachToRoot false, so the row gets the parent's layout
            // params but is not added; the adapter returns it instead.
            return new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
        }
        // A recycled view must have been made here, or its tag is not a holder.
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    public ViewHolder setText(int viewId, String text) {
        ((TextView) mConvertView.findViewById(viewId)).setText(text);
        return this;
    }

    public ViewHolder setImageHide(int viewId, boolean hide) {
        // INVISIBLE keeps the view's space, so the row's layout stays the same whether or not it
        // shows.
        mConvertView.findViewById(viewId).setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        return this;
    }
}
