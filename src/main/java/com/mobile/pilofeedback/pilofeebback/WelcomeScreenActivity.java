/*
 * Entry screen that decides where the operator goes. It reads the saved agreement flag from
 * SessionManager. When the flag is true it opens OpeartorDashboardActivity and finishes; otherwise
 * the agree button opens ConfigureMobileNumberActivity to begin setup.
 */
package com.mobile.pilofeedback.pilofeebback;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import java.util.HashMap;

public class WelcomeScreenActivity extends AppCompatActivity
{
    Button btnAgreeAndContinue;
    SessionManager _SessionManager;
    boolean status = false;
    HashMap<String, String> userObject;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_screen);

        getSupportActionBar().setTitle("Pi-Lo Shudh Pani Sewa");

        _SessionManager = new SessionManager(this);

        // False on first launch or after deleteUser cleared the preferences, which keeps the user
        // on this screen.
        status = _SessionManager.getStatus();

        getdata();
        Log.e("status", "" + status);
        if (status)
        {
            startActivity(new Intent(this, OpeartorDashboardActivity.class));
            // finish takes this screen off the back stack, but onCreate still runs to its end, so
            // the button below is set up anyway.
            finish();
        }

        btnAgreeAndContinue = (Button) findViewById(R.id.agree);
        btnAgreeAndContinue.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                startActivity(new Intent(WelcomeScreenActivity.this, ConfigureMobileNumberActivity.class));
            }
        });
    }

    public void getdata()
    {
        try
        {
            // A name missing from storage comes back as null and is logged as the text "null".
            userObject = _SessionManager.getStoredData();
            Log.e("name", "" + userObject.get(SessionManager.OPERATOR_NAME));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
