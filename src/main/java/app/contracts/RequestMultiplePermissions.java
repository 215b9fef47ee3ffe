/*
 * Implements an AndroidX ActivityResultContract that asks for several runtime permissions at once
 * and returns a map from each permission name to whether it was granted. createIntent packs the
 * String[] input into a REQUEST_PERMISSIONS intent. getSynchronousResult skips the launch when the
 * array is empty or every permission is already held. Otherwise the framework launches the intent
 * and later passes the returned result code and intent to parseResult. parseResult pairs the
 * echoed permission names with their grant codes.
 */
package app.contracts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class RequestMultiplePermissions extends ActivityResultContract {
    @Override
    public final Object parseResult(int resultCode, Intent intent) {
        Map map = MapsKt.emptyMap();
        // Any result code other than RESULT_OK, or a missing intent, yields an empty map.
        if (resultCode == Activity.RESULT_OK && intent != null) {
            String[] stringArrayExtra = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
            int[] intArrayExtra = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
            // If either extra is missing, the empty map is returned as well.
            if (intArrayExtra == null || stringArrayExtra == null) {
                return map;
            }
            // Each grant code becomes a Boolean at the same index. For example, codes [0, -1] give
            // [true, false], since PERMISSION_GRANTED is 0.
            ArrayList grantedList = new ArrayList(intArrayExtra.length);
            for (int grantResult : intArrayExtra) {
                boolean granted = false;
                // Only PERMISSION_GRANTED counts as granted; every other code counts as denied.
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    granted = true;
                }
                grantedList.add(Boolean.valueOf(granted));
            }
            ArrayList permissions = new ArrayList();
            for (String permission : stringArrayExtra) {
                // Null names are dropped here, so the pairing below goes by position in the
                // null-free list, not in the original array.
                if (permission != null) {
                    permissions.add(permission);
                }
            }
            // Pairs each permission with whether it was granted.
            Iterator permissionIterator = permissions.iterator();
            Iterator grantedIterator = grantedList.iterator();
            // The result has as many pairs as the shorter list, and extra names or extra codes are
            // ignored. For example, names [CAMERA, RECORD_AUDIO] with codes [0, -1] give
            // {CAMERA=true, RECORD_AUDIO=false}.
            ArrayList pairs = new ArrayList(Math.min(permissions.size(), grantedList.size()));
            while (permissionIterator.hasNext() && grantedIterator.hasNext()) {
                Pair pair = new Pair(permissionIterator.next(), grantedIterator.next());
                pairs.add(pair);
            }
            // If the same name appears twice, the later pair's value replaces the earlier one in
            // the map.
            map = MapsKt.toMap(pairs);
        }
        return map;
    }

    @Override
    public final Intent createIntent(Context context, Object input) {
        String[] permissions = (String[]) input;
        Intrinsics.checkNotNullParameter(context, "context");
        // The array goes under the same PERMISSIONS key that parseResult reads the names back
        // from.
        return new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("androidx.activity.result.contract.extra.PERMISSIONS", permissions);
    }

    @Override
    public final ActivityResultContract.SynchronousResult getSynchronousResult(Context context, Object input) {
        String[] permissions = (String[]) input;
        Intrinsics.checkNotNullParameter(context, "context");
        // An empty request completes synchronously with an empty map, so nothing is launched.
        if (permissions.length == 0) {
            return new ActivityResultContract.SynchronousResult(MapsKt.emptyMap());
        }
        // No synchronous result unless every permission is already granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
        }
        // The capacity is sized for permissions.length entries and raised to at least 16. The
        // LinkedHashMap keeps the entries in request order.
        int mapCapacity = MapsKt.mapCapacity(permissions.length);
        if (mapCapacity < 16) {
            mapCapacity = 16;
        }
        LinkedHashMap grants = new LinkedHashMap(mapCapacity);
        for (String permission : permissions) {
            grants.put(permission, Boolean.TRUE);
        }
        return new ActivityResultContract.SynchronousResult(grants);
    }
}
