/*
 * Hosts child activities inside one LinearLayout of an ActivityGroup screen. onCreate inflates the
 * subclass layout, looks up the container by getContentLayoutId() and then calls initViews.
 * startActivity swaps the container's content for the decor view of a locally started activity.
 */
package com.example.tdrjsdk.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

public abstract class BaseActivityGroup extends ActivityGroup implements View.OnClickListener{
	public LinearLayout contentView;
	public abstract int[] getMenusId();
	public abstract int setContentViewId();
	public abstract int getContentLayoutId();
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(setContentViewId());
		contentView = (LinearLayout) findViewById(getContentLayoutId());
		initViews();
	};
	public void initViews() {
		
	}

	public void onClick(View v) {
		
		
	}
/**
 * Clears the container first so only the new child's window is shown; the class name is passed as
 * the local activity id.
 */
public void startActivity(Class activity,Bundle data) {
	

	contentView.removeAllViews();
	Intent intent = new Intent(this, activity);
	if (data!=null) {
		intent.putExtras(data);
	}
     View view = getLocalActivityManager()
				.startActivity(activity.getName(),intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView();
		contentView.addView(view);
	}
}
