/*
 * Shows the operator dashboard, a screen of five buttons: consumer feedback, emergency services,
 * change operator, delete account and setup. Each button starts its own target activity with an
 * explicit intent that carries no extras. The dashboard never calls finish, so Back returns to it
 * from any of those screens.
 */
package com.mobile.pilofeedback.pilofeebback;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class OpeartorDashboardActivity extends AppCompatActivity {
    /**
     * The layout holds these buttons. onCreate assigns them, and they stay null until it runs.
     */
    Button btnConsumerFeedback,btnEmergencyServices,btnChangeOperator,btnDeleteAccount,btnSetup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opeartor_dashboard);
        // The title is set in code. The tests in DashboardJobsTest and RegistrationJobsTest read
        // such titles back through getSupportActionBar.
        getSupportActionBar().setTitle("Operator Dashboard");

        // The lookups must follow setContentView, because findViewById only finds ids once the
        // layout has been inflated.
        btnConsumerFeedback=(Button)findViewById(R.id.consumerfeedback);
        btnEmergencyServices=(Button)findViewById(R.id.emergencyservices);
        btnChangeOperator=(Button)findViewById(R.id.changeoperator);
        btnDeleteAccount=(Button)findViewById(R.id.deleteaccount);
        btnSetup=(Button)findViewById(R.id.setup);

        // Every listener below does the same thing for a different target class, so adding a
        // button means adding one more pair like this.
        btnConsumerFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(OpeartorDashboardActivity.this,FeedbackFormActivity.class));
            }
        });
        btnEmergencyServices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(OpeartorDashboardActivity.this,EmergencyServicesActivity.class));
            }
        });
        btnChangeOperator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(OpeartorDashboardActivity.this,ChangeOperatorActivity.class));
            }
        });
        btnDeleteAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(OpeartorDashboardActivity.this,DeleteAnAccountActivity.class));
            }
        });
        btnSetup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(OpeartorDashboardActivity.this,SetupActivity.class));
            }
        });
    }
}
