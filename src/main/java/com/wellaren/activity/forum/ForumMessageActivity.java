package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/**
 * Opened with ARG_MODULE_ID and the screen's other extras; its feature belongs to a part of the
 * forum client that this code does not hold.
 */
public class ForumMessageActivity extends AppCompatActivity {
}
