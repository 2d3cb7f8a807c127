/*
 * Fetches an operator's profile by the phone number passed in the launching Intent, shows it, and
 * lets the user confirm it before going to the dashboard. onCreate binds the views, disables the
 * confirm button and calls getOperatorProfile, which shows a progress dialog and posts the phone
 * number. On a true status, the response listener fills the text views, keeps the name, photo path
 * and machine id in fields, builds an image loader for the photo and enables the button. The click
 * handler passes those fields and the phone to SessionManager, so they must be set by a successful
 * response before the button can be pressed.
 */
package com.mobile.pilofeedback.pilofeebback;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CreateProfileActivity extends AppCompatActivity {
Bundle bundle;
    String phoneNumber;
TextView operatorName,operatorLocation,machineID,txtaddress,txtadharcard,txtphone;
    NetworkImageView profileDP;
    Button btnConfirmed;
    /**
     * Set only by a successful profile response, then read by the confirm click; until then they
     * are null.
     */
    String profilepath;
    String operatorNameString;
    String storedMachineID;
    /**
     * Replaced with a new dialog on every getOperatorProfile call; the hide helper and the
     * listeners act on whichever one is current.
     */
    ProgressDialog progressDialog;
    RequestQueue requestQueue;
    /**
     * Stays null until getImageServer runs inside the success branch of the response listener.
     */
    ImageLoader imageLoader;
    SessionManager sessionManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_profile);
        getSupportActionBar().setTitle("Profile Information");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findTheIDOfAlls();
        // The launcher must supply extras with a "phone" key; without any extras getExtras returns
        // null and the next line throws.
        bundle=getIntent().getExtras();
        phoneNumber=bundle.getString("phone");
        btnConfirmed=(Button)findViewById(R.id.btnconfirmed);
        // Kept disabled so the click cannot store null profile fields; only the success branch of
        // the response enables it.
        btnConfirmed.setEnabled(false);
        profileDP=(NetworkImageView)findViewById(R.id.profilepictre);
        sessionManager=new SessionManager(this);

        // The request is asynchronous and returns at once; its listeners later run on the main
        // thread and update the views.
        getOperatorProfile();
        btnConfirmed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the agreement as accepted, together with the values taken from the
                // server response and the phone from the Intent.
                sessionManager.storeAgreementStatus(true,operatorNameString,profilepath,phoneNumber,storedMachineID);
                Intent intent=new Intent(CreateProfileActivity.this,OpeartorDashboardActivity.class);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so pressing back on the
                // dashboard does not return here.
                finish();
            }
        });
    }

    private void findTheIDOfAlls(){
        operatorName=(TextView)findViewById(R.id.operatorname);
        operatorLocation=(TextView)findViewById(R.id.location);
        machineID=(TextView)findViewById(R.id.machineid);
        txtaddress=(TextView)findViewById(R.id.parmanentaddress);
        txtadharcard=(TextView)findViewById(R.id.adharcard);
        txtphone=(TextView)findViewById(R.id.phone);
    }

    /**
     * Creates a fresh request queue and an ImageLoader backed by an in-memory LruCache. sizeOf is
     * not overridden, so each bitmap counts as one unit and the limit of 4 * 1024 * 1024 = 4194304
     * is a count of entries, not bytes.
     */
    public void getImageServer(){
        try {
            requestQueue = Volley.newRequestQueue(this);
            imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
                int buffer = 4 * 1024 * 1024;
                private LruCache<String, Bitmap> stringBitmapLruCache = new LruCache<String, Bitmap>(buffer);

                @Override
                public Bitmap getBitmap(String key) {
                    return stringBitmapLruCache.get(key);
                }

                @Override
                public void putBitmap(String key, Bitmap value) {
                    stringBitmapLruCache.put(key, value);
                }
            });
        }catch (Exception ex){
            Log.e("error","" +ex.getLocalizedMessage());
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow, enabled in onCreate, behaves like the back button.
        if(item.getItemId()==android.R.id.home){
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the progress dialog, then posts the phone number as a form field and fills the screen
     * from the JSON reply. The dialog is closed in the success, parse-failure and network-error
     * paths.
     */
    public void getOperatorProfile() {
        genrateProgressDialog();
        try {
            StringRequest postRequest = new StringRequest(Request.Method.POST, "http://www.feedback-host.example/feedbackapi/newaddoperator.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                Log.e("Server Data", response);
                                JSONObject _JsonObject=new JSONObject(response);
                                // getBoolean throws if "status" is missing or not a boolean; that
                                // is caught below and reported as a toast.
                                boolean status = _JsonObject.getBoolean("status");
                                if(status){

                                    // Every key is read before any view is changed, so a missing
                                    // key throws with the screen untouched and the button still
                                    // disabled. A missing "profilepath" also leaves the name and
                                    // machine id fields unset.
                                    JSONObject  jsonObject = _JsonObject.getJSONObject("contactlist");
                                    String name=jsonObject.getString("name");
                                    String machinelocation=jsonObject.getString("location");
                                        String machineid=jsonObject.getString("machine_id");
                                        String address=jsonObject.getString("address");
                                        String adharcard=jsonObject.getString("adharcard");
                                        String phone=jsonObject.getString("phone");


                                        profilepath=jsonObject.getString("profilepath");
                                        operatorNameString=name;
                                        storedMachineID=machineid;
                                    operatorName.setText(name);
                                    operatorLocation.setText(machinelocation);
                                    machineID.setText(machineid);
                                    txtaddress.setText(address);
                                    txtadharcard.setText(adharcard);
                                    txtphone.setText(phone);

                                    // The loader is built here, just before setImageUrl needs it;
                                    // the network image view fetches the photo through it.
                                    getImageServer();
                                    profileDP.setImageUrl(profilepath,imageLoader);
                                    // The only place the confirm button becomes usable.
                                    btnConfirmed.setEnabled(true);

                                }else{
                                    // A false status leaves the views empty and the button
                                    // disabled.
                                    Toast.makeText(getApplicationContext(),"Server Response Error ",Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception ex) {
                                // Covers JSON parse errors and missing keys from the success
                                // branch.
                                Toast.makeText(getApplicationContext(), "ipaddress" + ex.getMessage(), Toast.LENGTH_LONG).show();
                                Log.e("eror", "" + ex.getMessage());
                            }
                            // Both calls are made; hidepDialog checks isShowing first.
                            hidepDialog();
                            progressDialog.dismiss();
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Called for network failures and timeouts; the screen stays empty and
                            // the button stays disabled.
                            Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();
                            Log.e("Sss", "" + error.getLocalizedMessage());
                            hidepDialog();
                        }
                    }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // The only body field sent is the phone number from the Intent.
                    Map<String, String> params = new HashMap<>();
                    params.put("phone",phoneNumber);
                    Log.e("Session:", "Session Error");
                    return params;
                }
            };
            // A new queue is created for each call.
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(postRequest);
            // Timeout is 50000 ms. Because retry rethrows the error at once, no second attempt is
            // made and the error goes straight to the error listener.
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
                    throw error;
                }
            });

        } catch (Exception ex) {
            Log.e("Server Error", "Unable to Connecte to server " + ex.getMessage());
            Toast.makeText(getApplicationContext(), "Unable to Connect to Server" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds and shows a non-cancelable dialog, so the user cannot dismiss it while the request is
     * pending. Creation errors are only logged.
     */
    private void genrateProgressDialog() {
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("Please Wait");
            progressDialog.setMessage("Featching Profile Information.");
            progressDialog.show();
            progressDialog.setCancelable(false);
        } catch (Exception ex) {
            Log.e("Server Error", "Server Error" + ex.getLocalizedMessage());
        }
    }
    /**
     * Shows the current dialog only if it is hidden.
     */
    private void showpDialog() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * Dismisses only if showing, so calling it more than once is harmless.
     */
    private void hidepDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
