package qs921.deepsea.service;

interface IRemoteService {
    void initService(String packageName, String userSerialNumber, String gameId, String appKey,
            String channelId, String imei, String version, String signKey);
}
