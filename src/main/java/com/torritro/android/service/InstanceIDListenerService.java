package com.torritro.android.service;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.torritro.android.helpers.App;
import com.torritro.android.helpers.Helpers;
import com.torritro.android.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class InstanceIDListenerService extends FirebaseInstanceIdService {

	private static final String TAG = "MyInstanceIDLS";
	private static final String[] TOPICS = {"global"};

	/**
	 * Called when the InstanceID token is generated or updated.
	 */
	@Override
	public void onTokenRefresh() {
		// Get updated InstanceID token.
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		Log.d(TAG, "Refreshed token received");

		// Saves the token and sends it to the server.
		sendRegistrationToServer(refreshedToken);
	}

	/**
	 * Saves the token locally first, then registers it with the server.
	 */
	private static void sendRegistrationToServer(String token) {
		try {
			Log.v(TAG, "entering sendregistrationtoserver");

			/*Stores the device token*/
			Helpers.saveToken(token);

			final String TOKEN_URL = "https://api.foodapp.example/v1/customer/add?timestamp="+Helpers.getCurrentTimeInMilliseconds();
			JSONObject jsonObjectRequest = new JSONObject();
			/*Sends the already present id to server. To update the flag value in server*/
			if(Helpers.getUserTokenId()!=-1){
				jsonObjectRequest.put(AppUtils.id, Helpers.getUserTokenId());  		
			}
			jsonObjectRequest.put(AppUtils.device_token, token);
			/*Sends the availability as 1 for all devices*/
			jsonObjectRequest.put(AppUtils.availability, 1);
			/*Sends the already present registered email*/
			jsonObjectRequest.put(AppUtils.registered_email, Helpers.getRegisteredEmail());
			/*Adds the user id to the request if the user is loggedin*/
			if(Helpers.getUserId()!=null){
				jsonObjectRequest.put(AppUtils.customer_id, Helpers.getUserId());  		
			}

			JsonObjectRequest myRequest = new JsonObjectRequest(Request.Method.POST, 
					TOKEN_URL, 
					jsonObjectRequest, 
					new Response.Listener<JSONObject>(){                
				@Override
				public void onResponse(JSONObject response){
					try {
						Log.v(TAG, response.toString());
						if(response.getBoolean(AppUtils.status)){
							Log.v(TAG, "success submitting token");
							JSONObject responseObject = response.getJSONObject(AppUtils.response);
							/*Updates the id received from server*/
							Helpers.updateAndStoreTokenId(responseObject.getInt(AppUtils.id));
							// customer_id comes back as the string "null" when no customer is
							// linked, and the flag is left alone then.
							if(!responseObject.getString(AppUtils.customer_id).equals("null")){
								/*Updates the tokenSent flag*/
								Helpers.updateAndStoreTokenFlag(false);
							}
						}else{
							Log.v(TAG, "Error on submitting values.");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, 
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.v(TAG, "Error on submitting values."+error);
				}
			}) {
				@Override
				public String getBodyContentType() {
					// Declares the JSON body type so the server parses the POST body as UTF-8
					// JSON.
					return "application/json; charset=utf-8";
				};
			};

			/*Sends the request to server*/
			App.getInstance().getRequestQueue().add(myRequest);		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
