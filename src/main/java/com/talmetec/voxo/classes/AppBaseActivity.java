package com.talmetec.voxo.classes;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common superclass of the app's screens.
 */
public class AppBaseActivity extends AppCompatActivity {
}
