package app.contracts;

import B0.a_2;
import B0.c_2;

import C0.f_2;

import android.content.Intent;

import androidx.activity.n_2;

import H.i_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import x.d_2;

public final class RequestMultiplePermissions extends c_2 {
    @Override
    public final Object E0(Intent intent, int resultCode) {
        Map map = f_2.a;
        // Any result code other than -1 (RESULT_OK), or a missing intent, yields f_2.a unchanged.
        if (resultCode == -1 && intent != null) {
            String[] stringArrayExtra = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
            int[] intArrayExtra = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
            // If either extra is missing, f_2.a is returned as well.
            if (intArrayExtra == null || stringArrayExtra == null) {
                return map;
            }
            ArrayList grantedList = new ArrayList(intArrayExtra.length);
            for (int grantResult : intArrayExtra) {
                boolean granted = false;
                // Grant result 0 is PERMISSION_GRANTED; every other code counts as denied.
                if (grantResult == 0) {
                    granted = true;
                }
                grantedList.add(Boolean.valueOf(granted));
            }
            ArrayList permissions = new ArrayList();
            // Null names are dropped before pairing, while the grant results are kept as they are.
            for (String permission : stringArrayExtra) {
                if (permission != null) {
                    permissions.add(permission);
                }
            }
            // Pairs each permission with whether it was granted.
            Iterator permissionIterator = permissions.iterator();
            Iterator grantedIterator = grantedList.iterator();
            // Pairing stops at the shorter list: 3 names and 2 results give 2 pairs.
            ArrayList pairs = new ArrayList(Math.min(permissions.size(), grantedList.size()));
            while (permissionIterator.hasNext() && grantedIterator.hasNext()) {
                a_2 pair = new a_2(permissionIterator.next(), grantedIterator.next());
                pairs.add(pair);
            }
            map = C0.c_2.l1(pairs);
        }
        return map;
    }

    @Override
    public final Intent G(n_2 context, Object input) {
        String[] permissions = (String[]) input;
        c_2.u(context, "context");
        Intent requestIntent = new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("androidx.activity.result.contract.extra.PERMISSIONS", permissions);
        c_2.t(requestIntent, "Intent(ACTION_REQUEST_PE…EXTRA_PERMISSIONS, input)");
        return requestIntent;
    }

    @Override
    public final i_2 Z(n_2 context, Object input) {
        String[] permissions = (String[]) input;
        c_2.u(context, "context");
        // An empty request completes synchronously with f_2.a, so nothing is launched.
        if (permissions.length == 0) {
            return new i_2(f_2.a);
        }
        // No synchronous result unless every permission is already granted.
        for (String permission : permissions) {
            if (d_2.a(context, permission) != 0) {
                return null;
            }
        }
        int mapCapacity = c_2.n0(permissions.length);
        if (mapCapacity < 16) {
            mapCapacity = 16;
        }
        // LinkedHashMap keeps the request order, and a repeated name ends up as a single entry.
        LinkedHashMap grants = new LinkedHashMap(mapCapacity);
        for (String permission : permissions) {
            grants.put(permission, Boolean.TRUE);
        }
        return new i_2(grants);
    }
}
