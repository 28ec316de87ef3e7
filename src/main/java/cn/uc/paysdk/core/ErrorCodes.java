/*
 * Integer error codes that the dispatcher, authorization, gateway and payment-service code pass to
 * Logs.e together with a message.
 */
package cn.uc.paysdk.core;

/**
 * Interface constants are implicitly public, static and final, so classes can refer to them as
 * ErrorCodes.NAME or by implementing the interface.
 */
public interface ErrorCodes {

    /**
     * Logged when a remote call to the bound payment service throws RemoteException.
     */
    int WECHAT_CALL_FAILED = 6027;

    /**
     * <b>功能详细描述</b>：调用未定义错误 <br>
     * <b>使用方法</b>：例如：a模块里面不包括b函数，但是调用了a模块的b函数 <br>
     */
    int INVOKE_UNDEFINED = 6026;

    /**
     * The codes named only by their number sit in one run with the documented codes. Together they
     * cover 6000 through 6032 with no value repeated.
     */
    int ERROR_CODE_6028 = 6028;

    int ERROR_CODE_6029 = 6029;
    int ERROR_CODE_6030 = 6030;
    int ERROR_CODE_6031 = 6031;
    int ERROR_CODE_6032 = 6032;

    /**
     * <b>功能详细描述</b>：授权失败 <br>
     */
    int AUTH_FAILED = 6000;

    /**
     * <b>功能详细描述</b>：网络读入错误<br>
     * <b>使用方法</b>：例如：确保网络已连接上 <br>
     */
    int NETWORK_ERROR = 6001;

    /**
     * <b>功能详细描述</b>：服务器返回错误<br>
     */
    int SERVER_STATUS_ERROR = 6002;

    /**
     * <b>功能详细描述</b>：响应数据为空<br>
     */
    int EMPTY_RESPONSE = 6003;

    /**
     * <b>功能详细描述</b>：响应验证错误<br>
     */
    int VERIFY_FAILED = 6004;

    /**
     * <b>功能详细描述</b>：编码错误<br>
     */
    int UNSUPPORTED_ENCODING = 6005;

    /**
     * <b>功能详细描述</b>：网络读入错误<br>
     * <b>使用方法</b>：例如：确保网络已连接上 <br>
     */
    int IO_ERROR = 6006;

    /**
     * <b>功能详细描述</b>：Json解析错误<br>
     */
    int INVALID_JSON = 6007;

    int ERROR_CODE_6008 = 6008;

    int ERROR_CODE_6009 = 6009;

    int ERROR_CODE_6010 = 6010;

    int ERROR_CODE_6011 = 6011;

    int ERROR_CODE_6012 = 6012;

    int ERROR_CODE_6013 = 6013;

    int ERROR_CODE_6014 = 6014;

    int ERROR_CODE_6015 = 6015;

    int ERROR_CODE_6016 = 6016;

    int ERROR_CODE_6017 = 6017;

    int ERROR_CODE_6018 = 6018;

    int ERROR_CODE_6019 = 6019;
    int ERROR_CODE_6020 = 6020;
    int ERROR_CODE_6021 = 6021;
    int ERROR_CODE_6022 = 6022;
    int ERROR_CODE_6023 = 6023;
    int ERROR_CODE_6024 = 6024;
    int ERROR_CODE_6025 = 6025;
}
