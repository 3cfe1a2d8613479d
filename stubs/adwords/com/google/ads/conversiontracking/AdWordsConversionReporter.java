package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AdWords conversion tracking SDK's AdWordsConversionReporter: a conversion is only
 * written to the log.
 */
public final class AdWordsConversionReporter {
    private AdWordsConversionReporter() {
    }

    /**
     * The real SDK sends a conversion ping; this sends nothing.
     */
    public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean repeatable) {
        Log.d("AdWordsConversionReporter", "reportWithConversionId " + conversionId + " " + label + " " + value + " " + repeatable);
    }
}
