/*
 * Prints one line per call to standard error, and any level other than 0 is labelled ERROR.
 */
package com.lenovo.ebank.pub;

import java.text.SimpleDateFormat;
import java.util.Date;

/** 日志：每次调用在标准错误输出一行
  * 时间、级别(0 跟踪, 1 错误)、调用者的类、方法和行号(取自传入的 Exception)，然后是信息
  */
public class Logger
{
	public static void HTLogv(int level, Exception here, String msg)
	{
		// Frame 0 is where the Exception was built, so callers must create it at the logging site.
		StackTraceElement at = here.getStackTrace()[0];
		System.err.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date())
				+ (level == 0 ? " TRACE " : " ERROR ")
				+ at.getClassName() + "." + at.getMethodName() + ":" + at.getLineNumber()
				+ " " + msg);
	}
}
