/*
 * Shows two buttons. One builds a send-to mail intent and starts it only when some app resolves
 * it. The other forwards AppUtils.CALL_US to the host activity, which does the dialling. The host
 * listener is taken in onAttach and dropped in onDetach.
 */
package com.torritro.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torritro.android.R;
import com.torritro.android.listeners.OnFragmentInteractionListener;
import com.torritro.android.utils.AppUtils;

/**
 * Contact page: write to us by e-mail, or call us through the host's dialler (CALL_US).
 */
public class TalkToUs extends Fragment {

    private static final String SUPPORT_MAIL = "mailto:support@example.com";
    private OnFragmentInteractionListener mListener;

    public static TalkToUs newInstance() {
        return new TalkToUs();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.talk_to_us, container, false);
        v.findViewById(R.id.write_to_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SENDTO with a mailto URI limits the choice to apps that handle mail.
                Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse(SUPPORT_MAIL));
                // Only started when some app can send mail.
                if (mail.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(mail);
                }
            }
        });
        v.findViewById(R.id.call_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap after detaching does nothing.
                if (mListener != null) {
                    mListener.onFragmentInteraction(AppUtils.CALL_US);
                }
            }
        });
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without OnFragmentInteractionListener fails at attach time rather than on the
            // first tap.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
