/*
 * Reports update progress as an int, plus refusal, success and failure outcomes.
 */
package com.tb.library_base.myInterface;

public interface OtaCallBack {
    void progress(int progress);

    void refuse();

    void success();

    void fail();
}
