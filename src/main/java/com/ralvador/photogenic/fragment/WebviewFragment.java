/*
 * Shows a web page in a WebView and writes a picture URL into it. newInstance stores the page URL
 * and picture in the fragment arguments, and onCreateView reads them back, turns on JavaScript and
 * other WebView options, and loads the page. The WebViewClient keeps every link inside this
 * WebView. After each page finishes loading, it runs script that sets the src of the #content_pic
 * element to the picture. preview() runs a second script on the same WebView, so it needs
 * onCreateView to have run first.
 */
package com.ralvador.photogenic.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvador.photogenic.R;

public class WebviewFragment extends Fragment{
	private WebView m_webView;
	
	/**
	 * Set only by newInstance and not saved in the arguments, so it is null after the system
	 * recreates the fragment.
	 */
	Context context;
	
	String tmplUrl;
	
	String userPic;
	
	static final int SHOW_WEBVIEW = 1;	
	
	/**
	 * tmplUrl and userPic are kept in the arguments, so a recreated fragment still has them.
	 */
	public static WebviewFragment newInstance(Context context, String tmplUrl, String userPic) {
		// The keys "tmplUrl" and "userPic" here must match the ones onCreateView reads.
		WebviewFragment zhongxindeitailFragmentDetail = new WebviewFragment();
		zhongxindeitailFragmentDetail.context = context;
		Bundle args = new Bundle();
		args.putString("tmplUrl", tmplUrl);
		args.putString("userPic", userPic);
		zhongxindeitailFragmentDetail.setArguments(args);
		return zhongxindeitailFragmentDetail;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_webview, container, false);
        
        m_webView=(WebView) contentView.findViewById(R.id.fragment_webview);
        // The arguments are read here, not in newInstance, so they are still there after the
        // fragment is recreated.
        tmplUrl = getArguments().getString("tmplUrl");
        userPic = getArguments().getString("userPic");

		WebSettings webSettings = m_webView.getSettings(); 
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); 
		webSettings.setJavaScriptEnabled(true); 
		m_webView.requestFocus(); 
		m_webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY); 
		
        m_webView.getSettings().setBuiltInZoomControls(true);
        m_webView.getSettings().setSaveFormData(true);
        m_webView.getSettings().setLoadsImagesAutomatically(true);
        m_webView.getSettings().setBlockNetworkImage(false);
        m_webView.getSettings().setSupportMultipleWindows(true);
        m_webView.getSettings().setLightTouchEnabled(true);
        m_webView.getSettings().setAllowFileAccess(true);
        m_webView.getSettings().setJavaScriptEnabled(true);
        m_webView.getSettings().setDomStorageEnabled(true);
        m_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        m_webView.getSettings().setSupportZoom(true);
        m_webView.getSettings().setSavePassword(true);
        m_webView.loadUrl(tmplUrl);	
        m_webView.setWebViewClient(new WebViewClient() { 
        	
        	@Override 
			public boolean shouldOverrideUrlLoading(WebView view, String url) { 

                // Loading the link here and returning true keeps navigation inside this WebView
                // instead of handing it to another app.
                view.loadUrl(url); 
                return true; 
        	} 
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// onPageFinished fires after every page load, including links followed above, so
				// the picture is set again on each page. The value is escaped first so that quotes
				// or backslashes in it cannot break out of the script string.
				String js = "javascript:$(\"#content_pic\").attr(\"src\"," + toJsStringLiteral(userPic) + ")";
                view.loadUrl(js);
				super.onPageFinished(view, url);
			}
        	
        }); 
        
        return contentView;
	}
	
	public void preview() {
		String js = "javascript:$(\".handle\").remove();";
        m_webView.loadUrl(js);
	}
	
	private static String toJsStringLiteral(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length() + 2);
		sb.append('"');
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append("\\u").append(Integer.toHexString(c | 0x10000).substring(1));
			}
		}
		sb.append('"');
		return sb.toString();
	}
}
