/*
 * Checks, under Robolectric, how the contracts build their request intents, read answers back, and
 * decide when a request completes at once without launching anything. SimpleResultContract is
 * built with 0 for a single-permission request and 1 for an intent-sender request, and
 * RequestMultiplePermissions covers a list of names. Permissions are granted through the shadow of
 * the shared application context, so a synchronous result can change within one test.
 */
package app.contracts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.IntentSenderRequest;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public final class ContractsTest {
    /**
     * The contracts write and read these exact extra keys, so the assertions depend on them
     * character for character.
     */
    private static final String PERMISSIONS = "androidx.activity.result.contract.extra.PERMISSIONS";
    private static final String RESULTS = "androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS";
    private static final String OPTIONS = "androidx.activity.result.contract.extra.ACTIVITY_OPTIONS_BUNDLE";
    private static final String CAMERA = "android.permission.CAMERA";
    private static final String MICROPHONE = "android.permission.RECORD_AUDIO";
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void singlePermissionIsRequestedAndAnswered() {
        SimpleResultContract contract = new SimpleResultContract(0);
        Intent request = contract.createIntent(context, CAMERA);
        assertEquals("androidx.activity.result.contract.action.REQUEST_PERMISSIONS", request.getAction());
        assertEquals(Arrays.asList(CAMERA), Arrays.asList(request.getStringArrayExtra(PERMISSIONS)));
        // Before the grant the synchronous result is null, so the request would have to launch;
        // after grantPermissions it completes at once with TRUE.
        assertNull(contract.getSynchronousResult(context, CAMERA));
        shadowOf(context).grantPermissions(CAMERA);
        assertEquals(Boolean.TRUE, contract.getSynchronousResult(context, CAMERA).getValue());

        // -1 is RESULT_OK, and a grant result of 0 is PERMISSION_GRANTED while -1 is
        // PERMISSION_DENIED, so only the first call parses as true.
        assertEquals(true, contract.parseResult(-1, new Intent().putExtra(RESULTS, new int[] {0})));
        assertEquals(false, contract.parseResult(-1, new Intent().putExtra(RESULTS, new int[] {-1})));
        // A cancelled result, a missing intent or missing results count as a denial.
        assertEquals(false, contract.parseResult(0, new Intent().putExtra(RESULTS, new int[] {0})));
        assertEquals(false, contract.parseResult(-1, null));
        assertEquals(false, contract.parseResult(-1, new Intent()));
    }

    @Test
    public void intentSenderRequestMovesTheOptionsBundleOut() {
        SimpleResultContract contract = new SimpleResultContract(1);
        Bundle options = new Bundle();
        options.putString("key", "value");
        Intent fillIn = new Intent().putExtra(OPTIONS, options);
        PendingIntent pending = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        // setFlags(4, 6) sets flag values 4 and mask 6; the rebuilt request below must keep both.
        IntentSenderRequest request = new IntentSenderRequest.Builder(pending).setFillInIntent(fillIn).setFlags(4, 6).build();
        Intent intent = contract.createIntent(context, request);
        assertEquals("value", intent.getBundleExtra(OPTIONS).getString("key"));
        // The bundle is moved rather than copied, so the fill-in intent no longer has the options
        // extra after createIntent.
        assertEquals(false, fillIn.hasExtra(OPTIONS));
        assertEquals(request, intent.getParcelableExtra("androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST"));

        // With the fragment flag the request is rebuilt without its fill-in intent.
        fillIn.putExtra(OPTIONS, options).putExtra("androidx.fragment.extra.ACTIVITY_OPTIONS_BUNDLE", true);
        // The options are put back first because the previous call took them out; the rebuilt
        // request keeps the same sender, mask 6 and values 4.
        IntentSenderRequest rebuilt = contract.createIntent(context, request)
                .getParcelableExtra("androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST");
        assertNull(rebuilt.getFillInIntent());
        assertEquals(pending.getIntentSender(), rebuilt.getIntentSender());
        assertEquals(6, rebuilt.getFlagsMask());
        assertEquals(4, rebuilt.getFlagsValues());

        Intent data = new Intent("done");
        // parseResult wraps the result code and data unchanged in an ActivityResult.
        ActivityResult result = (ActivityResult) contract.parseResult(-1, data);
        assertEquals(-1, result.getResultCode());
        assertEquals(data, result.getData());
        // An intent-sender request has no synchronous result, so it always launches.
        assertNull(contract.getSynchronousResult(context, request));
    }

    @Test
    public void multiplePermissionsArePairedWithTheirResults() {
        RequestMultiplePermissions contract = new RequestMultiplePermissions();
        // The null entry is still sent in the request intent, as the next assertion shows; it is
        // only dropped when the answer is parsed.
        String[] names = {CAMERA, null, MICROPHONE, "android.permission.READ_CONTACTS"};
        assertEquals(Arrays.asList(names), Arrays.asList(contract.createIntent(context, names).getStringArrayExtra(PERMISSIONS)));
        // The null name is dropped, and 3 names with 2 results give 2 pairs.
        Intent answer = new Intent().putExtra(PERMISSIONS, names).putExtra(RESULTS, new int[] {0, -1});
        Map expected = Map.of(CAMERA, true, MICROPHONE, false);
        // Pairing is by position once the null is gone: CAMERA takes 0 and is granted, MICROPHONE
        // takes -1 and is denied, and READ_CONTACTS has no result left, so it is absent.
        assertEquals(expected, contract.parseResult(-1, answer));
        // A cancelled code or missing grant results give an empty map, not null.
        assertEquals(Collections.emptyMap(), contract.parseResult(0, answer));
        assertEquals(Collections.emptyMap(), contract.parseResult(-1, new Intent().putExtra(PERMISSIONS, names)));
    }

    @Test
    public void multiplePermissionsCompleteSynchronouslyOnlyWhenAllAreGranted() {
        RequestMultiplePermissions contract = new RequestMultiplePermissions();
        // An empty request completes at once with an empty map.
        assertEquals(Collections.emptyMap(), contract.getSynchronousResult(context, new String[0]).getValue());
        shadowOf(context).grantPermissions(CAMERA);
        // One ungranted name out of two is enough to need a launch, so the result is null.
        assertNull(contract.getSynchronousResult(context, new String[] {CAMERA, MICROPHONE}));
        // Duplicate names collapse into one map key.
        Map grants = (Map) contract.getSynchronousResult(context, new String[] {CAMERA, CAMERA}).getValue();
        assertEquals(Map.of(CAMERA, true), grants);
    }
}
