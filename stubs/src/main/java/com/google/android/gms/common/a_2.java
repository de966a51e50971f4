// Stand-in for Play services availability: 0 when the device has the package com.google.android.gms,
// else 1 (missing).
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    public static a_2 p() {
        return INSTANCE;
    }

    public int i(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return 0;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }
}
