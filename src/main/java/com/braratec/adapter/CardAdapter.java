/*
 * Binds a list of AgreeInfo records to card rows for a list view. getView inflates an item_card
 * row or reuses one, keeps its child views in a ViewHolder stored as the row's tag, and then fills
 * every child from the record at that position. The bank name picks both the logo (icon_bank) and
 * the row background (icon_card), the account type picks the card label, and the account number is
 * shown masked. The caller's list is held by reference, so getCount and getView always read its
 * current contents.
 */
package com.braratec.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braratec.Bean.AgreeInfo;
import com.braratec.R;
import com.braratec.utils.RepeatUtil;

import java.util.List;

public class CardAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * The caller's list is kept as is, not copied, and must be non-null because getCount calls
     * size() on it.
     */
    private List<AgreeInfo>  mDatas;

    public CardAdapter(Context context, List<AgreeInfo> datas){
        //根据context上下文加载布局
        this.mInflater = LayoutInflater.from(context);
        mDatas = datas;
    }

    @Override
    public int getCount() {
        //How many items are in the data set represented by this Adapter.
        //在此适配器中所代表的数据集中的条目数
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        // Get the data item associated with the specified position in the data set.
        //获取数据集中与指定索引对应的数据项
        return mDatas.get(position);
    }

    /**
     * Returns the position itself, so an id names a slot rather than a record and changes meaning
     * when the list is reordered.
     */
    @Override
    public long getItemId(int position) {
        //Get the row id associated with the specified position in the list.
        //获取在列表中与指定索引对应的行id
        return position;
    }

    //Get a View that displays the data at the specified position in the data set.
    //获取一个在数据集中指定索引的视图来显示数据
    @Override
    @SuppressLint("ResourceAsColor")
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder saves repeated findViewById lookups: it is built once when a row is inflated
        // and read back from the tag whenever a recycled row is passed in.
        ViewHolder holder;

        //如果缓存convertView为空，则需要创建View
        if(convertView == null) {
            //根据自定义的Item布局加载布局
            convertView = mInflater.inflate(R.layout.item_card, parent,false);
            holder = new ViewHolder();
            holder.lv_card = convertView.findViewById(R.id.lv_card);
            holder.tv_bankname = convertView.findViewById(R.id.tv_bankname);
            holder.tv_type = convertView.findViewById(R.id.tv_type);
            holder.tv_cardnum = convertView.findViewById(R.id.tv_cardnum);
            holder.iv_card = convertView.findViewById(R.id.iv_card);
            convertView.setTag(holder);//绑定ViewHolder对象
        }
        else{
            holder = (ViewHolder)convertView.getTag();//取出ViewHolder对象
        }

        // Every child view is written on each call, reused rows included, so a recycled row never
        // keeps the text, logo or background of the record it showed before.
        AgreeInfo bean = mDatas.get(position);
        holder.tv_bankname.setText(bean.getBankname());
        // Both lookups call equals on the bank name, so a null bank name throws
        // NullPointerException here.
        holder.iv_card.setImageResource(icon_bank(bean.getBankname()));
        holder.lv_card.setBackgroundResource(icon_card(bean.getBankname()));
        // Only the exact code "00" gives the debit-card label; any other value, empty included,
        // shows the credit-card label, and a null type throws.
        if(bean.getAccttype().equals("00")){
            holder.tv_type.setText("借记卡");
        }else {
            holder.tv_type.setText("信用卡");
        }
        // Shows the 4 characters from RepeatUtil.left, a fixed middle of three groups of four
        // asterisks, and the 3 characters from RepeatUtil.right; the middle never changes with the
        // real number's length.
        holder.tv_cardnum.setText(RepeatUtil.left(bean.getAcctno(),4)+"  ****  ****  ****  "+RepeatUtil.right(bean.getAcctno(),3));
        return convertView;
    }

    /**
     * One slot per child of item_card; it holds no data of its own.
     */
    private class ViewHolder{
        LinearLayout lv_card;
        TextView tv_bankname;
        TextView tv_type;
        TextView tv_cardnum;
        ImageView iv_card;
    }

    /**
     * Maps a bank name to a row background by exact string match. Seven names give the red card,
     * two give green and five give blue, and one name each gets orenage, zise or bluegreen. Any
     * name not listed falls through to background_carditem_glod.
     */
    private int icon_card(String bankname) {
        int icon;
        if(bankname.equals("工商银行")) {
            icon = R.drawable.background_carditem_red;
        }else if(bankname.equals("中国银行")){
            icon = R.drawable.background_carditem_red;
        } else if(bankname.equals("中信银行")){
            icon = R.drawable.background_carditem_red;
        }  else if(bankname.equals("招商银行")){
            icon = R.drawable.background_carditem_red;
        } else if(bankname.equals("华夏银行")){
            icon = R.drawable.background_carditem_red;
        } else if(bankname.equals("广发银行")){
            icon = R.drawable.background_carditem_red;
        } else if (bankname.equals("北京银行")){
            icon = R.drawable.background_carditem_red;
        }else if(bankname.equals("农业银行")) {
            icon = R.drawable.background_carditem_green;
        } else if(bankname.equals("邮储银行")){
            icon = R.drawable.background_carditem_green;
        }else if(bankname.equals("建设银行")) {
            icon = R.drawable.background_carditem_blue;
        } else if(bankname.equals("交通银行")) {
            icon = R.drawable.background_carditem_blue;
        } else if(bankname.equals("兴业银行")){
            icon = R.drawable.background_carditem_blue;
        } else if(bankname.equals("浦东发展银行")){
            icon = R.drawable.background_carditem_blue;
        } else if(bankname.equals("上海银行")){
            icon = R.drawable.background_carditem_blue;
        }else if(bankname.equals("平安银行")) {
            icon = R.drawable.background_carditem_orenage;
        } else if(bankname.equals("光大银行")){
            icon = R.drawable.background_carditem_zise;
        } else if(bankname.equals("民生银行")){
            icon = R.drawable.background_carditem_bluegreen;
        } else {
            icon = R.drawable.background_carditem_glod;
        }
        return icon;
    }

    /**
     * Maps a bank name to its logo by exact, case-sensitive match over the same seventeen names as
     * icon_card. An unknown name gets the generic bankcard drawable, so a new bank needs a branch
     * in both methods.
     */
    private int icon_bank(String bankname) {
        int icon;
        if(bankname.equals("工商银行")) {
            icon = R.drawable.icbc;
        } else if(bankname.equals("农业银行")){
            icon = R.drawable.abc;
        } else if(bankname.equals("中国银行")){
            icon = R.drawable.boc;
        } else if(bankname.equals("建设银行")){
            icon = R.drawable.ccb;
        }  else if(bankname.equals("交通银行")){
            icon = R.drawable.bcm;
        } else if(bankname.equals("兴业银行")) {
            icon = R.drawable.cib;
        } else if(bankname.equals("中信银行")){
            icon = R.drawable.chcb;
        }  else if(bankname.equals("平安银行")){
            icon = R.drawable.pab;
        }    else if(bankname.equals("光大银行")){
            icon = R.drawable.gdab;
        }  else if(bankname.equals("浦东发展银行")){
            icon = R.drawable.spdb;
        } else if(bankname.equals("招商银行")) {
            icon = R.drawable.cmb;
        }  else if(bankname.equals("民生银行")){
            icon = R.drawable.cmbc;
        }else if(bankname.equals("华夏银行")) {
            icon = R.drawable.hxb;
        } else if(bankname.equals("广发银行")){
            icon = R.drawable.gdb;
        }  else if(bankname.equals("邮储银行")){
            icon = R.drawable.ycb;
        } else if(bankname.equals("北京银行")){
            icon = R.drawable.bob;
        } else if(bankname.equals("上海银行")){
            icon = R.drawable.shhb;
        }else {
            icon = R.drawable.bankcard;
        }
        return icon;
    }
}
