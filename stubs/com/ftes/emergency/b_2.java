// Stand-in for the emergency SDK's init (b_2.a().a(ctx, null, placement, flag)): records what it is given.
package com.ftes.emergency;

import android.content.Context;

public class b_2 {
    private static final b_2 instance = new b_2();
    public String placement;
    public boolean flag;

    public static b_2 a() {
        return instance;
    }

    public void a(Context context, Object listener, String placementId, boolean value) {
        placement = placementId;
        flag = value;
    }
}
