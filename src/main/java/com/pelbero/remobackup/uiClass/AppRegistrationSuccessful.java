/*
 * Screen shown after sign-up whose only button finishes it and opens AppLogin.
 */
package com.pelbero.remobackup.uiClass;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.pelbero.remobackup.R;

/**
 * Shown after a successful sign-up; proceeding opens the login screen.
 */
public class AppRegistrationSuccessful extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_completed);

        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        findViewById(R.id.btn_proceed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent intent = new Intent(AppRegistrationSuccessful.this, AppLogin.class);
                // CLEAR_TOP reuses an AppLogin already in the task by closing the activities above
                // it, instead of stacking a second login screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }
}
