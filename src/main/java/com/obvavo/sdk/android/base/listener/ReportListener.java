/*
 * Tells a report caller whether the upload succeeded or failed, with no further detail.
 */
package com.obvavo.sdk.android.base.listener;

public interface ReportListener {

    void successed();

    void failed();
}
