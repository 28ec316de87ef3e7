/*
 * Names of the SDK commands; Dispatcher.register maps each constant to one dispatcher.
 */
package cn.uc.paysdk.face;

/**
 * SDK对外提供的命令
 */
public enum Commands {
	InitSdk, Pay, ExitSdk, StartService, StopService, ActivityCallback
}
