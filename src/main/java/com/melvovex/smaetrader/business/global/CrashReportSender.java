/*
 * Turns an ACRA crash report into a plain-text email intent: each report field becomes a
 * "KEY=value" line, and the recipient comes from the application's crash annotation, read once in
 * the constructor.
 */
package com.melvovex.smaetrader.business.global;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

import org.acra.ReportField;
import org.acra.annotation.ReportsCrashes;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;

/**
 * 以邮件方式发送崩溃报告，收件人取自应用类 @ReportsCrashes 的 mailTo
 */
class CrashReportSender implements ReportSender {

    private final Context context;
    private final String mailTo;

    CrashReportSender(Context context, Application application) {
        this.context = context;
        // The application class must carry @ReportsCrashes; without it getAnnotation returns null
        // and this line throws.
        this.mailTo = application.getClass().getAnnotation(ReportsCrashes.class).mailTo();
    }

    @Override
    public void send(CrashReportData report) {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<ReportField, String> entry : report.entrySet()) {
            body.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // NEW_TASK is needed because the context may not be an Activity, and starting an activity
        // from a non-Activity context requires this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { mailTo });
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getPackageName() + " 错误报告");
        intent.putExtra(Intent.EXTRA_TEXT, body.toString());
        context.startActivity(intent);
    }
}
