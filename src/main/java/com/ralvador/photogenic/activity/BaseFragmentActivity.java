/*
 * Abstract Activity base that swaps fragments inside one container. changeFrament hides the
 * previous fragment and shows or adds the next one, tracked in oldFragment. switchFragment runs an
 * animated transition through FragmentTransactionExtended, either between two given fragments or
 * between two indexes looked up in fragmentHashMap. fragmentManager is fetched by whichever of
 * these calls runs first.
 */
package com.ralvador.photogenic.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;

import com.desarrollodroide.libraryfragmenttransactionextended.FragmentTransactionExtended;
import com.ralvador.photogenic.R;

import java.util.HashMap;

public abstract class BaseFragmentActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Fragments registered by index for the index-based switchFragment; addFragment, delFragment
	 * and updateFragmentHashMap edit it.
	 */
	HashMap<Integer, Fragment> fragmentHashMap = new HashMap<Integer, Fragment>();
  /**
   * Last fragment shown through changeFrament; switchFragment does not update it.
   */
  private android.app.Fragment oldFragment = null;
 Integer standardAnim;
  public void setStandardAnim(Integer standardAnim){
	  this.standardAnim=standardAnim;
  }
  
  public void setCustomerAnim(Integer[] customerAnim){
	  this.customerAnim=customerAnim;
  }
  Integer[] customerAnim;
  /**
   * The first call adds the fragment. Later calls hide the previous fragment and show or add the
   * new one. Fragments are never removed, so their state is kept. fragmentManager is assigned on
   * first use, here or in switchFragment.
   */
  public  void changeFrament(android.app.Fragment newFragment) {
		if (null == fragmentManager) {
			fragmentManager = this.getFragmentManager();
		}
		FragmentTransaction fg = fragmentManager.beginTransaction();
		if (oldFragment == null) {
			fg.add(R.id.framelyt, newFragment);
		} else {
			if (newFragment.isAdded()) {
				fg.hide(oldFragment);
				fg.show(newFragment);

			} else {
				fg.hide(oldFragment);
				fg.add(R.id.framelyt, newFragment);
			}
		}
		fg.commit();
		oldFragment = newFragment;
	}
  public void switchFragment(Fragment fromFragment, Fragment toFragment,
			int id,int animId) {

		if (null == fragmentManager) {
			fragmentManager = this.getFragmentManager();
		}
		// Each switch uses a new transaction, which the extended transaction commits.
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		customerAnimSwitchFragment(fragmentTransaction,fromFragment, toFragment, id,animId);

	}

	FragmentManager fragmentManager;
	private void customerAnimSwitchFragment(FragmentTransaction fragmentTransaction,Fragment fromFragment, Fragment toFragment, int id, int animId) {

		FragmentTransactionExtended fragmentTransactionExtended = new FragmentTransactionExtended(
				this, fragmentTransaction, fromFragment, toFragment, id);
		fragmentTransactionExtended.addTransition(animId);
		fragmentTransactionExtended.commit(false);

	}
	/**
	 * 切换Fragment
	 * 
	 * @param fromIndex
	 * @param toIndex
	 * @param id
	 */
	public void switchFragment(Integer fromIndex, Integer toIndex,
							   int id, int animId) {

		if (null == fragmentManager) {
			fragmentManager = this.getFragmentManager();
		}
		// Nothing happens unless both indexes are registered in the map.
		if (fragmentHashMap.containsKey(fromIndex)
				&& fragmentHashMap.containsKey(toIndex)) {
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

			customerAnimSwitchFragment(fragmentTransaction ,fragmentHashMap.get(fromIndex),
					fragmentHashMap.get(toIndex), id, animId);
		}

	}


	/**
	 * 刷新Fragment集合
	 */
	public void updateFragmentHashMap(HashMap<Integer, Fragment> map) {
		// Stores the caller's map object itself rather than copying its entries, so later changes
		// the caller makes to it show here.
		this.fragmentHashMap = map;
	}

	/**
	 * 添加Fragment
	 * 
	 * @param index
	 * @param fragment
	 */
	public void addFragment(Integer index, Fragment fragment) {
		// A second fragment under the same index replaces the first.
		fragmentHashMap.put(index, fragment);
	}

	/**
	 * 删除Fragment
	 * 
	 * @param index
	 */
	public void delFragment(Integer index) {
		// Removes the entry only from the map; the fragment manager is not touched.
		if (fragmentHashMap.containsKey(index)) {
			fragmentHashMap.remove(index);
		}
		System.gc();
	}
}
