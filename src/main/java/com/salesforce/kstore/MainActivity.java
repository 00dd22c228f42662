package com.salesforce.kstore;

import com.facebook.react.ReactActivity;

/**
 * The host's React Native screen; AllinpayBack returns here once a payment is reported.
 */
public class MainActivity extends ReactActivity {
}
