/*
 * Collects a consumer's feedback (four question ratings, an overall rating, name, phone and
 * remark) and posts it with the operator's stored name and phone to a feedback endpoint. onCreate
 * wires the views: rating listeners keep the q1..q4 fields current, and the overall bar copies its
 * value into all four. On submit, getValuesFromText copies the text boxes and session data into
 * fields, then sendDataToServer builds a Volley POST whose getParams reads those fields. A true
 * "status" in the JSON reply opens ThankYouActivity and closes this screen; anything else leaves
 * the form open with a toast.
 */
package com.mobile.pilofeedback.pilofeebback;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeedbackFormActivity extends AppCompatActivity {

    TextView title;
    RatingBar questionOne,questiontwo,questionThree,questionfour,overAllRating;
    EditText txtCustomerName,txtCustomerPhone,txtRemark;
    Button btnSuvSubmit;
    Animation animation;
    SessionManager _SessionManager;
    /**
     * Rating values sent to the server. Each stays 0.0 until its bar changes, so an untouched
     * question is posted as "0.0". The overall value itself is never posted.
     */
    float q1,q2,q3,q4,overall;
    HashMap<String,String> userobject;
    /**
     * Filled by getValuesFromText just before each submission and read later by getParams, so they
     * hold the values from the latest click.
     */
    String operatorname,operatorNumber,customername,customerphone,customerremark;


    ProgressDialog _ProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_form);

        getSupportActionBar().setTitle("Consumer Feedback");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        title                       =(TextView)findViewById(R.id.mainheading);
        questionOne                 =(RatingBar)findViewById(R.id.firstquestionrating);
        questiontwo                 =(RatingBar)findViewById(R.id.questiontwo);
        questionThree               =(RatingBar)findViewById(R.id.questionthree);
        questionfour                =(RatingBar)findViewById(R.id.questionfour);
        overAllRating               =(RatingBar)findViewById(R.id.overallrating);
        txtCustomerName             =(EditText)findViewById(R.id.cusname);
        txtCustomerPhone            =(EditText)findViewById(R.id.cusphone);
        btnSuvSubmit                =(Button)findViewById(R.id.feedbackbtn);
        txtRemark                   =(EditText)findViewById(R.id.cusremark);
        _SessionManager             =new SessionManager(this);

        animation= AnimationUtils.loadAnimation(this,R.anim.blink);
        title.startAnimation(animation);

        questionOne.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                q1=questionOne.getRating();
                Log.e("q1",q1+"");
            }
        });
        questiontwo.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                q2=questiontwo.getRating();
            }
        });
        questionThree.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                q3=questionThree.getRating();
            }
        });
        questionfour.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                q4=questionfour.getRating();
            }
        });
        // Picking an overall rating overwrites all four question ratings with the same value, e.g.
        // overall 4.0 sets q1..q4 to 4.0. A question changed afterwards keeps its own value, and
        // the overall bar is not updated to match it.
        overAllRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                overall=overAllRating.getRating();
                questionOne.setRating(overall);
                questiontwo.setRating(overall);
                questionThree.setRating(overall);
                questionfour.setRating(overall);
                // The fields are set directly as well, so they match the bars without depending on
                // the per-question listeners firing after setRating.
                q1=overall;
                q2=overall;
                q3=overall;
                q4=overall;
            }
        });
        btnSuvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Order matters here: the fields must be read before the request is queued, because
               // getParams reads them when Volley builds the request body.
               getValuesFromText();

               sendDataToServer();
            }
        });

    }


    /**
     * Copies the trimmed form text and the session's "name" and "phone" entries into fields. Any
     * exception is printed and swallowed, so sendDataToServer still runs with whatever fields were
     * set before the failure, or with values left from an earlier click.
     */
    public void getValuesFromText(){
        try {

            customername=txtCustomerName.getText().toString().trim();
            Log.e("tt",customername);
            customerphone=txtCustomerPhone.getText().toString().trim();
            Log.e("tt",customerphone);
            customerremark=txtRemark.getText().toString().trim();
            Log.e("tt",customerremark);
            userobject=_SessionManager.getStoredData();

            operatorname=userobject.get("name");
            Log.e("tt",operatorname);
            operatorNumber=userobject.get("phone");
            Log.e("tt",operatorNumber);

        }catch (Exception ex){
            ex.printStackTrace();

        }
    }




    /**
     * The home item is the up arrow enabled in onCreate, and it acts like Back; other items go to
     * the default handling.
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

    /**
     * Shows a non-cancelable progress dialog, then queues a POST of the form fields to the
     * feedback endpoint on a new RequestQueue each call. Volley delivers both listener callbacks
     * on the main thread, and each of them dismisses the dialog.
     */
    public void sendDataToServer() {

        try {
            genarateProgressDialog("Submitting Feedback...");

            try {
                showpDialog();
                String url = "http://www.feedback-api.example/feedbackapi/submitfeedback.php";

                StringRequest stringRequest = new StringRequest(Request.Method.POST, url,

                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                                try {

                                    Log.e("Server Data",response);

                                    JSONObject jsonObject=new JSONObject(response);

                                    // getBoolean throws if "status" is missing or not a boolean.
                                    // That case, or a body that is not JSON, goes to the catch
                                    // below and shows the exception message instead of the generic
                                    // error toast.
                                    boolean success=jsonObject.getBoolean("status");
                                    if (success)
                                    {
                                        startActivity(new Intent(FeedbackFormActivity.this,ThankYouActivity.class));
                                        finish();
                                    }
                                    else {
                                        Toast.makeText(getApplicationContext(),"Server Response Error ",Toast.LENGTH_SHORT).show();
                                    }

                                } catch (Exception ex) {

                                    Toast.makeText(getApplicationContext(), ""+ex.getMessage(),
                                            Toast.LENGTH_LONG).show();
                                }

                                // Runs after both branches and after a parse failure, so the
                                // dialog closes whatever the reply contained.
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

                        params.put("operatorname", operatorname);
                        params.put("phone", operatorNumber);
                        params.put("consumername",customername);
                        params.put("consumerphone",customerphone);
                        params.put("qone",q1+"");
                        params.put("qtwo",q2+"");
                        params.put("qthree", q3+"");
                        params.put("qfour",q4+"");
                        params.put("remark",customerremark);


                        return params;
                    }
                };

                RequestQueue requestQueue= Volley.newRequestQueue(this);
                requestQueue.add(stringRequest);

                // Each attempt times out after 50000 ms. retry always rethrows the error it
                // receives, so the first timeout ends the request and reaches the error listener
                // after a "Server TimeOut" toast, whatever retry count is reported.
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
                        // retry is called on Volley's network thread, so the toast is posted to
                        // the UI thread before it is shown.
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
     * Creates a new non-cancelable dialog on each call. It must run before showpDialog or
     * hidepDialog, which dereference _ProgressDialog.
     */
    public void genarateProgressDialog(String message){
        _ProgressDialog=new ProgressDialog(this);
        _ProgressDialog.setMessage(message);
        _ProgressDialog.setCancelable(false);
    }
    /**
     * The isShowing checks make show and hide idempotent, so a repeated call does nothing.
     */
    private void showpDialog() {
        if (!_ProgressDialog.isShowing())
            this._ProgressDialog.show();
    }

    private void hidepDialog() {
        if (this._ProgressDialog.isShowing())
            this._ProgressDialog.dismiss();
    }


}
