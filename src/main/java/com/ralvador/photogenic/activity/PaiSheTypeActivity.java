/*
 * Shows the package types from the server and returns the one the user taps. initViews binds a
 * PaiSheStyleAdapter to the list and requests the types for the setMeal group. The response turns
 * each entry into a StyleInfo, preselects the first one and hands the list to the adapter. Tapping
 * a row leaves only that row selected, then returns its typename and typecode with result code 301
 * and closes the screen.
 */
package com.ralvador.photogenic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.tdrjsdk.activity.BaseActivity;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.adapter.PaiSheStyleAdapter;
import com.ralvador.photogenic.info.StyleInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaiSheTypeActivity extends BaseActivity {
    /**
     * Request code that ties the call in doGetTypes to its branch in onAfterHttpRequest.
     */
    int R_HTTP_TYPE = 1;
    PaiSheStyleAdapter adapter;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
        }
    }

    @Override
    public int setContentViewId() {
        return R.layout.activity_paishe_type;
    }

    @Override
    public void initViews() {
        ListView listview = (ListView)findViewById(R.id.listview);
        adapter = new PaiSheStyleAdapter(this);
        adapter.setParentView(listview);
        listview.setAdapter(adapter);
        doGetTypes();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StyleInfo info = adapter.getItem(position);
                // Exactly one StyleInfo ends with isSelect true: the tapped one is set here, and
                // the loop clears every other index.
                info.isSelect = true;
                for(int i = 0; i<adapter.getCount(); i++){
                    if(i!=position){
                        StyleInfo info01 = adapter.getItem(i);
                        info01.isSelect = false;
                    }
                }
                // Redraws the rows with the new selection before the screen closes just below.
                adapter.notifyDataSetChanged();
                Intent intent = getIntent();
                Bundle bundle = new Bundle();
                bundle.putString("type", info.typename);
                bundle.putString("typecode", info.typecode);
                intent.putExtras(bundle);
                // Result code 301 with the type and typecode extras is what the caller receives.
                setResult(301, intent);
                finish();
            }
        });
    }
    public void doGetTypes(){
        // Asks general/dims for the entries of typegroup setMeal.
        String Url = getResources().getString(R.string.base_url)+"general/dims";
        JSONObject json = new JSONObject();
        try{
            json.put("typegroup", "setMeal");
            this.getHttpJSON01(Url,R_HTTP_TYPE, json);
        }catch(JSONException e){
            e.printStackTrace();
        }
    }
    @Override
    public void onAfterHttpRequest(int requestCode, Object result) {
        if (requestCode == R_HTTP_TYPE) {
            if (result != null) {
                JSONObject json = (JSONObject) result;
                String state = json.optString("state");
                String msg = json.optString("msg");
                if (state.equals("1")) {
                    JSONArray array = json.optJSONArray("typeList");

                    // Inside the loop below, json, which held the response, is reassigned to each
                    // entry; the response is not read again after this point.
                    if (array.length() > 0) {
                        ArrayList<StyleInfo> arrayList = new ArrayList<StyleInfo>();

                        for (int i = 0; i < array.length(); i++) {
                            try {
                                json = array.getJSONObject(i);
                                StyleInfo info = new StyleInfo(json);
                                // The first parsed entry starts selected so a default shows before
                                // any tap; if entry 0 fails to parse, none is preselected.
                                if(i ==0){
                                    info.isSelect = true;
                                }
                                arrayList.add(info);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        adapter.setListObj(arrayList);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    toast(msg);
                }
            } else {
                toast("网络异常！");
            }
        }
    }
}
