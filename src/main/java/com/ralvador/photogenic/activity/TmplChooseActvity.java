/*
 * Lists poster templates in a grid and opens H5MakeActivity for the tapped one. initViews binds
 * the adapter to the shared tmplInfos list, wires the tap handler, then requests page 0 with up to
 * 100 templates of type 1. onAfterHttpRequest refills that same list from the response and
 * refreshes the grid. A tap passes the template's htmlUrl and the userPic extra received from the
 * caller.
 */
package com.ralvador.photogenic.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.example.tdrjsdk.activity.BaseActivity;
import com.google.gson.Gson;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.adapter.TmplGridAdapter;
import com.ralvador.photogenic.info.TmplInfo;
import com.ralvador.photogenic.view.MyGridView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 海报模板选择界面，热门H5项目
 */
public class TmplChooseActvity extends BaseActivity {


    MyGridView tmplGidView;
    TmplGridAdapter tmplGridAdapter;
    String userPic;
    /**
     * Handed to the adapter and refilled in place on each response, so the grid shows whatever
     * this list holds.
     */
    ArrayList<TmplInfo> tmplInfos = new ArrayList<TmplInfo>();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;

            default:
                break;
        }

    }

    @Override
    public int setContentViewId() {
        return R.layout.activity_tmpl_choose;
    }

    @Override
    public void initViews() {

        userPic = getIntent().getStringExtra("userPic");
        tmplGidView = (MyGridView) findViewById(R.id.tmpl_grid_view);
        tmplGridAdapter = new TmplGridAdapter(this);
        tmplGridAdapter.setListObj(tmplInfos);
        tmplGidView.setAdapter(tmplGridAdapter);
        tmplGridAdapter.notifyDataSetChanged();

        tmplGidView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the template from the adapter at the tapped position, then forwards its
                // page address together with the caller's picture.
                TmplInfo tmplInfo = (TmplInfo) parent.getAdapter().getItem(position);
                Intent intent = new Intent(TmplChooseActvity.this,H5MakeActivity.class);
                intent.putExtra("tmplUrl",tmplInfo.getHtmlUrl());
                intent.putExtra("userPic",userPic);
                startActivity(intent);
            }
        });

//       获取模板列表
        getTmplList(1, 0, 100);
    }
    /**
     * Request code that links getTmplList's request to its response.
     */
    static final int HTTP_REQ_TMPL_LIST = 100;
    public void getTmplList(int tmplType, int pageNo, int pageSize)
    {
        String Url =getResources().getString(R.string.base_url) + "share/tmplList";
        JSONObject json = new JSONObject();
        try {
            json.put("tmplType", tmplType);
            json.put("pageNo", pageNo);
            json.put("pageSize", pageSize);
            getHttpJSON01(Url, HTTP_REQ_TMPL_LIST, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onAfterHttpRequest(int requestCode, Object result) {
        super.onAfterHttpRequest(requestCode, result);
        // On state "1" the list is cleared and rebuilt; any other state shows the server's msg as
        // a toast.
        if (requestCode == HTTP_REQ_TMPL_LIST && result != null) {
            JSONObject json = (JSONObject) result;
            String state = json.optString("state");
            String msg = json.optString("msg");
            if (state.equals("1"))
            {
                JSONArray array = json.optJSONArray("tmplList");
                if(tmplInfos != null){
                    tmplInfos.clear();
                }else{
                    tmplInfos = new ArrayList<TmplInfo>();
                }
                TmplInfo info;
                // A missing tmplList leaves the list empty. Gson maps each entry's JSON fields
                // onto TmplInfo by name, and the adapter is notified after each added entry.
                for (int i = 0;array!=null && i<array.length();i++){
                    JSONObject obj = array.optJSONObject(i);
                    //json解析自动解析成ta所属类
                    info = new Gson().fromJson(obj.toString(),TmplInfo.class);
                    tmplInfos.add(info);
                    tmplGridAdapter.setListObj(tmplInfos);
                    tmplGridAdapter.notifyDataSetChanged();
                }
            }else{
                toast(msg);
            }
        }
    }

}
