/*
 * Thank-you screen whose button and action bar home item both close it, returning to the activity
 * beneath it on the back stack.
 */
package com.mobile.pilofeedback.pilofeebback;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

public class ThankYouActivity extends AppCompatActivity
{
    Button buttonBackToMain;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thank_you);

        buttonBackToMain = (Button) findViewById(R.id.submit);
        buttonBackToMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // finish closes only this activity, and no result is passed back.
                finish();
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;

        // android.R.id.home is the action bar's home/up item; it acts like the back key, while
        // every other item goes to the superclass.
        if(item.getItemId() == android.R.id.home)
        {
            onBackPressed();
            result = true;
        }
        else
        {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
