/*
 * Verifies a one-time code for the phone number passed in the launching Intent, which also carries
 * the expected code and an "action". onCreate reads the extras, shows a masked number and wires
 * the verify and resend controls. submit compares the typed code numerically with the stored one.
 * On a match it either deletes the stored user ("deleteaccount") or opens CreateProfileActivity
 * with the phone ("configure"). resendOTP posts the number to the verification endpoint and, on a
 * true "status", replaces the stored code so later submits compare against the new one.
 */
package com.mobile.pilofeedback.pilofeebback;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.mobile.pilofeedback.pilofeebback.Connections.InternetConnectivityChecker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OTPActivity extends AppCompatActivity {


    /**
     * otp is the expected code. It comes first from the Intent and is replaced by each successful
     * resend.
     */
    String mobileNumber,name,otp,action,startpoint,endpoint;
    Button btnSubmitOTP;
    EditText txtOTP;
    Bundle bundle;
    String middlepoint="******";
    String strMessage="Check Your Mobile ";

    TextView textStringForMobileNumber,btnResendOTP;
    ProgressDialog _ProgressDialog;
    ProgressDialog progressDialog;
    SessionManager _SessionManager;
    Button btnVerifingOTPCode;
    String displayname,machineid,email,state,locality,usertype,machinelocation;



    InternetConnectivityChecker internetConnectivityChecker;
    boolean isInternetAvaiable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);

        getSupportActionBar().setTitle("OTP Verification");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        btnSubmitOTP=(Button)findViewById(R.id.btn_verify);
        // The launching Intent must carry extras; "mobileno" needs at least two characters for the
        // masking below.
        bundle=getIntent().getExtras();

        name=bundle.getString("name");
        mobileNumber=bundle.getString("mobileno");
        otp=bundle.getString("otp");
        action=bundle.getString("action");
        _SessionManager=new SessionManager(this);
        // Masks the number, e.g. "9876543210" gives start "98" and end "10", so the message reads
        // "Check Your Mobile 98******10". A number shorter than two characters makes substring
        // throw.
        startpoint=mobileNumber.substring(0,2);
        endpoint=mobileNumber.substring(mobileNumber.length()-2,mobileNumber.length());
        strMessage= strMessage+startpoint+middlepoint+endpoint;

        txtOTP=(EditText)findViewById(R.id.input_otp);
        btnVerifingOTPCode=(Button)findViewById(R.id.btn_verify);
        btnResendOTP=(TextView)findViewById(R.id.resendotp);
        textStringForMobileNumber=(TextView)findViewById(R.id.mobiletextview);
        textStringForMobileNumber.setText(strMessage);



        btnSubmitOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();

            }
        });

        // The resend control is a TextView used as a button; errors from resendOTP are only
        // logged.
        btnResendOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    resendOTP();

                }catch (Exception ex){
                    Log.e("error",""+ex.getLocalizedMessage());
                }

            }
        });

    }
    /**
     * Both codes go through Integer.parseInt, so leading zeros are ignored ("0123" matches "123").
     * Empty or non-numeric input throws, and the catch turns that into an error toast. A matching
     * code whose action is neither "deleteaccount" nor "configure" does nothing, and a null action
     * throws into the same catch.
     */
    public void submit(){

        try {

            int _inputOTP=Integer.parseInt(txtOTP.getText().toString());
            int _serverOTP=Integer.parseInt(otp);
            if (_inputOTP == _serverOTP)
            {
                // deleteaccount clears the stored user through SessionManager and closes this
                // screen without starting another one.
                if (action.equals("deleteaccount")){
                    _SessionManager.deleteUser();
                    finish();
                }
                // configure hands the verified phone to CreateProfileActivity under the "phone"
                // extra.
                if (action.equals("configure")){
                    Intent intent=new Intent(OTPActivity.this,CreateProfileActivity.class);
                    intent.putExtra("phone",mobileNumber);
                    startActivity(intent);
                    finish();
                }

            }
            else {


                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("OTP Verification Error");
                builder.setCancelable(false);
                builder.setMessage("You have entered a wrong OTP Code. Please check your OTP Code then try again !");
                // Retry has an empty handler. The dialog button still dismisses the dialog, which
                // leaves the screen open for another attempt.
                builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });

                builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                        Toast.makeText(getApplicationContext(), "Good Bye", Toast.LENGTH_SHORT).show();
                    }
                }).show();
            }

        }catch (Exception ex){
           Toast.makeText(getApplicationContext(),"error"+ex.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Creates a new non-cancelable dialog on each call. It must run before showpDialog or
     * hidepDialog, which dereference _ProgressDialog.
     */
    public void genarateProgressDialog(String message){
        _ProgressDialog=new ProgressDialog(this);
        _ProgressDialog.setMessage(message);
        _ProgressDialog.setCancelable(false);
    }
    private void showpDialog() {
        if (!_ProgressDialog.isShowing())
            this._ProgressDialog.show();
    }

    private void hidepDialog() {
        if (this._ProgressDialog.isShowing())
            this._ProgressDialog.dismiss();
    }

    /**
     * Posts "phone" and a fixed "currentlocation" value to the verification endpoint behind a
     * non-cancelable progress dialog. A new RequestQueue is created on each call.
     */
    public void resendOTP() {

        try {
            genarateProgressDialog("resending OTP...");

            try {
                showpDialog();
                String url = "http://www.feedback-api.example/feedbackapi/verifymobileno.php";

                StringRequest stringRequest = new StringRequest(Request.Method.POST, url,

                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                                try {

                                    Log.e("Server Data",response);

                                    JSONObject jsonObject=new JSONObject(response);

                                    // On success only "otp" is kept from the reply; a false status
                                    // shows the server's "msg" text. A missing key or a body that
                                    // is not JSON throws into the catch, which toasts the
                                    // exception message.
                                    boolean success=jsonObject.getBoolean("status");
                                    if (success)
                                    {
                                        jsonObject.getString("name");
                                        otp=jsonObject.getString("otp");

                                    }
                                    else {
                                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"),
                                                Toast.LENGTH_LONG).show();
                                    }

                                } catch (Exception ex) {

                                    Toast.makeText(getApplicationContext(), ""+ex.getMessage(),
                                            Toast.LENGTH_LONG).show();
                                }

                                // Reached after each branch and after a parse failure, so the
                                // dialog closes for every reply.
                                hidepDialog();

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Toast.makeText(getApplicationContext(), error.toString(),
                                Toast.LENGTH_LONG).show();

                        hidepDialog();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();


                        Log.e("code ", "");

                        params.put("currentlocation", "locationdummy");
                        params.put("phone", mobileNumber);

                        return params;
                    }
                };

                RequestQueue requestQueue= Volley.newRequestQueue(this);
                requestQueue.add(stringRequest);

                // Each attempt times out after 50000 ms. retry always rethrows, so the first
                // timeout fails the request: it toasts "Server TimeOut" on the UI thread, then
                // reaches the error listener.
                stringRequest.setRetryPolicy(new RetryPolicy() {
                    @Override
                    public int getCurrentTimeout() {
                        return 50000;
                    }

                    @Override
                    public int getCurrentRetryCount() {
                        return 50000;
                    }

                    @Override
                    public void retry(VolleyError error) throws VolleyError {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Server TimeOut",
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                        throw error;
                    }
                });


            }catch (Exception ex){
                Log.e("Server Error","Unable to Connecte to server "+ex.getMessage());
                Toast.makeText(getApplicationContext(), "Unable to Connect to Server"+ex.getMessage(), Toast.LENGTH_LONG).show();

            }

        }catch (Exception ex){
            Log.e("eror",ex.getLocalizedMessage()+"");
        }

    }



    /**
     * The home item is the up arrow enabled in onCreate, and it behaves like Back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
