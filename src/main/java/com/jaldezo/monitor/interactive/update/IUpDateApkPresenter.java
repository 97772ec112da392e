/*
 * Declares checking for a newer APK, reading its version name and code, downloading it and
 * installing a file, plus two result constants.
 */
package com.jaldezo.monitor.interactive.update;

import java.io.File;

/**
 * 检测apk更新接口
 *
 */
public interface IUpDateApkPresenter {

    public final static int CALLBACKRESULT = 1004;

    public final static int NOUPDATERESULT = 1005;


    public void CheckVerson();


    public String getApkVersonName();


    public String getApkVersonCode();



    public void downLoadApk();


    public void installApk(File file);

}
