/*
 * Binder interface for one remote call, which sends three strings and returns a boolean. Stub is
 * the receiving side: a service subclasses it and implements sendWechatPayReq, and onTransact
 * unpacks incoming parcels into that call. Proxy is the calling side and packs the same strings in
 * the same order. Both sides must agree on DESCRIPTOR and on the transaction code.
 */
package cn.uc.paysdk.wechat;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 微信支付插件服务的远程接口(AIDL形式)
 */
public interface IWechatPayService extends IInterface {

    boolean sendWechatPayReq(String payloadId, String payload, String signature) throws RemoteException;

    abstract class Stub extends Binder implements IWechatPayService {
        private static final String DESCRIPTOR = "cn.uc.paysdk.wechat.IWechatPayService";
        /**
         * Stub and Proxy both use this code, so it must be the same in the calling process and the
         * service process.
         */
        static final int TRANSACTION_sendWechatPayReq = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface finds it within
            // the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /** 同进程返回本地对象，否则返回远程代理 */
        public static IWechatPayService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IWechatPayService) {
                return (IWechatPayService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_sendWechatPayReq:
                // A parcel whose interface token is not DESCRIPTOR makes enforceInterface throw a
                // SecurityException.
                data.enforceInterface(DESCRIPTOR);
                // Arguments are read in the order Proxy writes them: payloadId, payload,
                // signature.
                boolean result = sendWechatPayReq(data.readString(), data.readString(), data.readString());
                // The no-exception marker comes before the result because Proxy calls
                // readException before readInt.
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IWechatPayService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean sendWechatPayReq(String payloadId, String payload, String signature) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(payloadId);
                    data.writeString(payload);
                    data.writeString(signature);
                    remote.transact(TRANSACTION_sendWechatPayReq, data, reply, 0);
                    // Rethrows an exception that the service side wrote. The boolean travels as an
                    // int, and any non-zero value means true.
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    // Both parcels are pooled objects and go back to the pool even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
