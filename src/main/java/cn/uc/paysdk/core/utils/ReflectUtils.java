/*
 * Looks up public methods by name at run time and invokes them, catching every Throwable.
 */
package cn.uc.paysdk.core.utils;

import cn.uc.paysdk.core.ErrorCodes;
import cn.uc.paysdk.lib.logger.Logs;

import java.lang.reflect.Method;

/**
 * 反射调用外部SDK的方法；出错时记录日志并返回null。
 */
public class ReflectUtils {

	private static final String TAG = "ReflectUtils";

	public static Object invokeStatic(Class<?> clazz, String name, Class<?>[] types, Object[] args) {
		try {
			// getMethod finds only public methods, inherited ones included, with exactly these
			// parameter types. Void methods also return null, so the result cannot tell success
			// from failure.
			return clazz.getMethod(name, types).invoke(null, args);
		} catch (Throwable e) {
			Logs.e(TAG, ErrorCodes.INVOKE_UNDEFINED, "invokeStatic " + name + " failed: " + e);
			return null;
		}
	}

	/** 按方法名和参数个数匹配静态方法。 */
	public static Object invokeStaticWithArgs(Class<?> clazz, String name, Object[] args) {
		try {
			for (Method m : clazz.getMethods()) {
				// getMethods has no defined order, so among overloads with the same parameter
				// count, whichever comes first is used. A null args array throws, and that is
				// caught below.
				if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
					return m.invoke(null, args);
				}
			}
			Logs.e(TAG, ErrorCodes.INVOKE_UNDEFINED, "invokeStaticWithArgs " + name + " not found");
		} catch (Throwable e) {
			Logs.e(TAG, ErrorCodes.INVOKE_UNDEFINED, "invokeStaticWithArgs " + name + " failed: " + e);
		}
		return null;
	}

	public static Object invokeMethod(Object target, String name, Class<?>[] types, Object[] args) {
		try {
			// The lookup uses the runtime class of target. A null target throws
			// NullPointerException, which is logged and gives null.
			return target.getClass().getMethod(name, types).invoke(target, args);
		} catch (Throwable e) {
			Logs.e(TAG, ErrorCodes.INVOKE_UNDEFINED, "invokeMethod " + name + " failed: " + e);
			return null;
		}
	}
}
