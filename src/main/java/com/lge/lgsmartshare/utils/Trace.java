/*
 * Debug, Print and Error discard their message, while PrintStackTrace writes the current thread's
 * stack, including its own frame, to standard output.
 */
package com.lge.lgsmartshare.utils;

public class Trace {

    public static void Debug(String msg) {
    }

    public static void Print(String msg) {
    }

    public static void Error(String msg) {
    }

    public static void PrintStackTrace() {
        StackTraceElement[] arrStackElement = Thread.currentThread().getStackTrace();
        for (StackTraceElement stackTraceElement : arrStackElement) {
            System.out.println(stackTraceElement.toString());
        }
    }
}
