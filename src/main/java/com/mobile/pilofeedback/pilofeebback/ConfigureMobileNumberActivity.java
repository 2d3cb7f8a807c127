/*
 * Registers a mobile number against a chosen location. onCreate wires the views and at once
 * fetches the location list, which fills the spinner with a placeholder at position 0 followed by
 * the server's entries. Choosing a real entry sets currentLocation, and Next refuses to continue
 * while it is still null. After that, verifyMobileNumberFromServer posts the phone and location:
 * success opens OTPActivity with the returned name and OTP, and a rejection opens a dialog
 * offering Retry or Exit. Both requests share the one progress dialog field, each replacing it
 * before showing it.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigureMobileNumberActivity extends AppCompatActivity {
    ProgressDialog _ProgressDialog;
    Button btnNext;
    Spinner drpLocation;
    /**
     * Set from the text field on each Next click and read later by getParams and the success
     * handler.
     */
    String phoneNumber;
    EditText txtPhoneNumber;
    List<String> locationList;
    /**
     * Stays null until the user picks a non-placeholder spinner entry; Next checks it before any
     * request is sent.
     */
    String currentLocation;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configure_mobile_number);
        getSupportActionBar().setTitle("Mobile Number Verification");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drpLocation = (Spinner) findViewById(R.id.locationlist);
        btnNext = (Button) findViewById(R.id.next);
        txtPhoneNumber = (EditText) findViewById(R.id.txtPhoneNumber);

        try {
            // Starts the location request straight away, so the spinner has no adapter until the
            // response arrives.
            updateLocationFromServer();
        } catch (Exception ex) {
            Log.e("error", "" + ex.getLocalizedMessage());
        }

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    phoneNumber = txtPhoneNumber.getText().toString().trim();
                    Log.e("phone", "" + phoneNumber);
                    // The phone number itself is not checked here; an empty or short value is sent
                    // to the server as typed.
                    if (currentLocation == null) {
                        Toast.makeText(getApplicationContext(), "Please Select Location", Toast.LENGTH_LONG).show();
                        return;
                    }
                    verifyMobileNumberFromServer();

                } catch (Exception ex) {
                    Log.e("error", "" + ex.getLocalizedMessage());
                }
            }
        });

        drpLocation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the "---Select Location Here---" placeholder, which the spinner
                // also selects when the adapter is first set; the check below skips it.
                int itemid = adapterView.getSelectedItemPosition();
                Log.e("id", "" + itemid);
                // Choosing the placeholder after a real location leaves the earlier choice in
                // currentLocation.
                if (itemid > 0) {
                    currentLocation = adapterView.getItemAtPosition(i).toString().trim();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                Log.e("error", "nothing is selected...");
            }
        });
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

    /**
     * Posts to the location script and expects a JSON array of strings back. For a reply of
     * ["A","B"] the spinner shows the placeholder, then A, then B, so server entry i is at
     * position i + 1.
     */
    public void updateLocationFromServer() {
        genarateProgressDialog("Featching Locations... Please Wait");
        try {
            showpDialog();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.SERVER_IP_ADDRESS  + Constants.SERVER_FOLDER + Constants.GET_LOCATION,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                Log.e("Server Data", response);
                                JSONArray jsonArray = new JSONArray(response);
                                // The list is rebuilt from scratch on every response, so the
                                // placeholder is always at index 0.
                                locationList = new ArrayList<>();
                                locationList.add("---Select Location Here---");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    locationList.add(jsonArray.getString(i));
                                }
                                ArrayAdapter<String> locationAdapter = new ArrayAdapter<String>(ConfigureMobileNumberActivity.this, android.R.layout.simple_spinner_item, locationList);
                                locationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                drpLocation.setAdapter(locationAdapter);
                            } catch (Exception ex) {
                                // A reply that is not a JSON array leaves the spinner without
                                // entries; the dialog is still hidden afterwards.
                                Toast.makeText(getApplicationContext(), "" + ex.getMessage(), Toast.LENGTH_LONG).show();
                            }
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
                    Log.e("code ", "");
                    // The body carries only a fixed "testid" pair.
                    params.put("testid", "testid");
                    return params;
                }
            };

            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(stringRequest);
            // Each attempt waits up to 50000 ms; retry posts a "Server TimeOut" toast to the UI
            // thread and then rethrows, so Volley stops and the error listener runs.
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

        } catch (Exception ex) {
            Log.e("Server Error", "Unable to Connecte to server " + ex.getMessage());
            Toast.makeText(getApplicationContext(), "Unable to Connect to Server" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a fresh non-cancelable dialog without showing it; showpDialog and hidepDialog
     * dereference the field, so they depend on this having run first.
     */
    public void genarateProgressDialog(String message) {
        _ProgressDialog = new ProgressDialog(this);
        _ProgressDialog.setMessage(message);
        _ProgressDialog.setCancelable(false);
    }

    private void showpDialog() {
        if (!_ProgressDialog.isShowing())
            _ProgressDialog.show();
    }

    private void hidepDialog() {
        if (_ProgressDialog.isShowing())
            _ProgressDialog.dismiss();
    }

    /**
     * Sends the typed phone and the chosen location to the verification script, using the same
     * response handling and timeout rules as the location request.
     */
    public void verifyMobileNumberFromServer(){
        try{
            genarateProgressDialog("Verification Progress...");
            try {
                showpDialog();
                StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.SERVER_IP_ADDRESS  + Constants.SERVER_FOLDER + Constants.VERIFIY_MOBILE_NUMBER,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try{
                                    // the response carries the OTP, so its body is not logged
                                    Log.e("Server Data", "response received");
                                    JSONObject jsonObject = new JSONObject(response);
                                    boolean status = jsonObject.getBoolean("status");
                                    // Only a true "status" reads "name" and "otp"; a false one
                                    // reads "msg" instead.
                                    if (status){
                                        String name = jsonObject.getString("name");
                                        String otp = jsonObject.getString("otp");
                                        Intent intent = new Intent(ConfigureMobileNumberActivity.this, OTPActivity.class);
                                        intent.putExtra("name", name);
                                        intent.putExtra("otp", otp);
                                        // The number passed on is the one typed on this screen,
                                        // with the action "configure".
                                        intent.putExtra("mobileno", phoneNumber);
                                        intent.putExtra("action", "configure");
                                        startActivity(intent);
                                        // Closing this screen means backing out of the OTP screen
                                        // does not return here.
                                        finish();
                                    }else{
                                        String message = jsonObject.getString("msg");
                                        generateErrorMessage(message);
                                    }
                                }catch (Exception ex){
                                    // A body that is not JSON or lacks an expected key ends up
                                    // here, and the dialog is still hidden by the next line.
                                    Toast.makeText(getApplicationContext(),""+ex.getMessage(),Toast.LENGTH_LONG).show();
                                }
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
                        // Both values are read when Volley builds the body, after Next has already
                        // confirmed that currentLocation is set.
                        params.put("currentlocation",currentLocation);
                        params.put("phone",phoneNumber);
                        return params;
                    }
                };

                // A new request queue is created on every call.
                RequestQueue requestQueue = Volley.newRequestQueue(this);
                requestQueue.add(stringRequest);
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
                Log.e("Server Error","Unable to Connecte to server "+ex.getMessage());
                Toast.makeText(getApplicationContext(),"Unable to Connect to Server"+ex.getMessage(),Toast.LENGTH_LONG).show();
            }
        }catch (Exception ex){
            // Only exceptions thrown while building or queuing the request reach these handlers,
            // not network failures.
            Log.e("eror",""+ex.getLocalizedMessage());
        }
    }

    /**
     * Shows a non-cancelable error dialog. Retry only closes it, so the user can correct the
     * inputs and press Next again, while Exit closes the activity and shows a farewell toast.
     */
    public void generateErrorMessage(String message){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Registration Error");
        dialog.setCancelable(false);
        dialog.setMessage(""+message);
        dialog.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        dialog.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
                Toast.makeText(getApplicationContext(),"Good Bye",Toast.LENGTH_SHORT).show();
            }
        }).show();
    }
}
