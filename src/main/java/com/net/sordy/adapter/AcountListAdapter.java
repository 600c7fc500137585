/*
 * Binds a list of account entries to rows of item_acountinfo_list; each row shows the entry's
 * time, balance, amount and description. The list is held by reference, so the caller's later
 * changes appear once the list view refreshes.
 */
package com.net.sordy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.net.sordy.bean.AcountInfo;

import java.util.ArrayList;

import net.ralvevel.jdtshop.R;

public class AcountListAdapter extends BaseAdapter {
    //布局填充器
    private LayoutInflater mLayoutInflater;
    //上下文
    private Context mContext;
    //账户明细
    private ArrayList<AcountInfo> acountList;

    /**
     * pAcountList must not be null, since getCount calls size() on it.
     */
    public AcountListAdapter(Context pContext, ArrayList<AcountInfo> pAcountList) {
        //1.将上下文保存起来
        mContext = pContext;
        //2.将数据保存起来
        acountList = pAcountList;

        //3.将布局转化成view对象,
        mLayoutInflater = LayoutInflater.from(mContext);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        ViewHolder holder = null;
        // Only a new row is inflated and given a ViewHolder; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_acountinfo_list, null);
            mLayoutInflater = LayoutInflater.from(mContext);
            holder = new ViewHolder();

            holder.txtdes = (TextView) convertView.findViewById(R.id.txtdes);
            holder.txtprice = (TextView) convertView.findViewById(R.id.txtprice);
            holder.txttime = (TextView) convertView.findViewById(R.id.txttime);
            holder.txtyu = (TextView) convertView.findViewById(R.id.txtye);

            //3.让item布局绑定一个viewHolder
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }
        //5.得到每一条（商品）信息
        AcountInfo acountInfo = acountList.get(position);
        //5.让holder的每一个控件使用数据
        holder.txttime.setText(acountInfo.getDtime());
        // The balance goes to the view with id txtye and the amount to txtprice.
        holder.txtyu.setText(acountInfo.getBalunce());
        holder.txtprice.setText(acountInfo.getAmount());
        holder.txtdes.setText(acountInfo.getDes());
        //6.返回converView
        return convertView;
    }

    @Override
    public int getCount() {
        return acountList.size();
    }

    /**
     * getView reads acountList by position directly rather than going through getItem.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    class ViewHolder {

        TextView txtdes;
        TextView txttime;
        TextView txtyu;
        TextView txtprice;
    }
}
