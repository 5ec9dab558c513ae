/*
 * Shows the credits layout and makes the links in its cited text view respond to taps.
 */
package com.cyvetra.Gwent;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class CreditsFragment extends Fragment {

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedBundle) {
        return inflater.inflate(R.layout.fragment_credits, container, false);
    }

    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TextView link = (TextView) getView().findViewById(R.id.cited);  // Make the links clickable
        // LinkMovementMethod makes taps on link spans in the text open them; without it the links
        // are drawn but do nothing.
        link.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
