/*
 * Downloads an image over HTTP on a background thread and delivers the decoded Bitmap, or an error
 * message, to a Callback on the given activity's UI thread. doGetBitmap is the entry point;
 * getImageData is a separate blocking helper that returns a response body as text.
 */
package com.melsadex.join.homed.mobile.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class GetBitmapResControl {
	
	/**
	 * Used to post results back to the main thread, so callbacks can touch views.
	 */
	private	Activity activity;
	
	public GetBitmapResControl(Activity activity){
		
		this.activity = activity;
	}
	
	public  void doGetBitmap(final String url,final Callback<Bitmap> callBack){
		
		new Thread(){
			
			@Override
			public void run() {
				
                try {   
                    URL mURL = new URL(url);   
                    //打开URL链接
                    URLConnection mURLConnection = mURL.openConnection();     
                    //获得HttpURLConnection类型对象
                    HttpURLConnection mHttpURLConnection = (HttpURLConnection) mURLConnection;   
                    //HttpURLConnection.HTTP_OK：标示请求成功，该值为200
                    if(mHttpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
                    	//通过解码URL链接获取数据流来获得相应位图
			            final Bitmap bitmap = BitmapFactory.decodeStream(mHttpURLConnection.getInputStream());

			            //更新UI
			            activity.runOnUiThread(new Runnable() {
			            	
			                @Override
			                public void run() {
			                	
			                    // decodeStream returns null for data it cannot decode, which is
			                    // reported as an error just like a failed request.
			                    if(bitmap == null) {

                                    callBack.onError("获取图片失败");
			                    } else{
                                    callBack.onSuccess(bitmap);
			                    }
			                }
			            });
                    }else {

                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                callBack.onError("获取图片失败");
                            }
                        });
                    }
                    mHttpURLConnection.disconnect();
                } catch (IOException e) {
					// MalformedURLException and network failures both land here and reach onError
					// on the UI thread.
					e.printStackTrace();
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							callBack.onError("获取图片失败");
						}
					});
				}
			}
		}.start();
	}
	
	/**
	 * Blocks the calling thread; returns the body decoded as a string only for status 200,
	 * otherwise null.
	 */
	private String getImageData(String url) throws ClientProtocolException, IOException {
        Log.d("getImageData", "URL:" + url);
        HttpClient client = new DefaultHttpClient();
        HttpGet httpget = new HttpGet(url);
        HttpResponse httpResponse = client.execute(httpget);
        int state = httpResponse.getStatusLine().getStatusCode();
        if (state == 200) {
            Log.d("getImageData", "status:" + state);
            return EntityUtils.toString(httpResponse.getEntity());
        }
        return null;
    }

	/**
	 * doGetBitmap calls these on the UI thread, at most one of them per request.
	 */
	public interface Callback<T>{

		public void onSuccess(T result);
		
		public void onError(String msg);
	}
	
}
