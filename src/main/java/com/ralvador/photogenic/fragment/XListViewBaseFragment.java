/*
 * Holds the XListView that subclasses assign. Gives them onLoad, which ends both refresh and
 * load-more and stamps the refresh time.
 */
package com.ralvador.photogenic.fragment;

import com.ralvador.xListView.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A fragment around an XListView with pull-to-refresh and load-more.
 */
public abstract class XListViewBaseFragment extends BaseFragment {

    protected XListView mListView;

    // 结束刷新和加载，记下刷新时间
    protected void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime(getTime());
    }

    /**
     * Formats the current time, for example 03-07 14:05. mListView must be set before onLoad calls
     * this.
     */
    protected String getTime() {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }
}
