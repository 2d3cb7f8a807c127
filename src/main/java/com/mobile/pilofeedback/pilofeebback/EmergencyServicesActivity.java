/*
 * Downloads an emergency helpline list and shows it in a ListView. onCreate attaches an adapter to
 * _EmergencyServiceItems and calls downloadListFromServer. That method shows a progress dialog and
 * posts a request. On a true status, each element of "contactlist" becomes an EmergencyServiceItem
 * appended to the same list, and then the adapter is notified. A false status shows the server's
 * "errMsg" as a toast. A network failure shows a toast and makes the error TextView visible.
 */
package com.mobile.pilofeedback.pilofeebback;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmergencyServicesActivity extends AppCompatActivity {
    /**
     * The same list instance is handed to the adapter. Results are appended to it and it is not
     * cleared here.
     */
    List<EmergencyServiceItem> _EmergencyServiceItems = new ArrayList<>();
    EmergencyServiceAdaptor _EmergencyServiceAdaptor;
    ListView listOFEmergencyList;
    TextView errorMessage;
    ProgressDialog progressDialog;
    /**
     * Reused as temporaries for each JSON element while building items.
     */
    String servicename, avaiablein, contactno;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_services);
        getSupportActionBar().setTitle("Emergency Services Contact List");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        errorMessage = (TextView) findViewById(R.id.errormessage);
        listOFEmergencyList = (ListView) findViewById(R.id.servicereportlist);
        // The adapter is attached before the download, so the list starts empty and fills after
        // the reply arrives.
        _EmergencyServiceAdaptor = new EmergencyServiceAdaptor(this, _EmergencyServiceItems);
        listOFEmergencyList.setAdapter(_EmergencyServiceAdaptor);
        // Errors thrown while setting up the request are only logged here.
        try {
            downloadListFromServer();
        } catch (Exception ex) {
            Log.e("server", "getomg data from server erorr" + ex.getLocalizedMessage());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void downloadListFromServer() {
        // The dialog is created and shown before the request, and is closed in both listeners.
        genrateProgressDialog();
        try {
            StringRequest postRequest = new StringRequest(Request.Method.POST, "http://www.feedback-host.example/feedbackapi/helpline.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                Log.e("Server Data", response);
                                JSONObject _JsonObject = new JSONObject(response);
                                boolean status = _JsonObject.getBoolean("status");
                                if (status) {
                                    // Elements are added one by one, so a missing key stops the
                                    // loop midway. For example, with three elements and the second
                                    // lacking "phone", one row is kept and a toast is shown.
                                    JSONArray _JsonArray = _JsonObject.getJSONArray("contactlist");
                                    for (int i=0;i<_JsonArray.length();i++){
                                        JSONObject serviceJsonObject=_JsonArray.getJSONObject(i);
                                        servicename = serviceJsonObject.getString("service").trim();
                                        // Availability is lower-cased and trimmed, e.g. " Delhi "
                                        // becomes "delhi"; the other fields are only trimmed.
                                        avaiablein = serviceJsonObject.getString("available").toLowerCase().trim();
                                        contactno = serviceJsonObject.getString("phone").trim();

                                        EmergencyServiceItem _Item = new EmergencyServiceItem ();
                                        _Item.setServiceName(servicename);
                                        _Item.setServiceAvailableIn(avaiablein);
                                        _Item.setNumber(contactno);
                                        _EmergencyServiceItems.add(_Item);
                                    }
                                } else {
                                    // A false status must carry "errMsg", or the catch below shows
                                    // the JSON error instead.
                                    String msg = _JsonObject.getString("errMsg");

                                    Toast.makeText(getApplicationContext(), "Server Response Error " + msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception ex) {
                                Toast.makeText(getApplicationContext(), "ipaddress" + ex.getMessage(), Toast.LENGTH_LONG).show();
                                Log.e("eror", "" + ex.getMessage());
                            }
                            hidepDialog();
                            progressDialog.dismiss();
                            // Runs after success, status false or a parse error, so any rows added
                            // before an error are still shown.
                            _EmergencyServiceAdaptor.notifyDataSetChanged();
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();
                            // The error view is shown only on network failure, not when the server
                            // replies with status false.
                            errorMessage.setText("Unable  to Connect To Server");
                            errorMessage.setVisibility(View.VISIBLE);
                            Log.e("Sss", "" + error.getLocalizedMessage());
                            hidepDialog();
                        }
                    }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // The body carries one fixed field; the list does not depend on user or
                    // session data.
                    params.put("testID", "test");
                    Log.e("Session:", "Session Error");
                    return params;
                }
            };
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(postRequest);
            // Timeout is 50000 ms. Rethrowing in retry means no second attempt, and the error goes
            // to the error listener.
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
     * Builds and shows a non-cancelable dialog; creation errors are only logged.
     */
    private void genrateProgressDialog() {
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please Wait...");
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
     * Dismisses only if showing, so the extra dismiss call in the response listener is harmless.
     */
    private void hidepDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
