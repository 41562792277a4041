package com.zalravo.wherelive.about;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zalravo.wherelive.R;

/**
 * The open-source notices: the libraries the app is built with and their licences.
 */
public class CustomActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_source_notices);
    }
}
