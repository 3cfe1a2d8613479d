package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AdWords conversion tracking SDK's AdWordsConversionReporter (renamed
 * AdwordsReporter in this tree): a conversion is only written to the log.
 */
public final class AdwordsReporter {
    private AdwordsReporter() {
    }

    public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean repeatable) {
        Log.d("AdwordsReporter", "reportWithConversionId " + conversionId + " " + label + " " + value + " " + repeatable);
    }
}
