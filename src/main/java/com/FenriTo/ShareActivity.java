/*
 * Sends the current painting and a sketch made from buffered pixels to a sharing web service,
 * together with the author name, description and app version. A tap on the share button calls
 * prepareAndPost, which shows a progress dialog and builds and posts the form on a background
 * thread. Control then returns to the UI thread, which dismisses the dialog, logs an analytics
 * event and shows a toast. On success the activity finishes with RESULT_OK; on failure it stays
 * open so the user can try again.
 */
package com.FenriTo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

import net.iharder.Base64;

public class ShareActivity extends Activity {

	
	 @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share);
        
        Button shareButton = (Button)findViewById(R.id.button_share);
        
        shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				prepareAndPost();
			}
		});
        
        Button cancelButton = (Button)findViewById(R.id.button_cancel);
        
        cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel reports RESULT_CANCELED to the caller, so it can tell a dismissed screen
				// apart from a successful share.
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
        
    }
	 
	 public void prepareAndPost(){
		 // The dialog is created on the UI thread before the worker starts, and only the runnable
		 // posted back through runOnUiThread dismisses it.
		 final ProgressDialog dialogSharing = 
				 ProgressDialog.show
			        (ShareActivity.this, "", getString(R.string.massage_shareding));
		 Thread backgroundThreadSharing = new Thread( new Runnable() {
			
			public void run() {
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				
				ByteArrayOutputStream streamPainting = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value 90 is ignored and the upload holds exact
				// pixels.
				ColorGrid.inst().mBitmap.compress(Bitmap.CompressFormat.PNG, 90 , streamPainting);
				byte[] baPainting = streamPainting.toByteArray();
				
				
				String paintingBase64=Base64.encodeBytes(baPainting);
				nvps.add(new BasicNameValuePair("painting", paintingBase64));
				
				// The sketch is a mutable copy of the painting's bitmap overwritten with the buffered source pixels
				Bitmap sketch= ColorGrid.inst().mBitmap.copy(ColorGrid.inst().mBitmap.getConfig(), true);
				// The stride and the area are both mWidth by mHeight, so bufferPixels must return
				// at least mWidth*mHeight ints and the copied bitmap must be that size.
				sketch.setPixels(ColorGrid.inst().bufferPixels(), 0, ColorGrid.inst().mWidth, 0, 0, ColorGrid.inst().mWidth, ColorGrid.inst().mHeight);
				
				ByteArrayOutputStream streamSketch = new ByteArrayOutputStream();
				sketch.compress(Bitmap.CompressFormat.PNG, 90, streamSketch);
				byte[] baSketch = streamSketch.toByteArray();
				
				String sketchBase64=Base64.encodeBytes(baSketch);
				nvps.add(new BasicNameValuePair("sketch", sketchBase64));
					
				// If any of these lookups throws, the pairs added before it remain and the post
				// still goes out. For example, a failure in getPackageInfo sends the form without
				// versionName.
				try{
					nvps.add(new BasicNameValuePair("authorName", ((EditText)findViewById(R.id.author_name_value)).getText().toString()));
					nvps.add(new BasicNameValuePair("description", ((EditText)findViewById(R.id.painting_desc_value)).getText().toString()));
					nvps.add(new BasicNameValuePair("versionName", getPackageManager().getPackageInfo(getPackageName(), 0).versionName));		
				}catch(Exception e){
					e.printStackTrace();
					
				}

				// post blocks on network I/O, which is why it runs on this worker thread.
				final Boolean success = post("http://share-service.example/share", nvps);
				// Dismissing the dialog, showing toasts and finishing the activity touch the UI,
				// so they must run on the main thread.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						dialogSharing.dismiss();
						if(success){
							GoogleAnalyticsTracker.getInstance().trackEvent("AfterPainting", "Share", "success", 1);
							Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.massage_shared_successful), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							setResult(Activity.RESULT_OK);
							finish();
						}else{
							GoogleAnalyticsTracker.getInstance().trackEvent("AfterPainting", "Share", "error", 1);
							Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.massage_shared_error), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
						
					}
				});
				
				
			}
		});
		 
		 backgroundThreadSharing.start();
		 
	 }
	 
	 /**
	  * Returns true only when the response body is JSON whose "status" is a non-zero integer. A
	  * missing entity, a JSONException, an IOException or a status of 0 all give false. For
	  * example, {"status":1} gives true, while {"status":"0"} becomes "0" through toString and
	  * gives false.
	  */
	 public Boolean post(String url, List<NameValuePair> nameValuePairs) {
		    HttpClient httpClient = new DefaultHttpClient();
		    HttpContext localContext = new BasicHttpContext();
		    HttpPost httpPost = new HttpPost(url);
		    try {
		      // The form is sent url-encoded as UTF-8, so non-ASCII characters in the author name
		      // or description survive the trip.
		      httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
		      HttpResponse response = httpClient.execute(httpPost, localContext);
		      HttpEntity entity = response.getEntity();
		      if (entity != null) {
		        String result=convertStreamToString(entity.getContent());
		        JSONObject json=new JSONObject(result);
		        
		        Integer answerStatus = new Integer(json.get("status").toString());
		        if(answerStatus==0)
		        	return false;
		        else
		        	return true;
		       
		      }
		    } catch (JSONException e) {
		    	e.printStackTrace();
		    }
		    catch (IOException e) {
		    	e.printStackTrace();
		    }
		    finally {
		    	// The connection manager is shut down on every path, including the early returns
		    	// inside the try.
		    	httpClient.getConnectionManager().shutdown();
		    }
		    return false;
		  }
	 private static String convertStreamToString(InputStream is) {
		 
		    // Every line read gets a "\n" appended, including the last one, so "a\r\nb" comes back
		    // as "a\nb\n". The stream is closed in the finally block even if reading fails part
		    // way.
		    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		    StringBuilder sb = new StringBuilder();
		    String line = null;
		    try {
		      while ((line = reader.readLine()) != null) {
		        sb.append(line + "\n");
		      }
		    } catch (IOException e) {
		      e.printStackTrace();
		    } finally {
		      try {
		        is.close();
		      } catch (IOException e) {
		        e.printStackTrace();
		      }
		    }
		    return sb.toString();
	}
}
