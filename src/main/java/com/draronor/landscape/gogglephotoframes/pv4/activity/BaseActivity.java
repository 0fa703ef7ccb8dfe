package com.draronor.landscape.gogglephotoframes.pv4.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Common base of the app's activities.
 */
public class BaseActivity extends AppCompatActivity {
}
