/*
 * Shows the screen used while no Salik login is present, offering a login button and a
 * card-recharge button that each start their own activity. onCreateView inflates the layout and
 * attaches the two click listeners. onResume stores the host activity in a static field, and both
 * listeners build their Intent from that field, so a click relies on onResume having run first.
 */
package com.dalnodor.uvs.salik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dalnodor.uvs.R;

public class SalikNotLoggedInFragment extends Fragment {

    /**
     * Static, so it is shared by every instance of this fragment and keeps the last resumed host
     * activity until another instance resumes.
     */
    private static Activity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Instantiate the main view.
        View mainView = inflater.inflate(R.layout.fragment_salik_not_logged_in,
                container, false);

        // Initialize the button listeners.
        Button loginButton = (Button) mainView.findViewById(R.id.salik_button_login);
        loginButton.setOnClickListener(new LoginButtonClickListener());
        Button rechargeSalikCardButton = (Button) mainView.findViewById(
                R.id.salik_button_recharge_scratch_card);
        rechargeSalikCardButton.setOnClickListener(new RechargeButtonClickListener());

        // Return the main view.
        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on each resume so the listeners build Intents against the current host
        // activity rather than one from an earlier attachment.
        mActivity = getActivity();
    }

    private class LoginButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The Intent names the target activity class directly, and starting it through the
            // fragment routes the launch via the fragment's host.
            Intent intent = new Intent(mActivity, SalikLoginActivity.class);
            SalikNotLoggedInFragment.this.startActivity(intent);
        }
    }

    private class RechargeButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(mActivity, SalikCardRechargeActivity.class);
            SalikNotLoggedInFragment.this.startActivity(intent);
        }
    }

}
