/*
 * Stand-in for the Honor OS framework's QueryResolverInfoService (package com.hihonor.android.internal.app, bound with
 * action com.hihonor.android.internal.app.QUERYSERVICE): it lists the activities that take a share intent, as the
 * package manager resolves them.
 */
package com.hihonor.android.internal.app;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Parcel;

import com.hihonor.android.internal.app.queryservice.IQueryResolverInfo;

import java.util.List;

public class QueryResolverInfoService extends Service {
    private final IQueryResolverInfo.Stub mBinder = new IQueryResolverInfo.Stub() {
        @Override
        public List<ResolveInfo> queryResolverInfo(Intent intent, int userId) {
            return getPackageManager().queryIntentActivities(intent, 0);
        }

        @Override
        public ParceledListSlice querySlicedResolverInfo(Intent intent, int userId) {
            // The slice is read back from its parcel form, the only way it is built.
            List<ResolveInfo> list = queryResolverInfo(intent, userId);
            Parcel parcel = Parcel.obtain();
            try {
                parcel.writeInt(list.size());
                if (!list.isEmpty()) {
                    parcel.writeParcelableCreator(list.get(0));
                }
                for (ResolveInfo info : list) {
                    info.writeToParcel(parcel, 0);
                }
                parcel.setDataPosition(0);
                return (ParceledListSlice) ParceledListSlice.CREATOR.createFromParcel(parcel,
                        ResolveInfo.class.getClassLoader());
            } finally {
                parcel.recycle();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
