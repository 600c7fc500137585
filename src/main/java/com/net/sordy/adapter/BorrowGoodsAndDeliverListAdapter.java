/*
 * Renders the rows of the borrow-and-deliver goods list. Each row shows the title, deposit, order
 * number, daily price, used amount and used days, plus an image loaded from the site and a VIP
 * marker. A row's contact button, confirm button and delete icon call lxmaijia, confirmReceipt and
 * delte on the owning fragment with that row's GoodsInfo. The image loader is built once in the
 * constructor with a placeholder, disk cache and RGB_565 decoding, then reused for every row.
 */
package com.net.sordy.adapter;

import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.net.sordy.bean.GoodsInfo;
import com.net.sordy.fragment.MyBorrowAndDeliverGoods;
import com.net.sordy.utils.BitmapHelp;

import java.util.ArrayList;

import net.ralvevel.jdtshop.R;

/**
 * Row adapter of MyBorrowAndDeliverGoods. Click handlers call back into that fragment.
 */
public class BorrowGoodsAndDeliverListAdapter extends BaseAdapter {
    //布局填充器
    private LayoutInflater mLayoutInflater;
    //所在的Fragment
    private Fragment mFragment;
    //商品列表
    private ArrayList<GoodsInfo> goodsList;
    //图片加载工具类
    public BitmapUtils bitmapUtils;


    /**
     * The fragment must already be attached, because its activity supplies the inflater and the
     * image loader's context. The list is held by reference, not copied.
     */
    public BorrowGoodsAndDeliverListAdapter(Fragment pFragment,
                                            ArrayList<GoodsInfo> pGoodsList) {
        //1.将上下文保存起来
        mFragment = pFragment;
        //2.将数据保存起来
        goodsList = pGoodsList;

        //3.将布局转化成view对象,
        mLayoutInflater = LayoutInflater.from(mFragment.getActivity());

        //4.得到一个图片请求器
        bitmapUtils = BitmapHelp.getBitmapUtils(pFragment.getActivity().getApplicationContext(), Environment.getExternalStorageDirectory()
                + "/sordygouwu/");
        // The same drawable is shown while an image loads and when loading fails.
        bitmapUtils.configDefaultLoadingImage(R.drawable.load_logo);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.load_logo);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565); // 设置图片的解码类型
        bitmapUtils.configDiskCacheEnabled(true);


    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its views are cached in a ViewHolder; a recycled row reuses
        // the holder from its tag.
        if (convertView == null) {
            // 1.把一个布局转换成view对象
            convertView = mLayoutInflater.inflate(R.layout.item_category_borrow_deliver_list, null);
            mLayoutInflater = LayoutInflater.from(mFragment.getActivity());

            holder = new ViewHolder();
            //2.让holder的每一个成员都寻找到对应的控件
            holder.imgIcon = (ImageView) convertView.findViewById(R.id.img_icon);
            holder.imgVip = (ImageView) convertView.findViewById(R.id.img_icon_vip);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.txtorder = (TextView) convertView.findViewById(R.id.textView17);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tvPercent = (TextView) convertView.findViewById(R.id.tv_percent);
            holder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
            holder.btnlx = (Button) convertView.findViewById(R.id.button);
            holder.btnqr = (Button) convertView.findViewById(R.id.button2);
            holder.imgdel = (ImageView) convertView.findViewById(R.id.imageView6);
            holder.txtusedays = (TextView) convertView.findViewById(R.id.textView19);
            holder.txtuseamount = (TextView) convertView.findViewById(R.id.textView21);
            //3.让item布局绑定一个viewHolder
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final GoodsInfo goodsInfo = goodsList.get(position);
        // Listeners are replaced on every bind, so a recycled row acts on the item now at this
        // position. The cast fails unless the fragment is a MyBorrowAndDeliverGoods; that
        // exception is swallowed, and the click then does nothing.
        holder.btnlx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    ((MyBorrowAndDeliverGoods)mFragment).lxmaijia(goodsInfo);
                }catch(Exception e){}
            }
        });
        holder.btnqr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    ((MyBorrowAndDeliverGoods)mFragment).confirmReceipt(goodsInfo);
                }catch(Exception e){}
            }
        });
        holder.imgdel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    ((MyBorrowAndDeliverGoods)mFragment).delte(goodsInfo);
                }catch(Exception e){}
            }
        });

        //6.让holder的每一个控件使用数据
        holder.tvTitle.setText(goodsInfo.getGoodsName());
        // The deposit gets the 押：￥ prefix, so a deposit of 200 reads 押：￥200.
        holder.tvPrice.setText("押：" + "￥" + goodsInfo.getGoodsdeposit());
        // The order number gets a fixed six-zero prefix, so order 123 reads 订单号:000000123.
        holder.txtorder.setText("订单号:000000" + goodsInfo.getOrderno());
        holder.tvNum.setText("￥" + goodsInfo.getGoodsdayprice());
        holder.txtuseamount.setText("￥" + goodsInfo.getUseamount());
        // Used days get the 天 suffix, so 5 reads 5天.
        holder.txtusedays.setText(goodsInfo.getUsedays() + "天");

        //将图片的网络路径传递给bitmapUtils  ,  会自动的下载图片并且显示图片
        bitmapUtils.display(holder.imgIcon, "http://www.store.example" + goodsInfo.getGoodsImg());
        // Only an isPhone value of exactly 1 shows the VIP icon. Any other value hides it with
        // INVISIBLE, which keeps its space in the layout.
        if (goodsInfo.getIsPhone() == 1) {
            //显示
            holder.imgVip.setVisibility(View.VISIBLE);
        } else {
            //隐藏
            holder.imgVip.setVisibility(View.INVISIBLE);
        }
        //7.返回converView
        return convertView;
    }

    class ViewHolder {

        TextView tvTitle;
        TextView tvPrice;
        TextView tvPercent;
        TextView txtorder;
        Button btnlx;
        Button btnqr;
        ImageView imgdel;
        ImageView imgIcon;
        ImageView imgVip;
        TextView tvNum;
        TextView txtusedays;
        TextView txtuseamount;

    }


    @Override
    public int getCount() {
        return goodsList.size();
    }

    /**
     * getView reads goodsList by position directly rather than going through getItem.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

}
