/*
 * Writes each entry as one line to standard error: time to the second, level, tenant, user,
 * module.method and message.
 */
package common.log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志: 一行一条, 写到标准错误输出(由 web 容器收集)
 */
public class Logger {
	public static final String ERROR = "ERROR";

	public void writeLog(String level, String tenantID, String usrID, String module, String method, String message) {
		// A new SimpleDateFormat per call avoids sharing a formatter that is not thread-safe.
		System.err.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + level + " " + tenantID
				+ " " + usrID + " " + module + "." + method + ": " + message);
	}
}
