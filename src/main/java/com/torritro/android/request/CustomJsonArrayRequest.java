/*
 * Sends an optional JSON object as the request body and parses the reply as a JSON array. Decoding
 * and parsing failures reach the error listener as a ParseError instead of being thrown.
 */
package com.torritro.android.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomJsonArrayRequest extends JsonRequest<JSONArray> {
	
	public CustomJsonArrayRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
	   // A null body object sends no body; otherwise its JSON text becomes the body.
	   super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener, errorListener);
	}

	   @Override
	   protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
	       Response parsed;
	       try {
	           // Decodes with the charset named in the response headers, falling back to UTF-8
	           // when none is given.
	           String jsonString = new String(response.data,
	                   HttpHeaderParser.parseCharset(response.headers, "utf-8"));
	           // The cache entry for this array is built from the response headers.
	           parsed = Response.success(new JSONArray(jsonString),
	                   HttpHeaderParser.parseCacheHeaders(response));
	       } catch (UnsupportedEncodingException e) {
	           parsed = Response.error(new ParseError(e));
	       } catch (JSONException je) {
	           parsed = Response.error(new ParseError(je));
	       }

	       return parsed;
	   }

}
