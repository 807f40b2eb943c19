/*
 * Lets the user write a revision remark for one image in a list and returns the updated list.
 * initViews reads currentItem (default 0) and the serialized list, then pre-fills the text box
 * with that image's existing remark. The confirm button stores the text, sets status 3, and
 * returns the list and index with result code 101.
 */
package com.ralvador.photogenic.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.tdrjsdk.activity.BaseActivity;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.info.SelectImageInfo;

import java.util.ArrayList;

/**
 * 不满意修改建议
 */
public class UnsatisfiedAdviceActivity extends BaseActivity {
    Button unsatisfiedAdviceSureBtn;
    EditText unsatisfiedAdviceText;
    ArrayList<SelectImageInfo> list;

    Integer currentItem;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                this.onBackPressed();
                break;
         /*
         修改建议
          */
            case R.id.unsatisfied_advice_sure_btn:
                // Updates only when the index lies inside the list. Otherwise the activity
                // finishes without setting a result.
                if(list!=null && list.size()>currentItem){
                    list.get(currentItem).setRemark(unsatisfiedAdviceText.getText().toString());
                    list.get(currentItem).setStatus(3);//1.未完成(白)|2.待修改(绿)|3.已修改(绿)|4.审核通过(橘黄)|5.满意(红)
                    // Reuses the launching intent, so its other extras go back to the caller along
                    // with the updated list.
                    Intent intent = getIntent();
                    intent.putExtra("list",list);
                    intent.putExtra("currentItem",currentItem);
                    setResult(101, intent);
                }
                finish();
                break;
        }

    }

    @Override
    public int setContentViewId() {
        return R.layout.activity_unsatisfied_advice;
    }

    @Override
    public void initViews() {
        currentItem = getIntent().getIntExtra("currentItem",0);
        list = (ArrayList) getIntent().getSerializableExtra("list");


        unsatisfiedAdviceSureBtn =(Button)findViewById(R.id.unsatisfied_advice_sure_btn);
        unsatisfiedAdviceText =(EditText) findViewById(R.id.unsatisfied_advice_text);
        //获取修改建议内容
        if(list!=null && list.size()>currentItem){
            unsatisfiedAdviceText.setText(list.get(currentItem).getRemark());
        }
    }
}
