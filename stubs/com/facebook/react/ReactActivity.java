package com.facebook.react;

import android.support.v7.app.AppCompatActivity;

/**
 * Stand-in for React Native's activity base class (React Native's bridge needs native libraries
 * that cannot load here): a plain AppCompatActivity that renders no JavaScript.
 */
public class ReactActivity extends AppCompatActivity {
}
