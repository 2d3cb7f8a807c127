/*
 * Lets a signed-in operator move their account to a new mobile number. onCreate loads the stored
 * name and phone from SessionManager. The button handler then requires both entered numbers to be
 * non-empty, exactly ten characters long, and the current one to equal the stored phone before it
 * calls verifyMobileNumberFromServer. That method posts the new number with Volley; a true status
 * hands the returned name and OTP to OTPActivity and closes this screen, and a false one shows the
 * server's message in a dialog. The single progress dialog field is created, shown and hidden
 * around that request.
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
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangeOperatorActivity extends AppCompatActivity {
    Button btnChangeOperator;
    EditText txtCurrentPhone,txtNewPhone;
    /**
     * currentPhone and newPhone are reread from the text fields on every click, while phoneNumber
     * and name come from the session and are set once in onCreate.
     */
    String currentPhone,newPhone,phoneNumber,name;
    HashMap<String, String> userObject;
    SessionManager sessionManager;
    /**
     * Replaced by genarateProgressDialog before each request; showpDialog and hidepDialog
     * dereference it, so they must only run after it has been created.
     */
    ProgressDialog _ProgressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_operator);
        getSupportActionBar().setTitle("Change Operator");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        btnChangeOperator = (Button)findViewById(R.id.btnchange);
        txtCurrentPhone = (EditText)findViewById(R.id.currentphone);
        txtNewPhone = (EditText)findViewById(R.id.newphone);
        sessionManager= new SessionManager(this);
        // The "name" key supplies the greeting in the mismatch dialog and the "phone" key is the
        // number the user must type as the current one.
        userObject = sessionManager.getStoredData();
        name = userObject.get("name");
        phoneNumber = userObject.get("phone");

       btnChangeOperator.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
                // Has to run first because the checks below read the currentPhone and newPhone
                // fields it fills.
                getDataFromTextfield();
               if (!currentPhone.isEmpty() && !newPhone.isEmpty()){

                   // Lengths are counted after trimming, so a number typed with an inner space,
                   // such as 12345 67890, is eleven characters and is rejected here.
                   if (currentPhone.length()==10 && newPhone.length()==10 ){

                       // An exact string comparison with the stored number, so any difference in
                       // format, such as an added country prefix, counts as a mismatch.
                       if (phoneNumber.equals(currentPhone)){

                           verifyMobileNumberFromServer();
                       }else {
                           generateDialogBox("Phone Number Error", "Dear "+name+", Your Current Mobile number is not matched. So Please Enter Your current mobile number to change the mobile number of an operator");
                       }
                   }else{
                       Toast.makeText(getApplicationContext(),"Length Validation Error",Toast.LENGTH_SHORT).show();
                   }
               }else{
                   Toast.makeText(getApplicationContext(),"Something happing wrong",Toast.LENGTH_LONG).show();
               }
           }
       });

    }

    /**
     * Shows a non-cancelable alert whose only button just closes it; any exception while building
     * or showing it is printed and swallowed.
     */
    public void generateDialogBox(String title, String msg){
        try{
            AlertDialog.Builder alertdialog = new AlertDialog.Builder(ChangeOperatorActivity.this);
            alertdialog.setTitle(title);
            alertdialog.setCancelable(false);
            alertdialog.setMessage(msg);
            alertdialog.setPositiveButton("OKay", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            }).show();
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Stores trimmed copies of both inputs so that leading or trailing spaces do not affect the
     * empty and length checks.
     */
    public void getDataFromTextfield(){
        try{
            currentPhone =txtCurrentPhone.getText().toString().trim();
            newPhone =txtNewPhone.getText().toString().trim();

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Builds a fresh non-cancelable dialog without showing it; the field is overwritten on each
     * call, so hidepDialog closes the most recently built one.
     */
    public void genarateProgressDialog(String message){
        _ProgressDialog = new ProgressDialog(this);
        _ProgressDialog.setMessage(message);
        _ProgressDialog.setCancelable(false);
    }
    /**
     * The isShowing check makes a second show call do nothing.
     */
    private void showpDialog() {
        if (!_ProgressDialog.isShowing())
            _ProgressDialog.show();
    }

    private void hidepDialog() {
        if (_ProgressDialog.isShowing())
            _ProgressDialog.dismiss();
    }
    /**
     * The action bar Up arrow acts like the back button; every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHome;
        if (item.getItemId()==android.R.id.home){
            onBackPressed();
            isHome = true;
        }else{
            isHome=  super.onOptionsItemSelected(item);
        }
        return isHome;
    }
    public void verifyMobileNumberFromServer(){
        try{
            genarateProgressDialog("Verification Progress...");
            try {
                showpDialog();
                // The endpoint URL is the host, then the folder, then the verification script
                // name, joined from Constants.
                StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.SERVER_IP_ADDRESS  + Constants.SERVER_FOLDER + Constants.VERIFIY_MOBILE_NUMBER,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try{
                                    // the response carries the OTP, so its body is not logged
                                    Log.e("Server Data", "response received");
                                    JSONObject jsonObject = new JSONObject(response);
                                    boolean status = jsonObject.getBoolean("status");
                                    if (status){
                                        String name = jsonObject.getString("name");
                                        String otp = jsonObject.getString("otp");
                                        Intent intent = new Intent(ChangeOperatorActivity.this, OTPActivity.class);
                                        intent.putExtra("name", name);
                                        intent.putExtra("otp", otp);
                                        // The new number, not the current one, is passed on as
                                        // "mobileno" together with the action "configure".
                                        intent.putExtra("mobileno", newPhone);
                                        intent.putExtra("action", "configure");
                                        startActivity(intent);
                                        // Closing this screen means backing out of the OTP screen
                                        // does not land here again.
                                        finish();
                                    }else{
                                        String message = jsonObject.getString("msg");
                                        generateDialogBox("User Validation Error",message);
                                    }
                                }catch (Exception ex){
                                    // A body that is not JSON or lacks "status", "name", "otp" or
                                    // "msg" ends up here, and the progress dialog is still hidden
                                    // by the next line.
                                    Toast.makeText(getApplicationContext(),""+ex.getMessage(),Toast.LENGTH_LONG).show();
                                }
                                // Placed after the try so the dialog is hidden on success, on
                                // rejection and on a parsing failure alike.
                                hidepDialog();
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();
                                hidepDialog();
                            }
                        }) {

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        Log.e("code ","");
                        // The location is always this fixed value, and the phone sent is the new
                        // number the user typed.
                        params.put("currentlocation","Noida");
                        params.put("phone", newPhone);
                        return params;
                    }
                };

                // A new request queue is created on every call.
                RequestQueue requestQueue = Volley.newRequestQueue(this);
                requestQueue.add(stringRequest);
                // Each attempt waits up to 50000 ms; retry posts a "Server TimeOut" toast to the
                // UI thread and then rethrows, so Volley gives up and the error listener hides the
                // dialog.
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
                                Toast.makeText(getApplicationContext(), "Server TimeOut", Toast.LENGTH_SHORT).show();
                            }
                        });
                        throw error;
                    }
                });

            }catch (Exception ex){
                // Only exceptions thrown while building or queuing the request reach here, not
                // network failures, which go to the error listener.
                Log.e("Server Error","Unable to Connecte to server "+ex.getMessage());
                Toast.makeText(getApplicationContext(),"Unable to Connect to Server"+ex.getMessage(),Toast.LENGTH_LONG).show();
            }
        }catch (Exception ex){
            Log.e("eror",""+ex.getLocalizedMessage());
        }
    }



}
