/*
 * Binds to a payment plugin service and forwards pay requests through its remote interface.
 * sendWechatPayReq calls the service directly when it is connected. Otherwise it saves the
 * arguments and starts an asynchronous bind, and onServiceConnected replays the saved request once
 * the binder arrives. The optional Callback receives 0 on connection and -1 when the service is
 * missing, cannot be resolved, or disconnects.
 */
package cn.uc.paysdk.wechat;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;

import cn.uc.paysdk.config.SdkConfig;
import cn.uc.paysdk.core.ErrorCodes;
import cn.uc.paysdk.lib.logger.Logs;

import java.util.List;

public class WechatServiceConnection implements ServiceConnection {
    private IWechatPayService service;
    private boolean bound;
    private final Context context;
    private final Callback callback;
    private static final String PLUGIN_PACKAGE = "cn.uc.paysdk.security.plugin";
    /**
     * The service is bound by this action together with an explicit package, which
     * bindRemoteService picks from SdkConfig.flavor.
     */
    private static final String SERVICE_ACTION = PLUGIN_PACKAGE + ".wechat.bindParcelableMsgService";
    private static final String EMPTY_STRING = "";

    // 服务未连接时保存的sendWechatPayReq入参，连接成功后重新发送
    private String pendingPayloadId;
    /**
     * pendingPayload also acts as the replay flag: onServiceConnected resends only while it is
     * non-null. A later call overwrites all three fields, so only the most recent unsent request
     * is replayed.
     */
    private String pendingPayload;
    private String pendingSignature;

    public interface Callback {
        void onResult(ServiceResult result);
    }

    public WechatServiceConnection(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void unbind() {
        // The bound flag makes a second call do nothing. Both bound and service are cleared before
        // unbindService, so no later send reaches the old binder.
        if (bound) {
            bound = false;
            service = null;
            context.unbindService(this);
            Logs.d(EMPTY_STRING, "The connection to the service was closed.!");
        }
    }

    public boolean canHandle(String what) {
        return false;
    }

    /** 调用远程Service的sendWechatPayReq方法 */
    public boolean sendWechatPayReq(String payloadId, String payload, String signature) {
        boolean result = false;

        // 保存入参，以便如果远程Service未建立连接时使用
        pendingPayloadId = payloadId;
        pendingPayload = payload;
        pendingSignature = signature;

        Logs.d(EMPTY_STRING, "Trying to sendWechatPayReq to the Service.");

        if (service != null) {
            // 已发送，重新连接时不再重发
            pendingPayload = null;
            try {
                // Returns the remote result. On RemoteException the error is logged with
                // WECHAT_CALL_FAILED and the method returns false.
                result = service.sendWechatPayReq(payloadId, payload, signature);
            } catch (RemoteException e) {
                Logs.e(EMPTY_STRING, ErrorCodes.WECHAT_CALL_FAILED,
                        "An error occured during the call: e =" + e.getMessage());
                e.printStackTrace();
            }
        } else {
            Logs.d(EMPTY_STRING, "The Service was not connected: service = " + service);
            // Returns false now; the actual send happens later from onServiceConnected. Each call
            // made while unconnected issues another bind request.
            bindRemoteService();
        }

        return result;
    }

    public void bindRemoteService() {
        Intent intent = new Intent(SERVICE_ACTION);
        // Flavor pp targets the .pp plugin package, and every other flavor targets .jy. flavor
        // must be non-null.
        if (SdkConfig.flavor.equalsIgnoreCase("pp")) {
            intent.setPackage(PLUGIN_PACKAGE + ".pp");
        } else {
            intent.setPackage(PLUGIN_PACKAGE + ".jy");
        }

        // Resolving first means a missing plugin is reported to the callback with -1 rather than
        // through a failed bind. bound records whether bindService accepted the request.
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);

        if (services != null && !services.isEmpty()) {
            bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
            Logs.d(EMPTY_STRING, "The Service will be connected soon (asynchronus call)!");

        } else {
            if (callback != null) {
                callback.onResult(new ServiceResult(
                        "can't find remote service", -1));

            }
        }
    }

    public WechatPayResult queryPayResult() {
        Logs.d(EMPTY_STRING, "Trying to query pay result from the Service.");
        return null;
    }

    /** Callback called when connection to the service has been established. */
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        Logs.d(EMPTY_STRING, "The service is now connected!");

        service = IWechatPayService.Stub.asInterface(binder);
        if (service != null) {
            if (pendingPayload != null) {
                // Replays the saved request. service is now set, so this call sends directly and
                // clears pendingPayload.
                sendWechatPayReq(pendingPayloadId, pendingPayload, pendingSignature);
            }
            if (callback != null) {
                callback.onResult(new ServiceResult(
                        "Remote Service Connected Success", 0));
            }
        } else {
            if (callback != null) {
                callback.onResult(new ServiceResult(
                        "can't find remote service", -1));
            }
        }

    }

    /** Callback called when connection to the service has been lost. */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logs.d(EMPTY_STRING, "The connection to the service got disconnected");
        // Only service is cleared. bound stays true, so unbind still releases the binding, and the
        // next send starts a new bind.
        this.service = null;
        if (callback != null) {
            callback.onResult(new ServiceResult(
                    "Remote Service Disconnected Success", -1));
        }
    }
}
