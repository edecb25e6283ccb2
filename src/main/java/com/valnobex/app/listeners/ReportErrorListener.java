/*
 * Error-report callbacks: a success message, or an error title and message.
 */
package com.valnobex.app.listeners;

public interface ReportErrorListener {

    void onReportErrorListenerChange(String msg);
    void onReportErrorListenerError(String title, String msg);
}
