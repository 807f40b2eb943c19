/*
 * Settings menu that opens the about, photographer-recruitment and complaint screens and starts an
 * update check through UmengUpdateAgent. Each case in onClick is keyed to one view id, and
 * initViews does no setup.
 */
package com.ralvador.photogenic.activity;

import android.content.Intent;
import android.view.View;

import com.example.tdrjsdk.activity.BaseActivity;
import com.umeng.update.UmengUpdateAgent;
import com.ralvador.photogenic.R;

/**
 * 通用设置界面，包括：关于我们，招募专属摄影师，升级版本，投诉建议
 */
public class GeneralSettingActivity extends BaseActivity {

	@Override
	public void onClick(View v) {
		// The base class's onClick runs first, then this screen's own view ids are handled.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_bt_generalsetting:
			finish();
			break;
		case R.id.aboutus_rl_generalsetting:// 关于我们
			Intent intent= new Intent(this,AboutUsActivity.class);
			startActivity(intent);
			break;
		case R.id.zhaomu_rl_generalsetting:// 招募专属摄影师
			Intent intent2= new Intent(this,ZhaoMuActivity.class);
			startActivity(intent2);
			break;
		case R.id.newvresion_rl_generalsetting:// 版本号更新
			// Asks the Umeng update agent to check for a newer app version.
			UmengUpdateAgent.update(this);
			break;
		case R.id.tousu_rl_generalsetting:// 投诉建议
			Intent intent3= new Intent(this,TouSuActivity.class);
			startActivity(intent3);
			break;

		default:
			break;
		}
	}

	@Override
	public int setContentViewId() {
		return R.layout.activity_generalsetting;
	}

	@Override
	public void initViews() {

	}
}
