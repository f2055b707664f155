/*
 * Carries an integer activation error code and turns codes into user-facing strings. The
 * activation tasks and the runner raise codes 500 to 505 themselves when a step fails; other
 * values come from the server's parsed state. getErrorMessage picks a string resource from the
 * last three digits of the code, and for many codes it returns a generic message when feature 1 is
 * active. logDetails writes the details to ProtectionFlags logging, and isRetryableError tells
 * callers which local failures may be tried again.
 */
package com.quanorix.emswbe.activation.core;

import android.content.Context;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.library.FeatureChecker;
import com.quanorix.emswbe.library.ProtectionFlags;

public class ActivationException extends Exception {

    /**
     * The initial 9 is always replaced by the only constructor, so it never reaches getErrorCode.
     */
    private int errorCode = 9;

    /**
     * No message is passed to Exception, so getMessage returns null and logDetails logs
     * "Message:null".
     */
    public ActivationException(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * For example, 10503 keeps "503" and 1073 keeps "073", which parses to 73. A code shorter than
     * three characters, such as 7, is used whole and falls to the default. A negative code such as
     * -5 parses to itself and also reaches the default.
     */
    public static String getErrorMessage(Context context, int errorCode) {

        int msgId;

        String errorCodeStr = Integer.toString(errorCode);
        String errorCodeLast3 = null;

        // only the last three digits select the message
        if (errorCodeStr.length() >= 3)
            errorCodeLast3 = errorCodeStr.substring(errorCodeStr.length() - 3);
        else
            errorCodeLast3 = errorCodeStr;

        int num = Integer.parseInt(errorCodeLast3);

        switch (num) {
            case 1:
            case 73:
            case 78:
                msgId = R.string.ActivationError_00;
                break;
            case 2:
            case 8:
            case 29:
                // When feature 1 is active, most server codes collapse to ActivationError_09,
                // while 24 and 503 switch to market strings. Codes 1, 73, 78, 106, 107, 108, 126,
                // 20, 500 to 502, 504 and 505 ignore the feature.
                msgId = FeatureChecker.isFeatureActive(1) ? R.string.ActivationError_09
                        : R.string.ActivationError_01;
                break;
            case 10:
                msgId = FeatureChecker.isFeatureActive(1) ? R.string.ActivationError_09
                        : R.string.ActivationError_11;
                break;

            case 14:
                msgId = FeatureChecker.isFeatureActive(1) ? R.string.ActivationError_09
                        : R.string.ActivationError_02;
                break;
            case 84:
            case 15:
                msgId = FeatureChecker.isFeatureActive(1) ? R.string.ActivationError_09
                        : R.string.ActivationError_03;
                break;
            case 24:
                msgId = FeatureChecker.isFeatureActive(1) ? R.string.ActivationErrorMarket_00
                        : R.string.ActivationError_04;
                break;
            case 27:
                msgId = FeatureChecker.isFeatureActive(1) ? R.string.ActivationError_09
                        : R.string.ActivationError_05;
                break;
            case 59:
                msgId = FeatureChecker.isFeatureActive(1) ? R.string.ActivationError_09
                        : R.string.ActivationError_12;
                break;
            case 16:
                msgId = FeatureChecker.isFeatureActive(1) ? R.string.ActivationError_09
                        : R.string.ActivationError_10;
                break;
            case 28:
                msgId = FeatureChecker.isFeatureActive(1) ? R.string.ActivationError_09
                        : R.string.ActivationError_06;
                break;

            case 113:
                msgId = FeatureChecker.isFeatureActive(1) ? R.string.ActivationError_09
                        : R.string.ActivationError_08;
                break;
            case 32:
                msgId = FeatureChecker.isFeatureActive(1) ? R.string.ActivationError_09
                        : R.string.ActivationError_07;
                break;

            case 106:
            case 107:
                msgId = R.string.ActivationError_18;
                break;
            case 97:
                msgId = FeatureChecker.isFeatureActive(1) ? R.string.ActivationError_09
                        : R.string.ActivationError_07;
                break;
            case 108:
                msgId = R.string.ActivationError_13;
                break;
            case 126:
                msgId = R.string.ActivationError_15;
                break;
            case 130:
                msgId = FeatureChecker.isFeatureActive(1) ? R.string.ActivationError_09
                        : R.string.ActivationError_16;
                break;
            case 110:
                msgId = FeatureChecker.isFeatureActive(1) ? R.string.ActivationError_09
                        : R.string.ActivationError_14;
                break;
            case 500:
                msgId = R.string.ActivationErrorOther_00;
                break;
            case 501:
                msgId = R.string.ActivationError_09;
                break;
            case 502:
                msgId = R.string.ActivationError_09;
                break;
            case 503:
                // The market message needs both feature 1 and settings flag "10029". The cast
                // requires the application context to be EmsApplication, and the settings are read
                // only on this branch.
                msgId = (FeatureChecker.isFeatureActive(1) && ((EmsApplication) context.getApplicationContext()).getSettings().getFlag("10029")) ? R.string.ActivationErrorMarket_01
                        : R.string.ActivationErrorOther_03;
                break;
            case 504:
                msgId = R.string.ActivationErrorOther_04;
                break;
            case 505:
                msgId = R.string.ActivationErrorOther_05;
                break;

            case 20:
                msgId = R.string.ActivationError_17;
                break;
            // Any unlisted code gets ActivationError_09, the same string as 501 and 502.
            default:
                msgId = R.string.ActivationError_09;
        }
        return context.getResources().getString(msgId);
    }

    /**
     * Sends three separate log records with the same flags: the code, then the message, then the
     * stack trace.
     */
    public void logDetails() {
        ProtectionFlags.getInstance().sendLog(
                32, -1073741824,
                50331904,
                "ActivationException: Error code:" + errorCode);
        ProtectionFlags.getInstance().sendLog(
                32, -1073741824,
                50331904,
                "ActivationException: Message:" + this.getMessage());

        ProtectionFlags.getInstance().sendLog(
                32, -1073741824,
                50331904,
                "ActivationException: Stack:" + ProtectionFlags.stackTraceToString(this.getStackTrace()));
    }

    /**
     * True only for the local codes 500 and 502 to 505. Code 501, raised for a null request, and
     * every server code return false, because the code is compared whole rather than by its last
     * three digits.
     */
    public static boolean isRetryableError(int errorCode) {
        return errorCode == 500
                || errorCode == 503
                || errorCode == 504
                || errorCode == 502
                || errorCode == 505;
    }
}
