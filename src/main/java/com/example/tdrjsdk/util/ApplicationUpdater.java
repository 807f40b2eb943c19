/*
 * Checks for a newer app version, downloads the package and passes it to the system installer.
 * doGetUpdateInfo asks the listener for update info on a worker thread and compares its version
 * with the installed versionName. Each result, download progress and completion comes back as a
 * message to the handler made in the constructor, so the dialog and its views are changed only on
 * that handler's thread. Cancelling sets the shared stop flag, which halts the download from its
 * progress callback and blocks installation. With no listener set, doGetUpdateInfo does nothing.
 */
package com.example.tdrjsdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.example.tdrjsdk.R;
import com.example.tdrjsdk.info.UpdateInfoList;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/**
 * 应用程序升级帮助
 */
public class ApplicationUpdater {

    /**
     * Message codes posted by the worker threads; each maps to one case in handleMessage.
     */
    final int WHAT_UPDATE_INFO=1;
    final int WHAT_DOWNLOAD_PROGRESS=2;
    final int WHAT_DOWNLOAD_FINISH=3;
    final int WHAT_NO_REQUEST_DOWNLOAD=4;

    Activity activity;
    Dialog dialog;
    AdapterHolder holder;
    UpdateInfoList.UpdateInfo info;
    PackageInfo packageInfo;


    HttpResponseValue hv;
    /**
     * Once true it stays true for this updater: later progress callbacks stop the download and the
     * finish message skips installation.
     */
    boolean stop=false;
    /**
     * 升级步骤监听器
     */
    public interface onAfterUpdateListener {
        /**
         * 中途停止
         */
        void stop();
        /**
         * 进行下一步
         */
        void goNext();

        UpdateInfoList.UpdateInfo getUpdateInfo();
        void GetImage();
    }
    Handler handler ;

    public void setOnAfterUpdateListener(
            onAfterUpdateListener listener) {
        this.listener = listener;
    }

    onAfterUpdateListener listener;

