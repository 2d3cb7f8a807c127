/*
 * Starts deleting an account. It checks a typed phone number against the one saved in the session,
 * and on a match asks the server for an OTP before passing control to OTPActivity. onCreate reads
 * the name and phone from SessionManager's stored map. A button click reads the text field, checks
 * its length and equality locally, and only then calls verifyMobileNumberFromServer. That method
 * shows a progress dialog and posts the session phone. On a true status it starts OTPActivity with
 * the name, otp, phone and action "deleteaccount", then finishes; a false status or a failure
 * shows a dialog or a toast.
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

public class DeleteAnAccountActivity extends AppCompatActivity {
    SessionManager sessionManager;
    EditText accountPhone;
    /**
     * Map returned by SessionManager.getStoredData; only the "name" and "phone" keys are read.
     */
    HashMap<String, String> userObject;
    String username,deleteAccounPhone,phoneNumber;
   Button btnDeleteAccount;
    ProgressDialog _ProgressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_an_account);
        getSupportActionBar().setTitle("Delete An Account");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        accountPhone=(EditText)findViewById(R.id.deleteanaccount);
        sessionManager=new SessionManager(this);
        userObject=sessionManager.getStoredData();
        username=userObject.get("name");
        // The session phone is both the value the typed number must equal and the value sent to
        // the server.
        phoneNumber=userObject.get("phone");
        btnDeleteAccount=(Button)findViewById(R.id.btndelete);
        Log.e("phone",""+phoneNumber);
        btnDeleteAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-read on every click, so the checks always use the field's current text.
                getValuesFromText();

                // Length is counted after trimming, e.g. "9876543210" gives 10 and passes, while
                // "98765 43210" gives 11 and fails. Only the length is checked, not whether the
                // characters are digits.
                int phonelength=deleteAccounPhone.length();
                if(phonelength==10){
                    // Exact string match with the session phone; if the session has no phone,
                    // equals returns false and the wrong-number dialog is shown.
                    if (deleteAccounPhone.equals(phoneNumber)){
                      verifyMobileNumberFromServer();
                    }else {
                        generateDialogBox("Phone No Not Valid","Dear "+username+" , You have entered a wrong phone number. So Please Check Phone Number then try again");
                    }

                }else {
                    generateDialogBox("Length Validation Error","Dear User, Mobile Number Sholud be only 10 Digit.. Please Check the Mobile Number Which You have entered");
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId()==android.R.id.home){
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Trims the typed text into deleteAccounPhone; on an exception the field keeps its previous
     * value.
     */
    public void getValuesFromText(){
        try {
            deleteAccounPhone=accountPhone.getText().toString().trim();
        }catch (Exception ex){
            ex.printStackTrace();

        }

    }
    /**
     * Shows a modal alert that cannot be cancelled by tapping outside or pressing back; its single
     * button only closes it.
     */
    public void generateDialogBox(String title ,String msg) {
        try {
            AlertDialog.Builder aleartBuilder = new AlertDialog.Builder(this);
            aleartBuilder.setTitle(title);
            aleartBuilder.setCancelable(false);
            aleartBuilder.setMessage(msg);
            aleartBuilder.setPositiveButton("OKay", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }

            }).show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Creates a new non-cancelable dialog each call but does not show it; showpDialog must follow.
     */
    public void genarateProgressDialog(String _ProgressDialogText) {
        _ProgressDialog = new ProgressDialog(this);
        _ProgressDialog.setMessage(_ProgressDialogText);
        _ProgressDialog.setCancelable(false);
    }

    /**
     * Requires genarateProgressDialog to have run first, or _ProgressDialog is null.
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
     * Sends the session phone and a fixed "currentlocation" value to the verification endpoint. On
     * status true it opens OTPActivity with the returned name and otp; on status false it shows
     * the server's "msg" in an alert.
     */
    public void verifyMobileNumberFromServer() {
        try {
            // The dialog must be created before showpDialog and before any listener calls
            // hidepDialog.
            genarateProgressDialog("Verification Progress...");
            try {
                showpDialog();
                StringRequest postRequest = new StringRequest(Request.Method.POST, "http://www.feedback-host.example/feedbackapi/verifymobileno.php",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    boolean status = jsonObject.getBoolean("status");
                                    if (status) {
                                        // A true status must come with "name" and "otp", or the
                                        // catch below shows the JSON error as a toast.
                                        String name =jsonObject.getString("name");
                                        String otp =jsonObject.getString("otp");
                                            Intent intent=new Intent(DeleteAnAccountActivity.this,OTPActivity.class);

                                        intent.putExtra("name",name);
                                        intent.putExtra("otp",otp);
                                        // Passes the session phone, which at this point equals the
                                        // typed number.
                                        intent.putExtra("mobileno",phoneNumber);
                                        // Tells OTPActivity which flow started it.
                                        intent.putExtra("action","deleteaccount");
                                        startActivity(intent);
                                            // Finishing means back from the OTP screen does not
                                            // return to this form.
                                            finish();

                                    } else {
                                        // A false status must include "msg"; if it is missing, the
                                        // catch below shows a toast instead.
                                        String msg =jsonObject.getString("msg");
                                        generateDialogBox("User Validation Error",msg);

                                    }

                                } catch (Exception ex) {

                                    Toast.makeText(getApplicationContext(), ""+ex.getMessage(), Toast.LENGTH_LONG).show();
                                }

                                // Runs after either branch and after a parse error, so the dialog
                                // is always closed on a reply.
                                hidepDialog();
                            }
                        },
                        new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Network failures and timeouts show the Volley error text and
                                // close the dialog.
                                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();
                                hidepDialog();
                            }
                        }) {

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        Log.e("code ","");
                        // Sent with a fixed value on every request, next to the session phone.
                        params.put("currentlocation", "Noida");
                        params.put("phone",phoneNumber);

                        return params;
                    }
                };
                RequestQueue requestQueue = Volley.newRequestQueue(this);
                requestQueue.add(postRequest);
                // Timeout is 50000 ms. Volley calls retry off the main thread, so the toast is
                // posted through runOnUiThread; rethrowing stops further attempts and sends the
                // error to the error listener.
                postRequest.setRetryPolicy(new RetryPolicy() {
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

            } catch (Exception ex) {
                // Catches failures while building or queueing the request; the dialog shown above
                // is not closed on this path.
                Log.e("Server Error", "Unable to Connecte to server " + ex.getMessage());
                Toast.makeText(getApplicationContext(), "Unable to Connect to Server" + ex.getMessage(), Toast.LENGTH_LONG).show();

            }
        } catch (Exception ex) {
            // Catches anything thrown outside the inner try, such as while creating the dialog,
            // and only logs it.
            Log.e("eror", "" + ex.getLocalizedMessage());
        }
    }

}
