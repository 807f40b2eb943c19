package com.ralvador.photogenic.listener;

import com.ralvador.photogenic.info.ImageInfo;

import java.util.List;

/**
 * 画廊加载监听事件
 */
public interface GalleryLoadListener{

	/**
     * 加载更多数据，相当于无限加载
     * @param wantCount 当前列表展示项数
     * @param code 请求Code,请求码,请求id
     */
    public void loadMoreData(int wantCount, int code);

    /**
     * 加载服务器返回的数据，
     * 并返回所需加载的数据列表
     * @param obj 加载的数据，一般是json串
     * @return 返回解析的所需数据
     */
	public List<ImageInfo> resolveData(Object obj);
}
