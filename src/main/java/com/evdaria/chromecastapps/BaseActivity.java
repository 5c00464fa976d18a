package com.evdaria.chromecastapps;

import android.support.v7.app.AppCompatActivity;

/**
 * Common parent of the app's toolbar activities.
 */
public class BaseActivity extends AppCompatActivity {
}
