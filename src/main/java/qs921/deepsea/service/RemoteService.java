package qs921.deepsea.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that RemoteServiceHandler binds to; it keeps the values the SDK hands it through
 * initService.
 */
public class RemoteService extends Service {

    /** 最近一次initService收到的参数，顺序同initService */
    private static volatile String[] initValues;

    private final IRemoteService.Stub binder = new IRemoteService.Stub() {
        @Override
        public void initService(String packageName, String userSerialNumber, String gameId, String appKey,
                                String channelId, String imei, String version, String signKey) {
            initValues = new String[]{packageName, userSerialNumber, gameId, appKey, channelId, imei, version, signKey};
        }
    };

    /**
     * The values of the last initService call in their argument order, or null before the first.
     */
    public static String[] getInitValues() {
        return initValues;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
