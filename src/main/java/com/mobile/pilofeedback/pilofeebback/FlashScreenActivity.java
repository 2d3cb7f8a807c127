/*
 * Shows a splash layout for three seconds, then opens WelcomeScreenActivity if the network was
 * reachable when the screen was created. Otherwise it shows a non-cancelable dialog. The dialog's
 * Retry button re-checks connectivity and on success opens OpeartorDashboardActivity, while its
 * Exit button closes the screen.
 */
package com.mobile.pilofeedback.pilofeebback;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.mobile.pilofeedback.pilofeebback.Connections.InternetConnectivityChecker;

public class FlashScreenActivity extends AppCompatActivity {



    // Splash screen timer
    private static int SPLASH_TIME_OUT = 3000;
    /**
     * Read once in onCreate before the delay starts, so a connection that comes up during the
     * three seconds is only noticed through the Retry button.
     */
    boolean isInternetAvaiable=false;
    InternetConnectivityChecker internetConnectivityChecker;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash_screen);

        getSupportActionBar().setTitle("PILO Water ATM");

        internetConnectivityChecker=new InternetConnectivityChecker(FlashScreenActivity.this);
        isInternetAvaiable=internetConnectivityChecker.isInternetConnect();


        // A Handler built with no arguments binds to the current (main) looper, so run executes on
        // the UI thread after SPLASH_TIME_OUT milliseconds.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                if(isInternetAvaiable) {
                    startActivity(new Intent(FlashScreenActivity.this,WelcomeScreenActivity.class));
                    finish();
                }
                else
                {
                    genartingAlertDilaog();
                }

            }
        }, SPLASH_TIME_OUT);
    }

    /**
     * Each failed Retry shows a toast and calls this method again to build a fresh dialog. The
     * prompt therefore repeats until the check passes or the user taps Exit.
     */
    public void genartingAlertDilaog(){
        try {
            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            builder.setTitle("Internet Connection Error");
            builder.setCancelable(false);
            builder.setMessage("Your android system is not connected to internet! Please connect your android system to internet to continue with aap");
            builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    isInternetAvaiable=internetConnectivityChecker.isInternetConnect();
                    if (isInternetAvaiable)
                    {
                        startActivity(new Intent(FlashScreenActivity.this,OpeartorDashboardActivity.class));
                        finish();
                    }
                    else {
                        Toast.makeText(getApplicationContext(),"Retrying.....",Toast.LENGTH_SHORT).show();

                        genartingAlertDilaog();
                    }

                }
            });

            builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    finish();
                    Toast.makeText(getApplicationContext(),"Good Bye",Toast.LENGTH_SHORT).show();
                }
            }).show();
        }catch (Exception ex){
           Log.e("Error","unable to genarte dialog");
        }

    }

    /**
     * Creates and immediately shows a dialog, then makes it non-cancelable. progressDialog must be
     * set here before showpDialog or hidepDialog are called.
     */
    private void genrateProgressDialog(String message){

        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.show();
            progressDialog.setCancelable(false);
        }
        catch (Exception ex){
            Log.e("Server Error","Server Error"+ex.getLocalizedMessage());
        }
    }

    private void showpDialog() {
        if (!progressDialog.isShowing())
            this.progressDialog.show();
    }
    private void hidepDialog() {
        if (this.progressDialog.isShowing())
            this.progressDialog.dismiss();
    }
}
