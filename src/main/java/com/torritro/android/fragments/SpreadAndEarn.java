/*
 * Shows a signed-in customer their referral link and sends referral invitations to one or more
 * mobile numbers. onCreateView sets a default referrer name and binds the views. When a user id is
 * stored, it swaps to the registered layout and reads the referral code and first name from the
 * stored user JSON. The copy button puts the link text on the clipboard. The send button splits
 * the typed numbers on commas and posts one form-encoded request per number, with one toast for
 * each answer.
 */
package com.torritro.android.fragments;

import android.content.ClipboardManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torritro.android.R;
import com.torritro.android.helpers.App;
import com.torritro.android.helpers.Helpers;
import com.torritro.android.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class SpreadAndEarn extends Fragment {

    private static final String TAG = SpreadAndEarn.class.getSimpleName();

    //Declaring View
    private View v;
    private LinearLayout noRegistered;
    private LinearLayout registered;
    private TextView link;
    private Button copy;
    private EditText  mobile;
    private Button send;

    //Declaring Values
    private String referralCode;
    /**
     * customer_id and mob_num are refilled on each send, while customer_id and reffer_name are
     * read again when each queued request builds its body.
     */
    private String customer_id;
    private String reffer_name;
    private String mob_num;


    public static SpreadAndEarn newInstance() {
        return new SpreadAndEarn();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.spread_and_earn, container, false);

        // initializeValues must run before initializeListeners, since initializeListeners may
        // overwrite the default name with the customer's first name.
        initializeValues();
        initializeComponents();
        initializeListeners();
        initializeAdapters();

        return v;
    }

    private void initializeValues() {
        // The default referrer name, kept when no user is signed in or the stored first name can't
        // be read.
        reffer_name="WNTBYMOBILE";
    }

    private void initializeComponents() {
        noRegistered=(LinearLayout)v.findViewById(R.id.not_registered);
        registered=(LinearLayout)v.findViewById(R.id.registered);
        link=(TextView)v.findViewById(R.id.link);
        copy=(Button)v.findViewById(R.id.copy1);
        mobile=(EditText)v.findViewById(R.id.enter_mobile);
        send=(Button) v.findViewById(R.id.send);
    }

    private void initializeListeners() {
        //Setting up views based on login
        if(Helpers.getUserId()!=null){
            registered.setVisibility(View.VISIBLE);
            noRegistered.setVisibility(View.GONE);
            try{
                // getString throws on a missing key, and the first name is read before the
                // referral code. A missing key of either kind therefore leaves both the link text
                // and the referrer name unchanged.
                JSONObject customerInfo=new JSONObject(Helpers.getUserInformation());
                String customerName=customerInfo.getString(AppUtils.customers_firstname);
                    referralCode=customerInfo.getString(AppUtils.referral_code);
                    link.setText("http://www.android.com/?referral_id="+referralCode);
                if(customerName!=null){
                    reffer_name=customerName;
                }
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
        //Functioning of the views
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clipboard receives the link exactly as displayed, including the layout's own
                // text when no code was read.
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                String linkText = link.getText().toString();
                clipboard.setText(linkText);
                Toast.makeText(getActivity(), "Link Copied", Toast.LENGTH_SHORT).show();
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickSend();
            }
        });
    }

    private void initializeAdapters() {

    }

    private void onClickSend(){
        customer_id=Helpers.getUserId();
        mob_num=mobile.getText().toString();
        // Any one of the three values left empty sets an error on the mobile field and blocks
        // sending.
        boolean notEmpty = true;
        if(customer_id.length() == 0){
            notEmpty= false;
            mobile.setError("Customer Id field should not be blank!!!");
        }
        if(reffer_name.length() == 0){
            notEmpty= false;
            mobile.setError("Name field should not be blank!!!");
        }
        if(mob_num.length() == 0){
            notEmpty= false;
            mobile.setError("Mobile field should not be blank!!!");
        }
        if(notEmpty){
            // split drops trailing empty strings but keeps inner ones and does not trim. So
            // "111,222," gives two requests, "111, 222" sends " 222" with its leading space, and
            // "111,,222" also sends an empty number.
            String[] items=mob_num.split(",");
            for(String item:items) {
                // The loop variable is copied into a final local so the anonymous request's
                // getParams can read it, which means each request carries its own number.
                final String itemval = item;
                String url="https://api.foodshop.example/v1/refer-friend";
                StringRequest stringRequest = new StringRequest(Request.Method.POST,url,new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response)
                    {
                        // There is one toast per request, so three numbers give three success
                        // toasts.
                        Log.v(TAG, "" + response);
                        // A fragment left before the answer has no activity for a toast.
                        if(getActivity() == null) return;
                        if(response!=null) {
                            Toast.makeText(getActivity(), "Successfully send invitation to your friends", Toast.LENGTH_SHORT).show();
                        }else{
                                Toast.makeText(getActivity(), "Error!!! Try Again!!!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        NetworkResponse response = error.networkResponse;
                        if(response != null){
                            // Only status 422 (a refused number) is logged without a message.
                            if(response.statusCode == 422){
                                Log.v(TAG, "Try Again!!! " + error);
                            }
                        }
                        // A 422 answer shows no toast. Any other status, or no response at all as
                        // with a timeout, shows the error toast if the fragment is still attached.
                        if((response == null || response.statusCode != 422) && getActivity() != null){
                            Toast.makeText(getActivity(), "Error!!! Try Again!!!", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                {
                    @Override
                    public String getBodyContentType(){
                        // Volley encodes the map from getParams into the POST body in form format,
                        // so the declared type must match that encoding.
                        return "application/x-www-form-urlencoded; charset=UTF-8";
                    }
                    @Override
                    protected Map<String,String> getParams() throws AuthFailureError
                    {
                        Map<String,String>  params = new HashMap<String,String>();
                        params.put("customer_id", customer_id);
                        params.put("reffer_name", reffer_name);
                        params.put("mobile_no", itemval);
                        return params;
                    }
                };
                // Each invitation is sent fresh and is never answered from Volley's cache.
                stringRequest.setShouldCache(false);
                App.getInstance().getRequestQueue().add(stringRequest);

            }
        }
    }


}
