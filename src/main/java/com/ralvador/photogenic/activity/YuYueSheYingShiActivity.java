/*
 * Shows a paged list of photographers that match the filters passed in by YiJianYuYueActivity.
 * Sort tabs sit in a list header, and a right-hand drawer lets the user narrow by portrait type
 * and art style. Every list fetch goes through doGetSheyingshiList, which posts the current
 * filters, page, page size, city and sort order. onAfterHttpRequest routes each reply by its
 * request code. Code 1 is used for load-more and "all", and code 4 for the first load,
 * pull-to-refresh, sort changes and drawer filters. Codes 2 and 3 fill the drawer's option lists.
 * pageNo is shared state: 0 makes a reply replace the rows, any other value appends, and a full
 * page keeps load-more on.
 */
package com.ralvador.photogenic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.tdrjsdk.activity.BaseActivity;
import com.example.tdrjsdk.view.PullToRefreshLayout;
import com.example.tdrjsdk.view.PullableListView;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.adapter.PaiSheStyleAdapter;
import com.ralvador.photogenic.adapter.SheYingShiAdapter;
import com.ralvador.photogenic.info.ReserveOrderInfo;
import com.ralvador.photogenic.info.SheyinInfo;
import com.ralvador.photogenic.info.StyleInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YuYueSheYingShiActivity extends BaseActivity implements PullableListView.OnLoadListener{
      String         reserveDate;
      String         timePeriodId;
      String         shootingplaceId;
      String         portraitType;
      String         artStyle;
      String         cityCode;
      PullableListView       listview;
      PullToRefreshLayout    refreshlayout;
      SheYingShiAdapter      adapter;
      LinearLayout  no_sheyingshi_layout;
      ArrayList<SheyinInfo> arrayList;
      /**
       * Request codes for the drawer's type and style option lists. onAfterHttpRequest uses them
       * to tell the replies apart.
       */
      int                              R_HTTP_TYPE   = 2;
      int                              R_HTTP_STYLES = 3;
      int              pageNo;
      int              pageSize;
      View             HeadView;
      LinearLayout rightMenuLayout,leftLayout,centerLayout,rightLayout;
      DrawerLayout     drawerlayout;
      ListView     typeList,styleList;
      PaiSheStyleAdapter typeadapter,styleadapter;
      StyleInfo          typeinfo,styleinfo;
      String            timePeriod,jingdian;
      /**
       * Sort code sent to the server: "1" for the left tab, "2" for the centre tab and "3" for the
       * right tab. The left tab is shown selected at start.
       */
      String            orderBy  = "1";
      /**
       * With code 1, an empty reply keeps the current rows and only adjusts the load-more footer.
       * With code 4, an empty reply hides the list and shows the "no photographer" layout.
       */
      int R_HTTP_SHEYINSHI_LIST = 1;
      int R_HTTP_SHEYINSHI_REFRESH = 4;
      /**
       * isrefresh is set by the first pull-to-refresh and tells the reply handlers to end the
       * refresh spinner. isLoad is set by the first load-more. After that, a last page leaves the
       * footer visible with no more data instead of hiding it.
       */
      boolean          isrefresh  =false;
      boolean          isLoad     =false;
      ReserveOrderInfo reserveOrderInfo;
@Override
public void onClick(View v) {
        switch (v.getId()){
        // Each sort tab sets its code, starts again at page 0, highlights only itself and
        // refetches with the refresh code. The sorted reply then replaces the list.
        case R.id.center:
        orderBy  = "2";
        pageNo   = 0;
        leftLayout.setSelected(false);
        centerLayout.setSelected(true);
        rightLayout.setSelected(false);
        doGetSheyingshiList(R_HTTP_SHEYINSHI_REFRESH);
        break;
        case R.id.left:
        orderBy  = "1";
        pageNo   = 0;
        leftLayout.setSelected(true);
        centerLayout.setSelected(false);
        rightLayout.setSelected(false);
        doGetSheyingshiList(R_HTTP_SHEYINSHI_REFRESH);
        break;
        case R.id.right:
        orderBy = "3";
        pageNo  = 0;
        leftLayout.setSelected(false);
        centerLayout.setSelected(false);
        rightLayout.setSelected(true);
        doGetSheyingshiList(R_HTTP_SHEYINSHI_REFRESH);
        break;
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.sure_btn:
                // Acts only when a type or style was picked in the drawer. openRightLayout
                // toggles, so here it closes the open drawer. It starts again at page 0, so the
                // filtered reply replaces the list.
                if(typeinfo!=null||styleinfo!=null){
                    pageNo=0;
                    if(typeinfo!=null){
                        portraitType = typeinfo.typecode;
                    }
                    if(styleinfo!=null){
                        artStyle     = styleinfo.typecode;
                    }
                    doGetSheyingshiList(R_HTTP_SHEYINSHI_REFRESH);
                    openRightLayout();
                }

                break;
            // Opens the drawer and fetches both option lists again each time. Their replies mark
            // the filters currently applied as selected.
            case R.id.shaixuan:
                openRightLayout();
                doGetTypes();
                doGetStyles();
                break;
            case R.id.re_select:
                onBackPressed();
                finish();
                break;
            //全部
            case R.id.search_all:
                // Clears every filter except city and sort order and starts again at page 0.
                pageNo              = 0;
                reserveDate         = "";
                timePeriodId        = "";
                shootingplaceId     = "";
                portraitType        = "";
                artStyle            = "";
                doGetSheyingshiList(R_HTTP_SHEYINSHI_LIST);
                break;
        }
    }
    @Override
    public int setContentViewId() {
        return  R.layout.activity_yuyue_sheyingshi;
    }
    @Override
    public void initViews() {
        //获取传递过来的
        reserveDate     = getData("reserveDate",  "");
        timePeriodId    = getData("timePeriodId", "");
        shootingplaceId = getData("shootingplaceId","");
        portraitType    = getData("portraitType","");
        artStyle        = getData("artStyle","");
        cityCode        = getData("cityCode","");
        timePeriod      = getData("timePeriod","");
        jingdian        = getData("jingdian","");
        pageNo          = getData("pageNo", 0);
        pageSize        = getData("pageSize", 5);
        // This order object receives the tapped photographer's id and is passed on to the detail
        // screen.
        reserveOrderInfo = (ReserveOrderInfo) getIntent().getSerializableExtra("reserveOrderInfo");
        //引入headview
        HeadView = LayoutInflater.from(this).inflate(R.layout.sheyingshi_headview, null);
        leftLayout = (LinearLayout) HeadView.findViewById(R.id.left);
        leftLayout.setSelected(true);
        centerLayout   = (LinearLayout) HeadView.findViewById(R.id.center);
        rightLayout    = (LinearLayout) HeadView.findViewById(R.id.right);

        //listview控件
        refreshlayout  =(PullToRefreshLayout) getView(R.id.refresh_view);
        no_sheyingshi_layout =(LinearLayout)findViewById(R.id.main_no_layout);
        refreshlayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A pull always starts again at page 0 with the refresh code, so the reply
                // replaces the list.
                isrefresh=true;
                pageNo   =0;
                doGetSheyingshiList(R_HTTP_SHEYINSHI_REFRESH);
            }
        });
        listview   =(PullableListView) findViewById(R.id.list_veiw);
        listview.addHeaderView(HeadView);
        listview.setOnLoadListener(this);
        adapter    = new SheYingShiAdapter(this);
        listview.setAdapter(adapter);
        adapter.setParentView(listview);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header. List position n maps to adapter item n-1, so a tap on
                // position 1 opens the first photographer.
                if(position>0){
                    SheyinInfo info = adapter.getItem(position - 1);
                    Bundle bundle = new Bundle();
                    bundle.putString("name", info.photographerName);
                    bundle.putString("sex", info.gender);
                    bundle.putString("touxiangUrl",info.avatar);
                    bundle.putInt("experienceScore", info.experienceScore);
                    bundle.putString("score", info.score);
                    bundle.putString("type", info.types);
                    bundle.putString("style", info.style);
                    // The level arrives as a string and is parsed to an int for the detail screen.
                    bundle.putInt("level",Integer.valueOf(info.level));
                    // An empty comment count is sent as "0".
                    if(info.commentCount.equals("")){
                        bundle.putString("comment","0");
                    }else{
                        bundle.putString("comment", info.commentCount);
                    }
                    bundle.putString("introdution", info.introduction);
                    bundle.putString("photographerId", info.photographerId);
                    reserveOrderInfo.setPhotographerId(info.photographerId);
                    bundle.putSerializable("reserveOrderInfo", reserveOrderInfo);
                    // The time and spot labels are added only when the booking screen supplied
                    // them.
                    if(!timePeriod.equals("")){
                        bundle.putString("timePeriod",timePeriod);
                    }
                    if(!jingdian.equals("")){
                        bundle.putString("jingdian",jingdian);
                    }

                    Intent intent = new Intent(YuYueSheYingShiActivity.this,SheYingShiDetailActivity.class);
                    intent.putExtra("reserveOrderInfo", reserveOrderInfo);//传递VO
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            }
        });
        // The first page is fetched with the refresh code, so an empty result shows the "no
        // photographer" layout right away.
        doGetSheyingshiList(R_HTTP_SHEYINSHI_REFRESH);
        initDrawerLayout();
        typeList   = (ListView) findViewById(R.id.type_list);
        typeadapter= new PaiSheStyleAdapter(this);
        typeadapter.setParentView(typeList);
        typeList.setAdapter(typeadapter);
        styleadapter= new PaiSheStyleAdapter(this);
        styleList   = (ListView) findViewById(R.id.style_list);
        styleadapter.setParentView(styleList);
        styleList.setAdapter(styleadapter);
        typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap only records the choice and marks it as the single selected row, clearing
                // isSelect on every other row. The filter takes effect when sure_btn is pressed.
                pageNo=0;
                typeinfo = typeadapter.getItem(position);
                typeinfo.isSelect=true;
                for(int i=0;i<typeadapter.getCount();i++){
                    if(i!=position){
                        StyleInfo  infos=typeadapter.getItem(i);
                        infos.isSelect=false;
                    }
                }
                typeadapter.notifyDataSetChanged();
            }
        });
        styleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same single-choice marking as the type list. The pick is held in styleinfo until
                // sure_btn applies it.
                pageNo=0;
                styleinfo = styleadapter.getItem(position);
                styleinfo.isSelect=true;
                for(int i=0;i<styleadapter.getCount();i++){
                    if(i!=position){
                        StyleInfo  infos = styleadapter.getItem(i);
                        infos.isSelect=false;
                    }
                }
                styleadapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Asks the dims endpoint for the "setMeal" group. The reply, with code 2, fills the drawer's
     * type list.
     */
    public void doGetTypes(){
        String Url = getResources().getString(R.string.base_url)+"general/dims";
        JSONObject json = new JSONObject();
        try {
            json.put("typegroup", "setMeal");
            getHttpJSON01(Url, R_HTTP_TYPE, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the dims endpoint for the "artStyle" group. The reply, with code 3, fills the drawer's
     * style list.
     */
    public void doGetStyles(){
        String Url = getResources().getString(R.string.base_url)+"general/dims";
        JSONObject json = new JSONObject();
        try {
            json.put("typegroup", "artStyle");
            getHttpJSON01(Url, R_HTTP_STYLES, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void initDrawerLayout(){
        drawerlayout= (DrawerLayout) findViewById(R.id.drawerlayout);
        rightMenuLayout = (LinearLayout) findViewById(R.id.right_menu_layout);
    }
    /**
     * Toggles the drawer, so the same call opens it from shaixuan and closes it from sure_btn.
     */
    public void openRightLayout(){
        if (drawerlayout.isDrawerOpen(rightMenuLayout)) {
            drawerlayout.closeDrawer(rightMenuLayout);
        } else {
            drawerlayout.openDrawer(rightMenuLayout);
        }
    }

    /**
     * Sends every filter, empty strings included, together with the page, size, city and sort.
     * requestCode only selects how onAfterHttpRequest treats the reply.
     */
    private void  doGetSheyingshiList(int requestCode){
        String Url = getResources().getString(R.string.base_url)+"photographer/cardList";
        JSONObject json = new JSONObject();
        try {
            json.put("reserveDate", reserveDate);
            json.put("timePeriodId", timePeriodId);
            json.put("shootingplaceId", shootingplaceId);
            json.put("portraitType", portraitType);
            json.put("artStyle", artStyle);
            json.put("pageNo", pageNo);
            json.put("pageSize", pageSize);
            json.put("cityCode", cityCode);
            json.put("orderBy",orderBy);
            Log.i("json",""+json);
                getHttpJSON01(Url, requestCode, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAfterHttpRequest(int requestCode, Object result) {
        // Reply to load-more or "all". A successful reply with cards fills the list, and an empty
        // one changes only the footer.
        if(requestCode == R_HTTP_SHEYINSHI_LIST) {
            if (result != null) {
                JSONObject json = (JSONObject) result;
                String state = json.optString("state");
                String msg = json.optString("msg");
                if (state.equals("1")) {
                    JSONArray array = json.optJSONArray("cardList");
                    if (array != null && array.length() > 0) {
                        refreshlayout.setVisibility(View.VISIBLE);
                        no_sheyingshi_layout.setVisibility(View.GONE);
                        // A full page means more may follow. With pageSize 5, a reply of 5 cards
                        // keeps load-more enabled, while 3 cards marks the last page.
                        if(array.length()==pageSize){
                            hastNext=true;
                        }else{
                            hastNext=false;
                        }
                        arrayList =new ArrayList<SheyinInfo>();
                        for(int i = 0; i<array.length();i++){
                            try {
                                // A card whose JSON object cannot be read is skipped, and the rest
                                // are still shown.
                                json = array.getJSONObject(i);
                                SheyinInfo info = new SheyinInfo(json);
                                arrayList.add(info);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Page 0 replaces the adapter's rows. Later pages are appended to the rows
                        // already shown.
                        if(pageNo ==0) {
                            adapter.setListObj(arrayList);
                        }else{
                            adapter.getListObj().addAll(arrayList);
                        }
                        adapter.notifyDataSetChanged();
                        // Here the pull spinner is finished only when the reply has cards.
                        if(isrefresh){
                            refreshlayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                        }

                        // Footer rule: when more pages may exist it shows and allows loading. On a
                        // last page reached by load-more it shows "no more". On a single short
                        // page it is hidden.
                        if (hastNext) {
                            listview.setLoadmoreVisible(true);
                            listview.setHasMoreData(true);
                        } else if(isLoad){
                            listview.setLoadmoreVisible(true);
                            listview.setHasMoreData(false);
                        }else {
                            listview.setLoadmoreVisible(false);
                        }
                    } else {
                        // An empty page leaves the rows unchanged. After a load-more the footer
                        // reports no more data.
                        if(isLoad){
                            listview.setLoadmoreVisible(true);
                            listview.setHasMoreData(false);
                        }else {
                            listview.setLoadmoreVisible(false);
                        }
                    }
                }else{
                    // state other than "1" means the server refused the request, so its message is
                    // shown.
                    toast(msg);
                }
            }else{
                // A null result means the request produced no JSON reply.
                toast("网络异常！");
            }
        }else if(requestCode == R_HTTP_SHEYINSHI_REFRESH) {
            // Every reply to a refresh ends the pull spinner, whether it has cards or not.
            if(isrefresh){
                refreshlayout.refreshFinish(PullToRefreshLayout.SUCCEED);
            }
            if (result != null) {
                JSONObject json = (JSONObject) result;
                String state = json.optString("state");
                String msg = json.optString("msg");
                if (state.equals("1")) {
                    JSONArray array = json.optJSONArray("cardList");
                    if (array != null && array.length() > 0) {
                        refreshlayout.setVisibility(View.VISIBLE);
                        no_sheyingshi_layout.setVisibility(View.GONE);
                        if(array.length()==pageSize){
                            hastNext=true;
                        }else{
                            hastNext=false;
                        }
                        arrayList =new ArrayList<SheyinInfo>();
                        for(int i = 0; i<array.length();i++){
                            try {
                                json = array.getJSONObject(i);
                                SheyinInfo info = new SheyinInfo(json);
                                arrayList.add(info);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if(pageNo ==0) {
                            adapter.setListObj(arrayList);
                        }else{
                            adapter.getListObj().addAll(arrayList);
                        }
                        adapter.notifyDataSetChanged();

                        if (hastNext) {
                            listview.setLoadmoreVisible(true);
                            listview.setHasMoreData(true);
                        } else if(isLoad){
                            listview.setLoadmoreVisible(true);
                            listview.setHasMoreData(false);
                        }else {
                            listview.setLoadmoreVisible(false);
                        }
                    } else {
                        // An empty refresh reply swaps the list for the "no photographer" layout.
                        // Because of this, a sort or filter with no matches shows the empty
                        // screen.
                        no_sheyingshi_layout.setVisibility(View.VISIBLE);
                        refreshlayout.setVisibility(View.GONE);
                    }
                }else{
                    toast(msg);
                }
            }else{
                toast("网络异常！");
            }
        }else if(requestCode == R_HTTP_TYPE ){
            if(result != null){
                JSONObject json = (JSONObject) result;
                String state = json.optString("state");
                String msg = json.optString("msg");
                if(state.equals("1")){
                    JSONArray array = json.optJSONArray("typeList");
                    if (array != null && array.length() > 0) {
                        ArrayList<StyleInfo> arrayList = new ArrayList<>();
                        for(int i = 0; i<array.length();i++){
                            try {
                                json  = array.getJSONObject(i);
                                StyleInfo info= new StyleInfo(json);
                                // Marks the option that matches the portrait type currently
                                // applied, so the drawer shows the active filter.
                                if(portraitType.equals(info.typecode)){
                                    info.isSelect=true;
                                }
                                arrayList.add(info);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        typeadapter.setListObj(arrayList);
                        typeadapter.notifyDataSetChanged();
                    }
                }else{
                    toast(msg);
                }
            }else{
                toast("网络异常！");
            }
        }else if(requestCode == R_HTTP_STYLES ){
            if(result != null){
                JSONObject json = (JSONObject) result;
                String state = json.optString("state");
                String msg = json.optString("msg");
                if(state.equals("1")){
                    JSONArray array = json.optJSONArray("typeList");
                    if (array != null && array.length() > 0) {
                        ArrayList<StyleInfo> arrayList = new ArrayList<>();
                        for(int i = 0; i<array.length();i++){
                            try {
                                json  = array.getJSONObject(i);
                                StyleInfo info= new StyleInfo(json);
                                // Marks the option that matches the art style currently applied.
                                if(artStyle.equals(info.typecode)){
                                    info.isSelect=true;
                                }
                                arrayList.add(info);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        styleadapter.setListObj(arrayList);
                        styleadapter.notifyDataSetChanged();
                    }
                }else{
                    toast(msg);
                }
            }else{
                toast("网络异常！");
            }
        }
    }

    @Override
    public void onLoad( PullableListView pullableListView) {
        // Moves to the next page and uses the load-more code, so the reply is appended. An empty
        // page then keeps the existing rows.
        isLoad=true;
        pageNo++;
        doGetSheyingshiList(R_HTTP_SHEYINSHI_LIST);
    }
}
