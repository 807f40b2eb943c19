/*
 * Shows one fragment at a time inside the R.id.framelyt container. Switching hides the fragment
 * currently on screen and adds or re-shows the new one, rather than replacing it, so fragments
 * that were added before stay attached. A separate Integer-keyed map of fragments can be added to,
 * replaced or trimmed. `fragmentManager` must be non-null before `changeFrament` is called.
 */
package com.ralvador.photogenic.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.ralvador.photogenic.R;

import java.util.HashMap;

public abstract class BaseSupportFragmentActivity extends FragmentActivity implements View.OnClickListener {
	HashMap<Integer, Fragment> fragmentHashMap=new HashMap<Integer, Fragment>();
	FragmentManager fragmentManager;
	Integer standardAnim;
	Integer[] customerAnim;
	/**
	 * The fragment currently on screen, or null until the first `changeFrament` call.
	 */
	private Fragment oldFragment = null;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	public void setStandardAnim(Integer standardAnim) {
		this.standardAnim = standardAnim;
	}

	public void setCustomerAnim(Integer[] customerAnim) {
		this.customerAnim = customerAnim;
	}

	/**
	 * 切换Fragment
	 * @param fragment
	 */
    public void changeFrament(Fragment fragment) {
		FragmentTransaction fg = fragmentManager.beginTransaction();
	    // Nothing is shown yet on the first call, so there is nothing to hide and the fragment is
	    // simply added.
	    if(oldFragment == null){
	    	fg.add(R.id.framelyt, fragment);
	    }else{
	    	// A fragment that was added before is only made visible again, because adding the same
	    	// instance a second time would fail.
	    	if(fragment.isAdded()){ //判断该fragment是否已加入
				fg.hide(oldFragment);
				fg.show(fragment);
	    	}else{
				fg.hide(oldFragment);
				fg.add(R.id.framelyt, fragment);
	    	}
	    }
	    // Lets the switch go through even after the activity state has been saved, at the cost of
	    // that switch possibly not being restored.
	    fg.commitAllowingStateLoss();
	    // Remembered so the next call knows which fragment to hide.
	    oldFragment = fragment;
	    
	}
	/**
	 * 替换全部的fragmentHashMap
	 * @param hashMap 
	 */
    public void updateFragmentHashMap(HashMap<Integer, Fragment> hashMap) {
    	// The passed map object itself becomes the registry, so later changes made by the caller
    	// to that map show up here too.
    	fragmentHashMap=hashMap;
	}
    
    /**
	 * 更新fragmentHashMap状态
	 * @param key fragmentKey值
	 * @param fragment 该key对应的Fragment
	 */
    public void addFragment(Integer key,Fragment fragment) {
    	this.fragmentHashMap.put(key,fragment);
	}
    
    /**
     * 删除指定的key&Fragment 
     */
public void delFragment(Integer key) {
	// Only the map entry is dropped; a fragment that was already added stays attached to the
	// fragment manager.
	if(this.fragmentHashMap.containsKey(key)){
    	this.fragmentHashMap.remove(key);
    }
	System.gc();
	}
}
