/*
 * A single ActivityResultContract that acts as one of two contracts, chosen by kind. With 0 it
 * requests one runtime permission and yields a Boolean; with any other value it starts an
 * IntentSenderRequest and yields the raw ActivityResult. Each of the three overrides switches on
 * kind, so the input passed to launch must match: a permission String for 0, an
 * IntentSenderRequest otherwise. A mismatched input type fails with a ClassCastException.
 * getSynchronousResult lets a permission request finish at once when the permission is already
 * granted.
 */
package app.contracts;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;

public final class SimpleResultContract extends ActivityResultContract {
    // 0 requests a single permission; any other value starts an intent sender request.
    public final int kind;

    public SimpleResultContract(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object parseResult(int resultCode, Intent intent) {
        switch (kind) {
            case 0:
                // A cancelled request or a missing result intent counts as not granted.
                if (intent == null || resultCode != Activity.RESULT_OK) {
                    return false;
                }
                int[] intArrayExtra = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
                if (intArrayExtra != null) {
                    int length = intArrayExtra.length;
                    // With one requested permission, the first PERMISSION_GRANTED means it was
                    // granted. A missing results array gives false.
                    for (int i = 0; i < length; i++) {
                        if (intArrayExtra[i] == PackageManager.PERMISSION_GRANTED) {
                            return true;
                        }
                    }
                }
                return false;
            default:
                // Other kinds pass the intent and result code through in an ActivityResult.
                return new ActivityResult(resultCode, intent);
        }
    }

    @Override
    public final Intent createIntent(Context context, Object input) {
        switch (kind) {
            case 0:
                // The single permission is wrapped in a one-element array, the same shape as a
                // multi-permission request.
                String[] permissions = {(String) input};
                Intrinsics.checkNotNullParameter(context, "context");
                return new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("androidx.activity.result.contract.extra.PERMISSIONS", permissions);
            default:
                IntentSenderRequest request = (IntentSenderRequest) input;
                // For other kinds the input must be an IntentSenderRequest, which travels inside
                // this intent under the INTENT_SENDER_REQUEST key.
                Intent intent = new Intent("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST");
                Intent fillInIntent = request.getFillInIntent();
                if (fillInIntent != null) {
                    Bundle bundleExtra = fillInIntent.getBundleExtra("androidx.activity.result.contract.extra.ACTIVITY_OPTIONS_BUNDLE");
                    // An activity options bundle found on the fill-in intent is moved to the outer
                    // intent and taken off the fill-in intent.
                    if (bundleExtra != null) {
                        intent.putExtra("androidx.activity.result.contract.extra.ACTIVITY_OPTIONS_BUNDLE", bundleExtra);
                        fillInIntent.removeExtra("androidx.activity.result.contract.extra.ACTIVITY_OPTIONS_BUNDLE");
                        if (fillInIntent.getBooleanExtra("androidx.fragment.extra.ACTIVITY_OPTIONS_BUNDLE", false)) {
                            IntentSender intentSender = request.getIntentSender();
                            Intrinsics.checkNotNullParameter(intentSender, "intentSender");
                            // When the fragment flag extra is true, the request is rebuilt from
                            // its IntentSender and flags alone, so the rebuilt request carries no
                            // fill-in intent.
                            request = new IntentSenderRequest.Builder(intentSender).setFlags(request.getFlagsValues(), request.getFlagsMask()).build();
                        }
                    }
                }
                intent.putExtra("androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST", request);
                // The intent is logged only when the FragmentManager tag is loggable at VERBOSE.
                if (Log.isLoggable("FragmentManager", Log.VERBOSE)) {
                    Log.v("FragmentManager", "CreateIntent created the following intent: " + intent);
                }
                return intent;
        }
    }

    @Override
    public final ActivityResultContract.SynchronousResult getSynchronousResult(Context context, Object input) {
        switch (kind) {
            case 0:
                String permission = (String) input;
                Intrinsics.checkNotNullParameter(context, "context");
                // A permission that is already granted yields true at once and skips the system
                // dialog. Null means the request must be launched.
                if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                    return new ActivityResultContract.SynchronousResult(Boolean.TRUE);
                }
                return null;
            default:
                // The superclass result is ignored and null is returned, so an intent sender
                // request is always launched.
                super.getSynchronousResult(context, input);
                return null;
        }
    }
}
