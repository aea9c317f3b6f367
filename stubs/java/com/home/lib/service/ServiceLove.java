// Stand-in for the maker's own library service com.home.lib.service.ServiceLove, which is not
// served: a plain service that starts and does nothing else.
package com.home.lib.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ServiceLove extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
