/*
 * Shows either an update page with a working update button or a panel saying the app is already
 * the latest version. onCreate builds the views, including a WebView whose progress drives the
 * bar. onResume decides whether a new version exists, from the "update" extra or else from
 * UpdateHelper.getResult(), and then loadData picks one of the two states and wires the buttons.
 * The choice is made again on every resume, so the screen can change after the user comes back to
 * it.
 */
package com.melsadex.join.homed.mobile;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.font.Icon;
import com.melsadex.join.homed.mobile.update.UpdateHelper;

public class UpdateActivity extends BaseActivity{
	
	private ProgressBar progressBar;
	private WebView webView;
	private Button button;
	private TextView back;
	private View hideView;
	
	/**
	 * Set in onResume before loadData reads it; it is false until then.
	 */
	private boolean hasNewVer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
		initUI();                 
	}                   
	
	private void initUI(){              
		progressBar = (ProgressBar)findViewById(R.id.update_progress);       
		progressBar.setVisibility(View.GONE);  
		
		webView = (WebView)findViewById(R.id.webview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		webView.setWebChromeClient(new WebChromeClient()
		{
		   @Override
		   public void onProgressChanged(WebView view, int newProgress)
		   {
		    // The bar stays hidden once a load reports 100 and shows the percentage while the page
		    // is still loading.
		    if (newProgress == 100) {
		    	progressBar.setVisibility(View.GONE);//加载完网页进度条消失
		    }
		    else {
		    	progressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
		    	progressBar.setProgress(newProgress);//设置进度值
		    }
		   super.onProgressChanged(view, newProgress);
		   }
		    });
		
		
		button = (Button)findViewById(R.id.update_button);
		back = (TextView)findViewById(R.id.update_back);
		Icon.applyTypeface(back);
		button.setText("更新");              
		button.setEnabled(true);      
		
		hideView = findViewById(R.id.view);
		
	}                    
	
	private void loadData(){         
		
		System.out.println("loadData,hasNewVer:"+hasNewVer);       
		if(hasNewVer){
			
			hideView.setVisibility(View.INVISIBLE);
			webView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			button.setText("更新");              
			button.setEnabled(true);
			
			// The cleared cache and the no-cache mode make the page come from the host each time
			// rather than from an earlier copy.
			webView.clearCache(true);
			// The base host comes from the "set" preferences under "update_host", and the built-in
			// default is used when that key is absent.
			webView.loadUrl(getSharedPreferences("set", MODE_PRIVATE).getString("update_host", "http://203.0.113.100/android/") + "website/index.htm");
			 
			button.setOnClickListener(new View.OnClickListener() {                  
				       
				@Override              
				public void onClick(View v) {
					// Passes the application context rather than the activity.
					UpdateHelper.downloadUpdate(getApplicationContext());  
					
				}    
			});  
			
			
			
		}else{
			// The text view for the latest-version panel gets the icon typeface only in this
			// branch.
			hideView.setVisibility(View.VISIBLE);
			webView.setVisibility(View.INVISIBLE);
			button.setText("已是最新版");   
			           
			button.setEnabled(false);
			
			TextView homed = (TextView)findViewById(R.id.homed);              
			Icon.applyTypeface(homed);  
		}
				
		// Back is wired only here, so it works after the first onResume.
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
				
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();   
		
		// The extra takes priority; UpdateHelper is asked only when the extra is absent or false.
		hasNewVer = getIntent().getBooleanExtra("update", false);
		if(!hasNewVer){
			hasNewVer = UpdateHelper.getResult();
		}
		loadData();
		
	}
}
