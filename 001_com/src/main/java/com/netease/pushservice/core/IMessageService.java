package com.netease.pushservice.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

/**
 * 推送服务（NetEasePushMessageService_V1）对应用提供的接口，经 bindService 取得。
 * 服务与应用在同一进程：Stub 是本地 Binder，asInterface 直接取回服务端对象。
 */
public interface IMessageService extends IInterface {

    void register(String msgId, String domain, String token, String clientKey, Map map) throws RemoteException;

    boolean isRegistered(String domain) throws RemoteException;

    void bindAccount(String msgId, String clientKey, String domain, String token, String username,
                     String signature, String packageName, String serviceVersion, boolean debug, Map map) throws RemoteException;

    void cancelBind(String msgId, String domain, String clientKey) throws RemoteException;

    void sendMessage(String msgId, String domain, Map map) throws RemoteException;

    void reportInfo(String msgId, String domain, Map map) throws RemoteException;

    boolean isConnected() throws RemoteException;

    abstract class Stub extends Binder implements IMessageService {
        private static final String DESCRIPTOR = "com.netease.pushservice.core.IMessageService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMessageService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMessageService) {
                return (IMessageService) local;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
