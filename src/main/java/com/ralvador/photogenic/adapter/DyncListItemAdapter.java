/*
 * Renders a feed of UserDyncInfo posts: poster identity, merchant and discount, text, formatted
 * release time, distance, a praise toggle and a grid of image attachments. getView does all
 * binding with its own ViewHolder kept in each row's tag, so the inherited initView hook is empty.
 * Praise taps update the item and row at once and then report the change to the owning
 * DyncListFragment. Grid taps open GalleryActivity through that same fragment. The fragment
 * reference is cleared when a data set observer is unregistered.
 */
package com.ralvador.photogenic.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.tdrjsdk.info.AdapterHolder;
import com.example.tdrjsdk.util.BaseAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.activity.GalleryActivity;
import com.ralvador.photogenic.fragment.DyncListFragment;
import com.ralvador.photogenic.info.ImageInfo;
import com.ralvador.photogenic.info.UserDyncAttachInfo;
import com.ralvador.photogenic.info.UserDyncInfo;
import com.ralvador.photogenic.oss.OSSURL;
import com.ralvador.photogenic.utils.TimeUtil;
import com.ralvador.photogenic.view.MyGridView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class DyncListItemAdapter extends BaseAdapter<UserDyncInfo>{

    /**
     * Options used for avatar loads: loading placeholder, load_img on failure, memory and disk
     * caching, ALPHA_8 decoding and power-of-two downsampling.
     */
    DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.loading)
            .showImageOnFail(R.drawable.load_img)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.ALPHA_8)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .build();

    /**
     * Holds only the most recently built grid adapter, since each bind creates a new one.
     */
    CommonImgGridAdapter commonImgGridAdapter;
    DyncListFragment dyncListFragment;

    public DyncListItemAdapter(Context context, DyncListFragment dyncListFragment) {
        super(context);
        this.dyncListFragment = dyncListFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_dync_list_item;
    }

    /**
     * Left empty because getView below binds every view itself.
     */
    @Override
    protected void initView(AdapterHolder holderView, UserDyncInfo item, int position) {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item is fetched before the holder setup; a null item returns the row without binding
        // anything.
        final UserDyncInfo item = getItem(position);
        final ViewHolder viewHolder;
        //判断convertView是不是新创建的
        if(convertView==null){
            //使用LayoutInflater.from(context).inflat构造布局文件（item）
            convertView = LayoutInflater.from(context).inflate(
                    getLayoutId(), parent, false);
            //创建一个ViewHolder将findView的值存到ViewHolder内
            viewHolder = new ViewHolder(convertView);
            //把新创建的holder存到convertView内
            convertView.setTag(viewHolder);
        //判断holder是不是复用的
        }else{
            //convertView的tag的内容是oldHolder，强制转型到ViewHolder类型，
            viewHolder = (ViewHolder)convertView.getTag();
        }

        if(item!=null){
            // Both branches write nickname, avatar and gender, so a reused row is fully
            // overwritten; without user detail a fixed nickname, the default avatar and gender
            // level 1 are used.
            if(item.getUserDetail() != null){
                //绑定 nickname
                viewHolder.nicknameTV.setText(item.getUserDetail().getNickName());
                //绑定avatar
                displayImage(OSSURL.transferURL(item.getUserDetail().getAvatar(),"@100w_100h_1e_1c_90q.jpg"),viewHolder.avatarIMG);
                //绑定gender
                if(item.getUserDetail().getSex() == null||item.getUserDetail().getSex() == 2){
                    // A null sex or the value 2 selects drawable level 2; any other value selects
                    // level 1.
                    viewHolder.genderIMG.setImageLevel(2);
                }
                else{
                    viewHolder.genderIMG.setImageLevel(1);
                }

            }else{
                //绑定 nickname
                viewHolder.nicknameTV.setText("CHERRY");
                //绑定avatar
                viewHolder.avatarIMG.setImageResource(R.drawable.default_avatar);
                //绑定gender
                viewHolder.genderIMG.setImageLevel(1);
            }

            if(item.getMerchantDetail() != null){

                //绑定 merchantName
                viewHolder.merchantNameTV.setText(item.getMerchantDetail().getMerchantName());
                //绑定 discount
                String cache =  " "+item.getMerchantDetail().getDiscountTitle();
                // The leading space is part of the shown text and also the emptiness test: an
                // empty discount title leaves just " ", which hides the view.
                if(!cache.equalsIgnoreCase(" ")) {
                    viewHolder.discountTV.setText(cache);
                    viewHolder.discountTV.setVisibility(View.VISIBLE);
                 }else{
                    viewHolder.discountTV.setVisibility(View.GONE);
                 }

            }else{
                // Without merchant detail the name is cleared and the discount hidden, so a reused
                // row loses the previous post's merchant.
                viewHolder.merchantNameTV.setText("");
                viewHolder.discountTV.setVisibility(View.GONE);
            }

            //绑定 content
            viewHolder.contentTV.setText(item.getContent());
            //绑定 releaseTime
            viewHolder.releaseTimeTV.setText(TimeUtil.getStandardTime(item.getCreateTime()));
            //绑定 PraiseNum
            if(item.getPraiseNum() == null) item.setPraiseNum(0);
            // A null count was stored back as 0 just above, and the praise listener's arithmetic
            // relies on that.
            String cache = item.getPraiseNum().toString();
            viewHolder.praiseTV.setText(cache);
            //绑定 distance
            if(item.getDistance()<1000){
                // Under 1000 the distance is shown whole with "m", e.g. 850 gives "850m";
                // otherwise it is divided by 1000 and shown with one decimal, e.g. 3000 gives
                // "3.0km".
                DecimalFormat decimalFormat = new DecimalFormat("#");
                cache = decimalFormat.format(item.getDistance())+"m";
            }else{
                DecimalFormat decimalFormat = new DecimalFormat("#.0");
                cache = decimalFormat.format(item.getDistance()/1000)+"km";
            }
            viewHolder.distanceTV.setText(cache);
            //绑定 praise
            if(!item.getPraised()){
                // Level 0 draws the unpraised state and level 1 the praised one, the same levels
                // the listener toggles between.
                viewHolder.praiseIMG.setImageLevel(0);
            }
            else{
                viewHolder.praiseIMG.setImageLevel(1);
            }

            // A fresh listener is attached on each bind, replacing the one a reused row held, so
            // taps act on this item and holder.
            viewHolder.praiseIMG.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap flips the icon, count text and item state at once, then passes -1 or 1
                    // with the item to the fragment's doGetPraiseOption.
                    if(item.getPraised()){
                        viewHolder.praiseIMG.setImageLevel(0);
                        String cache =  item.getPraiseNum()!=null ? item.getPraiseNum()-1 +"":+1 +"";
                        viewHolder.praiseTV.setText(cache);
                        item.setPraised(false);
                        item.setPraiseNum(item.getPraiseNum()-1);
                        dyncListFragment.doGetPraiseOption(-1,item);
                    }
                    else{
                        viewHolder.praiseIMG.setImageLevel(1);
                        String cache =  item.getPraiseNum()!=null ? item.getPraiseNum()+1 +"":0 +"";
                        viewHolder.praiseTV.setText(cache);
                        item.setPraised(true);
                        item.setPraiseNum(item.getPraiseNum()+1);
                        dyncListFragment.doGetPraiseOption(1,item);
                    }
                }
            });

            //绑定 GridView
            commonImgGridAdapter = new CommonImgGridAdapter(context);
            // Only attachments whose attachType is 1 become grid images. The attachment list must
            // not be null, or the for-each throws.
            ArrayList<String> imgList = new ArrayList<String>();
            for(UserDyncAttachInfo userDyncAttachInfo:item.getBsUserDyncAttachList()){
                if(userDyncAttachInfo.getAttachType() != null && userDyncAttachInfo.getAttachType()==1){
                    imgList.add(userDyncAttachInfo.getAttachUrl());
                }
            }
            commonImgGridAdapter.setListObj(imgList);
            // A new adapter per bind keeps the nested grid on this post's images rather than a
            // reused row's.
            viewHolder.photoGrid.setAdapter(commonImgGridAdapter);
            commonImgGridAdapter.notifyDataSetChanged();

            //ImageInfo实例化
            final ArrayList<ImageInfo> imageInfos = new ArrayList<>();
            // imageInfos is built from the same imgList, so a grid position is also the index into
            // the gallery list.
            for (String str : imgList) {
                imageInfos.add(new ImageInfo(str));
            }

            viewHolder.photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    Intent intent = new Intent(context, GalleryActivity.class);
                    // Putting the ArrayList uses the Serializable putExtra, so ImageInfo values
                    // must be serializable for the intent to carry them.
                    intent.putExtra("currentItem", position);
                    intent.putExtra("list", imageInfos);
                    dyncListFragment.INTENT_REQ_HISTORY_FLAG=true;
                    // The launch goes through the fragment rather than the context, right after
                    // its INTENT_REQ_HISTORY_FLAG is set.
                    dyncListFragment.startActivity(intent);

                }
            });

        }

        return convertView;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Once the superclass detaches the observer, the fragment reference is cleared so the
        // adapter no longer keeps it reachable.
        super.unregisterDataSetObserver(observer);
        dyncListFragment = null;
    }

    /**
     * Caches every view lookup of one inflated row; it is stored in the row's tag and recovered
     * when the row is reused.
     */
    public static class ViewHolder{
        public final ImageView avatarIMG;
        public final EmojiconTextView nicknameTV;
        public final ImageView genderIMG;
        public final TextView releaseTimeTV;
        public final EmojiconTextView contentTV;
        public final MyGridView photoGrid;
        public final TextView merchantNameTV;
        public final TextView discountTV;
        public final TextView distanceTV;
        public final ImageView praiseIMG;
        public final TextView praiseTV;

        /**
         * Each id must exist in adapter_dync_list_item with the cast type: a wrong type throws
         * ClassCastException and a missing id leaves the field null.
         */
        public ViewHolder(View rootView){
            //实例化控件
            avatarIMG = (ImageView)rootView.findViewById(R.id.dync_list_item_user_avatar);
            nicknameTV = (EmojiconTextView) rootView.findViewById(R.id.dync_list_item_user_nickname);
            genderIMG = (ImageView)rootView.findViewById(R.id.dync_list_item_user_gender);
            releaseTimeTV = (TextView) rootView.findViewById(R.id.dync_list_item_release_time);
            contentTV = (EmojiconTextView) rootView.findViewById(R.id.dync_list_item_content);
            photoGrid = (MyGridView) rootView.findViewById(R.id.dync_list_item_img_gridview);
            merchantNameTV = (TextView) rootView.findViewById(R.id.dync_list_item_merchantName);
            discountTV = (TextView) rootView.findViewById(R.id.dync_list_item_discount);
            distanceTV = (TextView) rootView.findViewById(R.id.dync_list_item_distance);
            praiseIMG = (ImageView)rootView.findViewById(R.id.dync_list_item_praise_img);
            praiseTV = (TextView)rootView.findViewById(R.id.dync_list_item_praise_num);
        }

    }

    /**
     * Two-argument displayImage that always applies mOptions; getView uses it for the poster's
     * avatar.
     */
    public void displayImage(String imageUrl,ImageView mImageView){
        ImageLoader.getInstance().displayImage(
                imageUrl,
                mImageView,
                mOptions);
    }

}
