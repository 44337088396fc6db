/*
 * Shows the app's name and version on a screen that slides in from the right. Its own back button
 * and the device back both close it with the reverse slide.
 */
package com.valdelix.activities;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fahalang.mobilebank.R;

/**
 * About screen, opened from the login screen: the app's name and version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        setContentView(R.layout.activity_about);

        TextView lblVersion = findViewById(R.id.lbl_about_version);
        ImageButton btnBack = findViewById(R.id.btn_about_back);
        lblVersion.setText("نسخه 1.71.4000813.1");
        btnBack.setOnClickListener(v -> onBackPressed());
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called after finish so this animation replaces the default closing transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }
}
