/*
 * Adapts the list of pay ways to views, one ImageView per way. The picture at a position belongs
 * to the pay way string at the same position. The click listener passed in is shared by every row,
 * and it tells the rows apart by each view's tag and id. getCount uses payWayList, so pictureList
 * must hold at least as many entries.
 */
package com.drarilio.gamepay;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.LinkedList;

/** A row for each pay way: its icon, tagged with its type and numbered by its position. */
public class GamePayAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<Bitmap> pictureList;
    private final LinkedList<String> payWayList;
    private final View.OnClickListener onClickListener;

    public GamePayAdapter(Activity activity, ArrayList<Bitmap> pictureList, LinkedList<String> payWayList,
            View.OnClickListener onClickListener) {
        this.activity = activity;
        this.pictureList = pictureList;
        this.payWayList = payWayList;
        this.onClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        return payWayList.size();
    }

    @Override
    public Object getItem(int position) {
        return payWayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is built on every call and convertView is not reused.
        ImageView row = new ImageView(activity);
        row.setImageBitmap(pictureList.get(position));
        // The tag carries the pay way string and the id carries the position, so the one click
        // listener can read either to know which row was tapped.
        row.setTag(payWayList.get(position));
        row.setId(position);
        row.setOnClickListener(onClickListener);
        return row;
    }
}
