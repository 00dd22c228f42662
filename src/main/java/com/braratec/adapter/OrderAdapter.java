/*
 * Feeds a list of OrderInfo lines to a ListView, one item_order row per line showing product name,
 * "x" plus count, and discount amount. getView inflates a row only when no recycled view is
 * offered and caches its three TextViews in a ViewHolder kept as the row's tag, so reused rows
 * skip findViewById. The adapter keeps the caller's list itself, not a copy.
 */
package com.braratec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braratec.Bean.OrderInfo;
import com.braratec.R;

import java.util.List;

public class OrderAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<OrderInfo> mDatas;

    public OrderAdapter(Context context, List<OrderInfo> datas) {
        this.mInflater = LayoutInflater.from(context);
        mDatas = datas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids; rows have no stable id of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle, so one is inflated and tagged;
        // otherwise its tag must be the ViewHolder set here.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_order, parent, false);
            holder = new ViewHolder();
            holder.tv_productname = convertView.findViewById(R.id.tv_productname);
            holder.tv_productnumber = convertView.findViewById(R.id.tv_productnumber);
            holder.tv_discountamount = convertView.findViewById(R.id.tv_discountamount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OrderInfo bean = mDatas.get(position);
        holder.tv_productname.setText(bean.getProductName());
        // A count of "2" is shown as "x2".
        holder.tv_productnumber.setText("x" + bean.getProductNumber());
        holder.tv_discountamount.setText(bean.getDiscountAmount());
        return convertView;
    }

    private class ViewHolder {
        TextView tv_productname;
        TextView tv_productnumber;
        TextView tv_discountamount;
    }
}
