/*
 * Powers the module on through RskApi when the service is created and off when it is destroyed.
 * onBind returns null, so the service can only be started, not bound.
 */
package com.selvelix.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.jallelin.api.RskApi;

import java.io.File;

public class DefService extends Service
{
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("TRYZ", "-----DefService--onCreate---------");
        //打开模块电源
        RskApi.ZGOpenPower();
        delApkFile();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //关闭模块电源
        RskApi.ZGClosePower();
    }

    //删除更新包，如果存在
    private void delApkFile(){
        // Each service start removes any leftover update package that UploadFileService downloaded.
        File apkfile = new File(Environment.getExternalStorageDirectory() + "/update/updata.apk");
        // A missing file is skipped, and the result of delete is ignored.
        if(apkfile.exists()){
            apkfile.delete();
        }
    }
}
