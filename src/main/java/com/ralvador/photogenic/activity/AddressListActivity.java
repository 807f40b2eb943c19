/*
 * Shows the signed-in user's saved addresses and returns the tapped one to the caller. initViews
 * wires the list and calls getAddress, which posts the user id; onAfterHttpRequest then fills the
 * adapter from the reply. The add button opens AddressActivity with request code 200. When that
 * screen reports 201, getAddress runs again so the new address appears.
 */
package com.ralvador.photogenic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.tdrjsdk.activity.BaseActivity;
import com.example.tdrjsdk.sharedpreferences.MySharedPreferencesUtil;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.adapter.AddressListAdapter;
import com.ralvador.photogenic.info.AddressInfo;
import com.ralvador.photogenic.info.CustomerInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressListActivity extends BaseActivity {
    AddressListAdapter adapter;
    int R_HTTP_ADDRESS = 1;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.add_location:
                goActivityForResult(AddressActivity.class, null, 200);
                break;
        }
    }

    @Override
    public int setContentViewId() {
        return R.layout.activity_address_list;
    }

    @Override
    public void initViews() {
        ListView listview = (ListView) findViewById(R.id.listview);
        adapter = new AddressListAdapter(this);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The whole AddressInfo goes back as a Serializable extra under addressInfo, with
                // result code 201, the same code AddressActivity uses for success.
                AddressInfo addressInfo = (AddressInfo) parent.getAdapter().getItem(position);
                Intent intent = getIntent();
                Bundle bundle = new Bundle();
                //adding the selected address to the bundle
                bundle.putSerializable("addressInfo", addressInfo);
                intent.putExtras(bundle);
                //setting intent as successful and attaching the intent with result code
                setResult(201, intent);
                //closing current activity so it returns to the calling activity
                finish();
            }
        });
        listview.setAdapter(adapter);
        getAddress();
    }

    public void getAddress() {
        // The user id is read from shared preferences under customerInfo. A JSONException skips
        // the request and only prints a stack trace.
        String Url = getResources().getString(R.string.base_url) + "address/userAddressList";
        // Parameters
        JSONObject json = new JSONObject();
        MySharedPreferencesUtil util = new MySharedPreferencesUtil(this);
        CustomerInfo customerInfo = util.getObject("customerInfo", CustomerInfo.class);
        try {
            json.put("userId", customerInfo.getUserId());
            getHttpJSON01(Url, R_HTTP_ADDRESS, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAfterHttpRequest(int requestCode, Object result) {
        if (requestCode == R_HTTP_ADDRESS){
            if (result != null){
                JSONObject json = (JSONObject) result;
                String state = json.optString("state");
                String msg = json.optString("msg");
                // Only state "1" updates the list. Any other state shows the server's msg, and a
                // null result shows a network-error toast.
                if (state.equals("1")){
                    // Success
                    ArrayList<AddressInfo> addressList = new ArrayList<AddressInfo>();
                    // A missing addressList yields an empty list, which clears the adapter. A row
                    // that fails to parse is skipped and the rest still load.
                    JSONArray jsonArray = json.optJSONArray("addressList");
                    for (int i = 0; jsonArray != null && i < jsonArray.length(); i ++){
                        try {
                            json = jsonArray.getJSONObject(i);
                            AddressInfo addressInfo = new AddressInfo(json);
                            addressList.add(addressInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    adapter.setListObj(addressList);
                    adapter.notifyDataSetChanged();
                } else {
                    // Failure
                    toast(msg);
                }
            } else {
                toast("网络异常!");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes only when the add screen reported success with 201; any other result leaves
        // the list as it is.
        if (requestCode == 200 && resultCode == 201){
            getAddress();
        }
    }

}
