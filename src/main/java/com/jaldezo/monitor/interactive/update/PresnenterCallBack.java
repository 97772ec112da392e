/*
 * A generic callback that receives any number of results of one type.
 */
package com.jaldezo.monitor.interactive.update;

public interface PresnenterCallBack<Result> {
    void onAcivityResult(Result... args);
}
