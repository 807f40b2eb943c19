/*
 * Renders one theme row from the static ThemeInfos.map, looked up by the item's keyType. The name
 * shown is the label of the first entry in the list found. The size of that list decides how many
 * of the three price buttons appear. Each price is shown divided by 100, and the total is that
 * figure times 3. After the defaults are set, clickId overrides the selected button, the remark,
 * the remark background and the total. Each of the three price buttons and yuyue gets an
 * AdapterClick built from the row's position and onItemClickListener.
 */
package com.ralvador.photogenic.adapter;

import android.content.Context;
import android.view.View;

import com.example.tdrjsdk.info.AdapterHolder;
import com.example.tdrjsdk.util.BaseAdapter;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.info.ThemeInfos;

/**
 * 主题
 */

public class ThemeAdapter extends BaseAdapter<ThemeInfos> {
    public ThemeAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_theme;
    }

    @Override
    protected void initView(AdapterHolder holderView, ThemeInfos item, int position) {
        // A null item, or a keyType that is not in the map, skips the whole body and leaves the
        // holder as it was.
        if (item!=null&&ThemeInfos.map.containsKey(item.keyType)){
            // The list must not be empty, because get(0) is read before any size check.
            holderView.setText(R.id.name,ThemeInfos.map.get(item.keyType).get(0).label);
            // With one entry, only the left button is shown and it starts selected. The remark and
            // total come from that entry.
            if(ThemeInfos.map.get(item.keyType).size()==1){
                holderView.setVisibility(R.id.price_left,View.VISIBLE);
                holderView.setVisibility(R.id.price_center,View.GONE);
                holderView.setVisibility(R.id.price_right,View.GONE);

                holderView.setSelected(R.id.price_left,true);
                holderView.setSelected(R.id.price_center,false);
                holderView.setSelected(R.id.price_right,false);

                // The price is a string parsed as an int and then integer-divided by 100. For
                // example, "12999" is shown as "￥129". A non-numeric string throws
                // NumberFormatException.
                holderView.setText(R.id.price_left_text,"￥"+Integer.parseInt(ThemeInfos.map.get(item.keyType).get(0).price)/100);
                holderView.setText(R.id.shuoming,ThemeInfos.map.get(item.keyType).get(0).remark);
                // Division and multiplication bind before the string concatenation, and the
                // division comes first. So "12999" gives 129*3 = 387, shown as "￥387" rather than
                // 389.
                holderView.setText(R.id.price,"￥"+Integer.parseInt(ThemeInfos.map.get(item.keyType).get(0).price)/100*3);
            }else if(ThemeInfos.map.get(item.keyType).size()==2){
                holderView.setVisibility(R.id.price_left,View.VISIBLE);
                holderView.setVisibility(R.id.price_center,View.VISIBLE);
                holderView.setVisibility(R.id.price_right,View.GONE);

                holderView.setSelected(R.id.price_left,true);
                holderView.setSelected(R.id.price_center,false);
                holderView.setSelected(R.id.price_right,false);

                holderView.setText(R.id.price_left_text,"￥"+Integer.parseInt(ThemeInfos.map.get(item.keyType).get(0).price)/100);
                holderView.setText(R.id.price_center_text,"￥"+Integer.parseInt(ThemeInfos.map.get(item.keyType).get(1).price)/100);
                holderView.setText(R.id.shuoming,ThemeInfos.map.get(item.keyType).get(0).remark);
                holderView.setText(R.id.price,"￥"+Integer.parseInt(ThemeInfos.map.get(item.keyType).get(0).price)/100*3);
            }else{
                holderView.setVisibility(R.id.price_left,View.VISIBLE);
                holderView.setVisibility(R.id.price_center,View.VISIBLE);
                holderView.setVisibility(R.id.price_right,View.VISIBLE);

                holderView.setSelected(R.id.price_left,true);
                holderView.setSelected(R.id.price_center,false);
                holderView.setSelected(R.id.price_right,false);

                holderView.setText(R.id.price_left_text,"￥"+Integer.parseInt(ThemeInfos.map.get(item.keyType).get(0).price)/100);
                holderView.setText(R.id.price_center_text,"￥"+Integer.parseInt(ThemeInfos.map.get(item.keyType).get(1).price)/100);
                holderView.setText(R.id.price_right_text,"￥"+Integer.parseInt(ThemeInfos.map.get(item.keyType).get(2).price)/100);
                holderView.setText(R.id.shuoming,ThemeInfos.map.get(item.keyType).get(0).remark);
                holderView.setText(R.id.price,"￥"+Integer.parseInt(ThemeInfos.map.get(item.keyType).get(0).price)/100*3);
            }
            // All four targets get a separate AdapterClick carrying this adapter, the row's parent
            // view, the same position and onItemClickListener. A hidden button still has its
            // listener set.
            holderView.setViewClick(R.id.price_left, new AdapterClick(this, holderView.getParentView(), position, this.onItemClickListener));
            holderView.setViewClick(R.id.price_center, new AdapterClick(this, holderView.getParentView(), position,this.onItemClickListener));
            holderView.setViewClick(R.id.price_right, new AdapterClick(this, holderView.getParentView(), position,this.onItemClickListener));
            holderView.setViewClick(R.id.yuyue, new AdapterClick(this, holderView.getParentView(), position,this.onItemClickListener));

            // This runs after the size branch, so it overrides that default selection. clickId 1,
            // 2 and 3 map to list entries 0, 1 and 2, and the list must hold that many entries or
            // get throws. Any other clickId keeps the left button selected and leaves the
            // shuoming_bg background untouched.
            if (item.clickId==1){
                holderView.setSelected(R.id.price_left,true);
                holderView.setSelected(R.id.price_center,false);
                holderView.setSelected(R.id.price_right,false);
                holderView.setText(R.id.shuoming,ThemeInfos.map.get(item.keyType).get(0).remark);
                holderView.setBackgroundDrawable(R.id.shuoming_bg,context.getResources().getDrawable(R.drawable.shuoming1));
                holderView.setText(R.id.price,"￥"+Integer.parseInt(ThemeInfos.map.get(item.keyType).get(0).price)/100*3);
            }else if(item.clickId==2){
                holderView.setSelected(R.id.price_left,false);
                holderView.setSelected(R.id.price_center,true);
                holderView.setSelected(R.id.price_right,false);
                holderView.setText(R.id.shuoming,ThemeInfos.map.get(item.keyType).get(1).remark);
                holderView.setBackgroundDrawable(R.id.shuoming_bg,context.getResources().getDrawable(R.drawable.shuoming2));
                holderView.setText(R.id.price,"￥"+Integer.parseInt(ThemeInfos.map.get(item.keyType).get(1).price)/100*3);
            }else if(item.clickId==3){
                holderView.setSelected(R.id.price_left,false);
                holderView.setSelected(R.id.price_center,false);
                holderView.setSelected(R.id.price_right,true);
                holderView.setText(R.id.shuoming,ThemeInfos.map.get(item.keyType).get(2).remark);
                // The third choice reuses the shuoming1 background. Only clickId 2 uses shuoming2.
                holderView.setBackgroundDrawable(R.id.shuoming_bg,context.getResources().getDrawable(R.drawable.shuoming1));
                holderView.setText(R.id.price,"￥"+Integer.parseInt(ThemeInfos.map.get(item.keyType).get(2).price)/100*3);
            }
        }
    }
}