    public ApplicationUpdater(Activity activity) {
        this.activity=activity;
        // The no-argument Handler binds to the looper of the thread running this constructor, so
        // it must run on a thread with a looper.
        this.handler=getDefaultHandler();
    }
    public Handler getDefaultHandler(){
        return new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case WHAT_UPDATE_INFO:
                        initDialog();
                        break;
                    case WHAT_DOWNLOAD_PROGRESS:
                        // Progress messages carry the downloaded byte count in obj; info.size has
                        // already been raised to the largest total or current seen, so the bar's
                        // max is never below its progress.
                        holder.setText(R.id.total_size, toM(info.size));
                        holder.setText(R.id.update_size, toM((int)msg.obj));
                        holder.setProgressProgress(R.id.update_progress, Integer.parseInt(""+msg.obj));
                        holder.setProgressMax(R.id.update_progress, (int) info.size);
                        break;
                    case WHAT_DOWNLOAD_FINISH:
                        // Installs unless the user cancelled the update.
                        if(!stop)
                            installApk();
                        break;
                    case WHAT_NO_REQUEST_DOWNLOAD:
                        // Reached when the remote version is not newer; the listener moves on and
                        // no dialog is built.
                        listener.goNext();
                        break;
                    default:
                }
            }
        };
    }
    public String toM(long byteSize){
        // Example: 5242880 bytes gives "5.00M" and 1572864 bytes gives "1.50M".
        double d=byteSize*1.0/1024/1024;
        return String.format("%.2fM", d);
    }
    String apkPath;
    public void installApk() {
        try {
            File apkFile = new File(apkPath);
            // An archive that fails the signature check is deleted and no installer is started.
            if (!hasSameSignature(apkFile)) {
                apkFile.delete();
                return;
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.fromFile(apkFile);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // Opens the file with the package-archive MIME type so the system installer takes it,
            // then closes the current activity.
            activity.startActivityForResult(intent, 1);
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private boolean hasSameSignature(File apk) {
        PackageManager pm = activity.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // Rejects an archive that cannot be parsed, has no signatures, or declares a package name
        // other than the running app's.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !activity.getPackageName().equals(archive.packageName))
            return false;
        try {
            PackageInfo installed = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0)
                return false;
            // Compared as sets, so order does not matter, but every installed signature must be in
            // the archive and every archive signature must be installed.
            return new HashSet<>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void doGetUpdateInfo() {
        Thread thread=new Thread(){
            @Override
            public void run() {
                if(listener!=null){
                    /**
                     * 获取升级信息
                     */
                    info=listener.getUpdateInfo();
                    if(info!=null){
                        Message msg=new Message();
                        // Remote verCode goes first, so a positive result means the remote version
                        // is newer than the installed one.
                        int i=comPareVersionName(info.verCode, getLocalVersionName());
                        if(i>0)
                            msg.what=WHAT_UPDATE_INFO;
                        else
                            msg.what=WHAT_NO_REQUEST_DOWNLOAD;
                        // obj holds the comparison result, but handleMessage reads only what for
                        // these two codes.
                        msg.obj=i;
                        handler.sendMessage(msg);
                    }

                }
            }
        };
        thread.start();
    }

    public  String getLocalVersionName() {
        String localVersion = null;
        try {
            PackageManager packageManager = activity.getPackageManager();
            packageInfo = packageManager.getPackageInfo(
                    activity.getPackageName(), 0);
            localVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion;
    }

    /**
     * Compares dotted numeric versions part by part from the left and returns only -1, 0 or 1.
     * Example: "1.2.10" against "1.2.9" gives 1 at the third part; "1.2" against "1.2.0" match on
     * the shared parts, so the longer one counts as newer and the result is -1. A non-numeric part
     * makes Integer.parseInt throw NumberFormatException.
     */
    public int comPareVersionName(String str1, String str2) {
        if(str1.equals(str2))
            return 0;
        String[] a1 = str1.split("[.]");
        String[] a2 = str2.split("[.]");
        int minLength=Math.min(a1.length, a2.length);
        for (int i = 0; i < minLength; i++) {
            int num1 = Integer.parseInt(a1[i]);
            int num2 = Integer.parseInt(a2[i]);
            int result = num1 - num2;
            if (result > 0) {
                return 1;
            }
            if (result < 0) {
                return -1;
            }
        }
        return Integer.compare(a1.length, a2.length);
    }

    public void initDialog() {
        // The dialog is built only once; later update-info messages do nothing for this updater.
        if (dialog == null) {
            dialog = new Dialog(activity, R.style.dialog_mine);
            View v=LayoutInflater.from(activity).inflate(R.layout.update_progress_dialog, null);
            holder=new AdapterHolder(v);

            dialog.setContentView(v);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // A forced update disables the confirm button and starts downloading at once;
            // info.forces must be non-null here.
            if(info.forces.equals("true")){
                v.findViewById(R.id.update_sure_btn).setEnabled(false);
                downLoadFile();
            }
            v.findViewById(R.id.update_sure_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downLoadFile();
                }
            });
            v.findViewById(R.id.update_quxiao_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    stop=true;
                    listener.stop();
                }
            });
            // Off Wi-Fi the dialog is shown so the user can confirm, cancel or watch a forced
            // download. On Wi-Fi an optional update downloads without showing the dialog, and a
            // forced one is already downloading from above, so it is not started twice.
            if(!isWiFiConnected())
                dialog.show();
            else if(!info.forces.equals("true"))
                downLoadFile();
        }
    }

    public void downLoadFile() {
        Thread thread=new Thread(){
            @Override
            public void run() {
                // With no info or an empty apkUrl nothing is downloaded and no finish message is
                // posted.
                if(info!=null&&!info.apkUrl.equals("")){
                    hv = new HttpResponseValue();
                    if(apkPath==null){
                        String packageName = activity.getPackageName();
                        // Default target is the external storage root, then a folder named after
                        // the package, then the package name plus ".apk"; it is set once and
                        // reused by installApk.
                        apkPath=Environment.getExternalStorageDirectory() + "/" + packageName + "/" + packageName + ".apk";
                    }

                    // The finish message below is posted when this call returns, whether the
                    // download completed or was stopped; only the stop flag keeps installation
                    // from running.
                    hv.getDownLoadFileSize(info, apkPath,
                            new HttpResponseValue.OnDownLoadFileProgressChangedListener() {
                                @Override
                                public void onProgressChanged(int total,
                                                              int current, String state) {
                                    if(stop)
                                        hv.stop();
                                    else{
                                        Message msg = new Message();
                                        msg.what = WHAT_DOWNLOAD_PROGRESS;
                                        // info.size grows to the largest total or current
                                        // reported, so the progress bar's max keeps up when
                                        // info.size started lower.
                                        if (info.size < total)
                                            info.size = total;
                                        if (info.size < current)
                                            info.size = current;
                                        msg.obj = current;
                                        handler.sendMessage(msg);
                                    }
                                }
                            });
                    Message msg = new Message();
                    msg.what = WHAT_DOWNLOAD_FINISH;
                    handler.sendMessage(msg);
                }
            }
        };
        thread.start();
    }

    public void doGetImage(){
        // Only forwards to the listener, which must be set first.
        listener.GetImage();
    }

    public boolean isWiFiConnected() {
        ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // True only when a Wi-Fi network exists, is available and is connected.
        if (mWifi != null && mWifi.isAvailable()&&mWifi.isConnected()) {
            return true;
        } else {
            return false;
        }
    }


}
