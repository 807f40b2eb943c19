/*
 * Loads and shows a merchant's home page: a large lead image, a grid of further images, text
 * fields and an article list. The merchant id and optional name come from the intent.
 * updateFromIntent resets the paging ids and calls getMertantInfo, which posts the request.
 * onAfterHttpRequest parses the reply with Gson into merchantHomeInfo and calls showView to fill
 * the views. onNewIntent runs the same path and scrolls to the top, so a reused activity shows the
 * new merchant. Taps on the lead image or grid open ImagePresentFragment over the full image list,
 * and taps on articles open ArticleDetailActivity.
 */
package com.ralvador.photogenic.activity;

import android.content.Intent;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.adapter.MerchantArticleAdapter;
import com.ralvador.photogenic.adapter.MerchantImgGridAdapter;
import com.ralvador.photogenic.fragment.ImagePresentFragment;
import com.ralvador.photogenic.info.ArticleInfo;
import com.ralvador.photogenic.info.CustomerInfo;
import com.ralvador.photogenic.info.ImageInfo;
import com.ralvador.photogenic.info.ImageListInfo;
import com.ralvador.photogenic.info.MerchantHomeInfo;
import com.ralvador.photogenic.oss.OSSURL;
import com.ralvador.photogenic.utils.BaseActivity;
import com.ralvador.photogenic.utils.ImageLoaderUtil;
import com.ralvador.photogenic.view.MyListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantInfoActivity extends BaseActivity {

    /**
     * Intent extra keys read in updateFromIntent; callers must put the merchant id and optional
     * name under these names.
     */
    public static final String MERCHANT_ID = "infoID";
    public static final String MERCHANT_NAME = "infoName";
    private TextView nameTv, descTv, addressTv, phonetv, busihoursTv, avgcostTv, imgbyName;
    private RelativeLayout bynameRl,bigRl,addressRl,phoneRl,busihoursRl,avgcostRl;
    private ImageView bigImg;
    private GridView gridView;
    private MyListView listView;
    private ScrollView scrollView;
    private ProgressBar progressBar;
    private LinearLayout articleLinear;
    private MerchantHomeInfo merchantHomeInfo;
    /**
     * Paging cursors sent with the request; both are reset to empty for each new intent.
     */
    private String imgLastId = "", articleLastId = "";
    /**
     * Holds every image, including the lead image at index 0; the viewer indexes into this list.
     */
    private ArrayList<ImageInfo> imageInfos = new ArrayList<>();
    private ArrayList<ArticleInfo> articleList = new ArrayList<>();
    /**
     * Request code for the home-info call; onAfterHttpRequest handles no other code.
     */
    private final int MERCHANT_INFO = 111;

    @Override
    public int setContentViewId() {
        return R.layout.activity_merchant_info;
    }

    @Override
    public void initViews() {
         nameTv = (TextView) findViewById(R.id.merchan_name_tv);
         descTv = (TextView) findViewById(R.id.merchan_desc_tv);
         addressTv = (TextView) findViewById(R.id.merchant_address_tv);
         phonetv = (TextView) findViewById(R.id.merchant_phone_tv);
         busihoursTv = (TextView) findViewById(R.id.merchant_busihours_tv);
         avgcostTv = (TextView) findViewById(R.id.merchant_avgcost_tv);
         imgbyName = (TextView) findViewById(R.id.big_img_nickname);
         bynameRl = (RelativeLayout) findViewById(R.id.by_name_rl);
         bigRl = (RelativeLayout) findViewById(R.id.big_rl);
         bigImg = (ImageView) findViewById(R.id.big_image);
         gridView = (GridView) findViewById(R.id.image_gv);
         listView = (MyListView) findViewById(R.id.merchant_article_lv);
         scrollView = (ScrollView) findViewById(R.id.merchant_sv);
         addressRl = (RelativeLayout) findViewById(R.id.merchant_address_rl);
         phoneRl = (RelativeLayout) findViewById(R.id.merchant_phone_rl);
         busihoursRl = (RelativeLayout) findViewById(R.id.merchant_busihours_rl);
         avgcostRl = (RelativeLayout) findViewById(R.id.merchant_avgcost_rl);
         progressBar = (ProgressBar) findViewById(R.id.progressBar);
         articleLinear = (LinearLayout) findViewById(R.id.article_linear);

        bigImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                // The lead image opens the viewer at index 0 and passes the view's on-screen
                // location and size.
                ImagePresentFragment oneFragment = ImagePresentFragment.newInstance(imageInfos, 0, imageInfos.size(), location, view.getWidth(),view.getHeight());
                openGalleryPresentation(oneFragment);
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                // The grid shows the images after the lead image, while imageInfos still holds the
                // lead at 0, so grid item 0 opens image 1.
                ImagePresentFragment oneFragment = ImagePresentFragment.newInstance(imageInfos, position+1, imageInfos.size(), location, view.getWidth(),view.getHeight());
                openGalleryPresentation(oneFragment);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MerchantInfoActivity.this, ArticleDetailActivity.class);
                // The article's merchant info gets this page's merchant id before the article is
                // passed on.
                articleList.get(position).getMerchantInfo().setMerchantId(merchantHomeInfo.getMerchantId());
                // REORDER_TO_FRONT brings an existing ArticleDetailActivity to the front instead
                // of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("article", (Parcelable) articleList.get(position));
                startActivity(intent);
            }
        });

        Intent intent = getIntent();
        updateFromIntent(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        updateFromIntent(intent);
        scrollView.scrollTo(0, 0);
    }

    private void updateFromIntent(Intent intent) {
        // A fresh object keeps fields from a previous merchant from showing; the title uses the
        // name extra only when one is given.
        merchantHomeInfo = new MerchantHomeInfo();
        merchantHomeInfo.setMerchantId(intent.getStringExtra(MERCHANT_ID));
        String merchantName = intent.getStringExtra(MERCHANT_NAME);
        if (merchantName != null) {
            merchantHomeInfo.setMerchantName(merchantName);
        }
        TextView titleTv = (TextView) findViewById(R.id.merchant_title);
        titleTv.setText(merchantHomeInfo.getMerchantName());
        imgLastId = "";
        articleLastId = "";
        getMertantInfo();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
        }
    }

    private void getMertantInfo() {
        String url = getResources().getString(R.string.base_url_v4) + "merchant/homeInfo";
        CustomerInfo info = MyApplication.PreferencesUtil.getObject("customerInfo", CustomerInfo.class);
        // No request is sent when no customer info is stored. Requests ask for 5 images and 100
        // articles from the current cursors.
        if (null != info) {
            JSONObject json = new JSONObject();
            try {
                json.put("userId", info.getUserId());
                json.put("merchantId", merchantHomeInfo.getMerchantId());
                json.put("imgLastId", imgLastId);
                json.put("imgPageSize", 5);
                json.put("articleLastId", articleLastId);
                json.put("articlePageSize", 100);
                getHttpJSON01(url, MERCHANT_INFO, json);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void onAfterHttpRequest(int requestCode, Object result) {
        switch (requestCode) {
            case MERCHANT_INFO:
                if (result != null) {
                    JSONObject json = (JSONObject) result;
                    String state = json.optString("state");
                    String msg = json.optString("msg");
                    // Only state "-1" counts as an error; any other state is parsed as merchant
                    // data. A null result is skipped, and the progress bar is hidden after any
                    // reply.
                    if (state.equals("-1")) {
                        toast(msg);
                    } else {
                        // Replaces merchantHomeInfo entirely with the parsed reply, including the
                        // merchant id that the article click later reads.
                        merchantHomeInfo = new Gson().fromJson(json.toString(), MerchantHomeInfo.class);
                        showView();
                    }
                }
                break;
        }
        progressBar.setVisibility(View.GONE);
    }

    private void showView() {
        scrollView.setVisibility(View.VISIBLE);
        ArrayList<ImageListInfo> imgList = merchantHomeInfo.getImgList();
        // imageInfos is rebuilt from all images before the lead image is removed from imgList,
        // which keeps the +1 offset used by the grid click.
        imageInfos.clear();
        for (ImageListInfo i : imgList){
            imageInfos.add(new ImageInfo(i.getAttachUrl()));
        }
        if (imgList.size()>0){
            bigRl.setVisibility(View.VISIBLE);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int newWidth = dm.widthPixels;
            // The lead area is screen width by a 16:9 height; a 1080 px wide screen gives 1080 * 9
            // / 16 = 607 after integer division.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(newWidth, newWidth * 9 / 16);
            bigRl.setLayoutParams(params);
            // The lead image URL gets a size suffix through OSSURL.transferURL before Glide loads
            // it.
            ImageLoaderUtil.displayImageByGlide(
                    Glide.with(this),
                    OSSURL.transferURL(merchantHomeInfo.getImgList().get(0).getAttachUrl(),"@720w_720h_1o.jpg"),
                    bigImg, ImageLoaderUtil.Type.CUSTOM);
            // The byline row shows only when the lead image's nickname is not the empty string.
            if (!"".equals(merchantHomeInfo.getImgList().get(0).getNickName())) {
                bynameRl.setVisibility(View.VISIBLE);
                imgbyName.setText("by　"+merchantHomeInfo.getImgList().get(0).getNickName());
            }else {
                bynameRl.setVisibility(View.GONE);
            }
            // Removing the lead image leaves only the others for the grid; if none remain, the
            // grid is hidden.
            imgList.remove(0);
            if (imgList.size()>0){
                gridView.setVisibility(View.VISIBLE);
                MerchantImgGridAdapter merchantImgGridAdapter = new MerchantImgGridAdapter(this);
                merchantImgGridAdapter.setListObj(imgList);
                gridView.setAdapter(merchantImgGridAdapter);
            }else {
                gridView.setVisibility(View.GONE);
            }
        }else {
            bigRl.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
        }
        if ("".equals(merchantHomeInfo.getMerchantName())){
            nameTv.setText("");
        }else {
            nameTv.setText(merchantHomeInfo.getMerchantName());
        }
        // Each section below is made visible only when its value is non-empty, and hidden
        // otherwise.
        if (!"".equals(merchantHomeInfo.getMerchantDesc())){
            descTv.setVisibility(View.VISIBLE);
            descTv.setText(merchantHomeInfo.getMerchantDesc());
        }else {
            descTv.setVisibility(View.GONE);
        }
        if (!"".equals(merchantHomeInfo.getLandmarkAddress())){
            addressRl.setVisibility(View.VISIBLE);
            addressTv.setText(merchantHomeInfo.getLandmarkAddress());
        }else {
            addressRl.setVisibility(View.GONE);
        }
        if (!"".equals(merchantHomeInfo.getMerchantTel())){
            phoneRl.setVisibility(View.VISIBLE);
            phonetv.setText(merchantHomeInfo.getMerchantTel());
        }else {
            phoneRl.setVisibility(View.GONE);
        }
        if (!"".equals(merchantHomeInfo.getBusiHours())){
            busihoursRl.setVisibility(View.VISIBLE);
            busihoursTv.setText("营业时间　" + merchantHomeInfo.getBusiHours());
        }else {
            busihoursRl.setVisibility(View.GONE);
        }
        // The average cost row shows only for values above zero, and the value is divided by 100
        // for display.
        if (merchantHomeInfo.getAvgCost()>0){
            avgcostRl.setVisibility(View.VISIBLE);
            avgcostTv.setText("人均　￥" + merchantHomeInfo.getAvgCost() / 100);
        }else {
            avgcostRl.setVisibility(View.GONE);
        }

        // The article list is replaced too, so article clicks index the list now shown; the
        // section is hidden when the list is null or empty.
        articleList = merchantHomeInfo.getArticleList();
        if (null != articleList && articleList.size() > 0) {
            articleLinear.setVisibility(View.VISIBLE);
            MerchantArticleAdapter merchantArticleAdapter = new MerchantArticleAdapter(this);
            merchantArticleAdapter.setListObj(articleList);
            listView.setAdapter(merchantArticleAdapter);
        }else {
            articleLinear.setVisibility(View.GONE);
        }
    }
}
