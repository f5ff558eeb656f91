/*
 * Turns each incoming Firebase data message into a system notification. The message's "message"
 * field is used as a URL, and the JSON fetched from it supplies the notification title and
 * content. Those values are saved through NotificationsHelper with the notificationId and image
 * URL. When an image URL is present, DownloadImageTask fetches it off the main thread and posts
 * the notification when it finishes; otherwise the response callback posts it directly.
 */
package com.torritro.android.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.torritro.android.DishesByCategoryActivity;
import com.torritro.android.R;
import com.torritro.android.helpers.App;
import com.torritro.android.helpers.Helpers;
import com.torritro.android.helpers.sqlite.NotificationsHelper;
import com.torritro.android.utils.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmListenerService extends FirebaseMessagingService{

	private static final String TAG = "GcmListenerService";

	@Override
	public void onMessageReceived(RemoteMessage message) {
		message.getFrom();
		Map data = message.getData();
		// The message, title and notificationId keys must be present, because a missing one makes
		// toString throw; only image is optional.
		String messageBody = data.get("message").toString();
		String title = data.get("title").toString();
		String imagePath= null;
		if(data.get("image")!=null) {
			imagePath= data.get("image").toString();
		}
		String notificationId = data.get("notificationId").toString();
		getValuesFromNotification(title, messageBody, imagePath, notificationId);
	}

	private void getValuesFromNotification(final String title, final String messageBody, final String imagePath, final String notificationId){
		final NotificationsHelper notificationsHelper = new NotificationsHelper(this);
		// No body object is given, so Volley sends a GET to the URL carried in messageBody.
		JsonObjectRequest jsonRequest = new JsonObjectRequest(messageBody, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					//checks if image is present for the content
					if(imagePath==null){
						sendNotification(response.getString("title"), response.getString("content"), null);
					}else{
						// The response text travels in a map with the image URL, because the
						// notification is posted only after the download finishes.
						HashMap<String, String> notificationContent = new HashMap<String, String>();
						notificationContent.put("image", imagePath);
						notificationContent.put("message", response.getString("content"));
						notificationContent.put("title", response.getString("title"));
						new DownloadImageTask().execute(notificationContent);	
					}

					// The task's onPostExecute cannot run before this callback returns, so the
					// record is stored before the image notification is posted. A JSONException
					// earlier in the block skips the insert.
					notificationsHelper.insertNotificationDetails(response.getString("title"), 
							response.getString("content"), notificationId, imagePath);
				} catch (JSONException e) {
					e.printStackTrace();

				}
			}
		}, new Response.ErrorListener() {
			// Failures are dropped, so no notification is shown and nothing is stored.
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});

		// One retry; with backoff multiplier 1.0 the second attempt waits twice as long.
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(Helpers.CONNECTION_TIMEOUT, 1, 1.0f));
		App.getInstance().getRequestQueue().add(jsonRequest);
	}

	//downloads the image to be displayed from url
	class DownloadImageTask extends AsyncTask<HashMap<String, String>, Void, Bitmap>{
		/**
		 * Filled in doInBackground and read again in onPostExecute, which AsyncTask runs on the
		 * main thread afterwards.
		 */
		HashMap<String, String> content = new HashMap<String, String>();
		@Override
		protected Bitmap doInBackground(HashMap<String, String>... params) {
			Bitmap bitmap=null;
			try{
				content = params[0];
				try {
					// An IOException, any other exception, or a stream that does not decode as an
					// image leaves bitmap null.
					InputStream in = (InputStream) new URL(content.get("image")).getContent();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (IOException e) {			
					e.printStackTrace();
				}
			}catch(Exception e){

			}

			return bitmap;
		}

		protected void onPostExecute(Bitmap result) {
			// A null bitmap still posts the notification, just without the big picture.
			if(result!=null){

				sendNotification(content.get("title"), content.get("message"), result);
			}else
				sendNotification(content.get("title"), content.get("message"), null);

		}
	}

	private void sendNotification(String title, String message, Bitmap bitmap) {
		android.content.Intent intent = new android.content.Intent(this, DishesByCategoryActivity.class);
		intent.putExtra(AppUtils.instance, "notificationFragment");
		/*Clears the activities above the target activity*/
		intent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// With request code 0 and FLAG_CANCEL_CURRENT, the pending intent from an earlier
		// notification is cancelled and a new one is made.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);
		Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		android.support.v4.app.NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
		.setContentTitle(title)
		.setContentText(message)
		.setAutoCancel(true)
		.setLargeIcon(icon)
		.setSmallIcon(R.drawable.ic_launcher)
		.setSound(defaultSoundUri)
		.setContentIntent(pendingIntent);

		//Adds expanded notification area if the image is present
		if(bitmap!=null){
			NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
			notiStyle.setBigContentTitle(title);
			notiStyle.setSummaryText(message);
			notiStyle.bigPicture(bitmap);
			notificationBuilder.setStyle(notiStyle);
		}

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Every notification uses id 0, so a new one replaces any that is still shown.
		notificationManager.notify(0, notificationBuilder.build());
	}
}
