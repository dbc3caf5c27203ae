/*
 * Runs a network diagnostic and builds a text report, which it streams to a listener and finally
 * writes to a file. start() collects device and network details on the calling thread, then hands
 * a CheckWorker to a thread pool. The worker pings a fixed list of hosts, times five downloads and
 * five uploads of growing size, and writes the collected lines to the report file. The download
 * and upload steps chain through their completion callbacks, each one starting the next, so the
 * step indexes and speed tables are state shared between callbacks. The running flag, cleared by
 * stop(), is checked before each step, and the stored state gates start().
 */
package com.valrirel.fangyan.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.SparseArray;

import com.weldevel.base.utils.IOUtil;
import com.weldevel.base.utils.ThreadPoolProxy;
import com.weldevel.base.utils.http.DownloadListener;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.core.util.FileUtil;
import com.valrirel.fangyan.core.util.ShellUtils;
import com.valrirel.fangyan.http.OtherApi;
import com.valrirel.fangyan.service.upload.UploadLogTask;
import com.valrirel.fangyan.setting.AppFileConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

public class CheckNetTask {

    private static final String TAG = CheckNetTask.class.getSimpleName();

    /**
     * Lifecycle values passed to the listener through checkState; ERROR and CANCELLED are
     * reported, but the stored state then returns to IDLE (see updateState).
     */
    public final static int STATE_IDLE = 0;
    public final static int STATE_START = 1;
    public final static int STATE_RUNNING = 2;
    public final static int STATE_FINISHED = 3;
    public final static int STATE_STOPPED = 4;
    public final static int STATE_CANCELLED = 5;
    public final static int STATE_ERROR = -1;

    /**
     * Local copies of the mobile subtype numbers returned by NetworkInfo.getSubtype(), used only
     * by getMobileNetworkType to group them into generations.
     */
    private static final int NETWORK_TYPE_UNKNOWN = 0;
    private static final int NETWORK_TYPE_GPRS = 1;
    private static final int NETWORK_TYPE_EDGE = 2;
    private static final int NETWORK_TYPE_UMTS = 3;
    private static final int NETWORK_TYPE_CDMA = 4;
    private static final int NETWORK_TYPE_EVDO_0 = 5;
    private static final int NETWORK_TYPE_EVDO_A = 6;
    private static final int NETWORK_TYPE_1XRTT = 7;
    private static final int NETWORK_TYPE_HSDPA = 8;
    private static final int NETWORK_TYPE_HSUPA = 9;
    private static final int NETWORK_TYPE_HSPA = 10;
    private static final int NETWORK_TYPE_IDEN = 11;
    private static final int NETWORK_TYPE_EVDO_B = 12;
    private static final int NETWORK_TYPE_LTE = 13;
    private static final int NETWORK_TYPE_EHRPD = 14;
    private static final int NETWORK_TYPE_HSPAP = 15;

    /**
     * Only IDLE lets start() begin a run; updateState stores every other value except CANCELLED
     * and ERROR, so after FINISHED or STOPPED start() does nothing on this instance.
     */
    private int state = STATE_IDLE;

    private CheckWorker worker;
    private Context context;
    /**
     * Tried in array order; calcDownloadSpeed assumes indexes 0 to 4 hold 256 KB, 512 KB, 1 MB, 2
     * MB and 4 MB, so reordering or adding entries means changing that method too.
     */
    private String[] downloadUrls = {"http://download.files.example/test/256KB.bin",
            "http://download.files.example/test/512KB.bin", "http://download.files.example/test/1MB.bin",
            "http://download.files.example/test/2MB.bin", "http://download.files.example/test/4MB.bin"};
    /**
     * Speed per download index; a failed download is stored as 0 so it still counts toward the
     * average.
     */
    private SparseArray<Integer> downloadSpeeds;
    /**
     * Byte counts of the random files uploaded in order; calcUploadSpeed repeats these sizes per
     * index, so the two must stay in step.
     */
    private int[] uploadSizes = {65536, 131072, 262144, 524288, 1048576};
    private SparseArray<Integer> uploadSpeeds;
    /**
     * Cumulative report text, recreated in start() and sent whole to the listener after each step.
     */
    private StringBuilder report;
    private OnCheckNetListener listener;
    /**
     * Cleared by stop(); the worker checks it before each ping and each transfer, not during one.
     */
    private boolean running = true;
    /**
     * Position in downloadUrls and uploadSizes, advanced inside the transfer callbacks rather than
     * in a loop.
     */
    private int downloadIndex = 0;
    private int uploadIndex = 0;

    public CheckNetTask(Context context, OnCheckNetListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Runs only from IDLE. The report and speed tables are reset first because buildInfo appends
     * to report right away. The device-info part runs on the caller's thread and the rest on the
     * pool; the context argument is used only by buildInfo, while transfers use the constructor's
     * context.
     */
    public void start(Context context) {
        if (state == STATE_IDLE) {
            updateState(STATE_START);
            downloadIndex = 0;
            uploadIndex = 0;
            running = true;
            report = new StringBuilder();
            downloadSpeeds = new SparseArray<Integer>();
            uploadSpeeds = new SparseArray<Integer>();
            List<String> infoList = buildInfo(context);
            worker = new CheckWorker(infoList);
            ThreadPoolProxy.getInstance().submit(worker);
        }
    }

    /**
     * Only clears the flag and reports STOPPED; a ping or transfer already in progress finishes,
     * and the worker reports CANCELLED when it next checks the flag. Without a worker it does
     * nothing.
     */
    public void stop() {
        if (worker != null) {
            running = false;
            updateState(STATE_STOPPED);
            worker = null;
        }
    }

    /**
     * Each line goes both into the returned list, which becomes the file content, and into report,
     * which the listener sees. Every lookup runs before the first line is added, so an exception
     * in any of them leaves both empty, and the listener still receives that empty report.
     */
    private List<String> buildInfo(Context context) {
        List<String> infoList = new ArrayList<String>();
        try {
            String mobileModel = android.os.Build.MODEL;
            String sysVersion = android.os.Build.VERSION.RELEASE;
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String versionName = packageInfo.versionName;
            String versionCode = packageInfo.versionCode+"";
            String hw_id = AppGlobalInfor.sUserAccount.hw_id;
            String user_id = AppGlobalInfor.sUserAccount.user_id;
            String carrier = getCarrierName(context);
            String networkType = getNetworkType(context);
            String ip = getLocalIp();
            String dns = getDnsServer();
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            // A gateway value of 0 prints as 0.0.0.0.
            long gateway = (long) dhcpInfo.gateway;
            String gatewayStr = formatIp(gateway);
            infoList.add("手机型号:" + mobileModel + "\r\n");
            report.append("手机型号:" + mobileModel + "\r\n");
            infoList.add("系统版本:" + sysVersion + "\r\n");
            report.append("系统版本:" + sysVersion + "\r\n");
            infoList.add("应用版本:" + versionName + "\r\n");
            report.append("应用版本:" + versionName + "\r\n");
            infoList.add("硬件id:" + hw_id + "\r\n");
            report.append("硬件id:" + hw_id + "\r\n");
            infoList.add("用户id:" + user_id + "\r\n");
            report.append("用户id:" + user_id + "\r\n");
            infoList.add("运营商:" + carrier + "\r\n");
            report.append("运营商:" + carrier + "\r\n");
            infoList.add("当前网络类型:" + networkType + "\r\n");
            report.append("当前网络类型:" + networkType + "\r\n");
            infoList.add("本机IP:" + ip + "\r\n");
            report.append("本机IP:" + ip + "\r\n");
            infoList.add("网关:" + gatewayStr + "\r\n");
            report.append("网关:" + gatewayStr + "\r\n");
            infoList.add("DNS:" + dns + "\r\n\r\n");
            report.append("DNS:" + dns + "\r\n\r\n");
            infoList.add("--------------------------------------------\r\n\r\n");
            report.append("--------------------------------------------\r\n\r\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyStateInfo(report);
        return infoList;
    }

    /**
     * Picks the carrier from the leading digits of the subscriber ID; returns null when the ID is
     * absent, blank or matches none of the listed prefixes, and the report line then reads "null".
     */
    private String getCarrierName(Context context) {
        String providersName = null;
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String IMSI = manager.getSubscriberId();
        if (IMSI != null && !IMSI.trim().isEmpty()) {
            if (IMSI.startsWith("46000") || IMSI.startsWith("46002") || IMSI.startsWith("46007")) {
                providersName = "中国移动";
            } else if (IMSI.startsWith("46001") || IMSI.startsWith("46006")) {
                providersName = "中国联通";
            } else if (IMSI.startsWith("46003") || IMSI.startsWith("46005") || IMSI.startsWith("46011")) {
                providersName = "中国电信";
            }
        }
        return providersName;
    }

    /**
     * Gives "WIFI", a generation from getMobileNetworkType, or the no-network text when nothing is
     * connected; a connected network of any other type yields an empty string.
     */
    private String getNetworkType(Context context) {
        String strNetworkType = "";
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                strNetworkType = strNetworkType + "WIFI";
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                strNetworkType += getMobileNetworkType(networkInfo.getSubtype());
            }
        } else {
            strNetworkType = "无网络";
        }
        return strNetworkType;
    }

    /**
     * Groups the subtype into 2G, 3G or 4G; any subtype not listed here falls to the default text.
     */
    private String getMobileNetworkType(int subType) {
        String strNetworkType = "";
        switch (subType) {
            case NETWORK_TYPE_GPRS:
            case NETWORK_TYPE_EDGE:
            case NETWORK_TYPE_CDMA:
            case NETWORK_TYPE_1XRTT:
            case NETWORK_TYPE_IDEN:
                strNetworkType = "2G";
                break;
            case NETWORK_TYPE_UMTS:
            case NETWORK_TYPE_EVDO_0:
            case NETWORK_TYPE_EVDO_A:
            case NETWORK_TYPE_HSDPA:
            case NETWORK_TYPE_HSUPA:
            case NETWORK_TYPE_HSPA:
            case NETWORK_TYPE_EVDO_B:
            case NETWORK_TYPE_EHRPD:
            case NETWORK_TYPE_HSPAP:
                strNetworkType = "3G";
                break;
            case NETWORK_TYPE_LTE:
                strNetworkType = "4G";
                break;
            default:
                strNetworkType = "UNKNOW MOBILE STATE";
                break;
        }
        return strNetworkType;
    }

    /**
     * Returns the first non-loopback address in the order the interfaces and their addresses are
     * enumerated, so it can be an IPv6 or link-local address; gives "" when none exists or listing
     * fails.
     */
    private String getLocalIp() {
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            while (nis.hasMoreElements()) {
                NetworkInterface ni = nis.nextElement();
                Enumeration<InetAddress> ias = ni.getInetAddresses();
                while (ias.hasMoreElements()) {
                    InetAddress ia = ias.nextElement();
                    if (!ia.isLoopbackAddress()) {
                        return ia.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";

    }

    /**
     * Reads the first line printed by getprop; returns null if the command fails or prints
     * nothing. The reader and the process are released in finally on both paths.
     */
    private String getDnsServer() {
        BufferedReader reader = null;
        String dns = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("getprop net.dns1");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            dns = reader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return dns;

    }

    /**
     * The int holds the first octet in its low byte, so bytes are read from low to high, e.g.
     * 0x0101A8C0 gives 192.168.1.1.
     */
    private String formatIp(long i) {
        return (new StringBuffer().append(String.valueOf((int) (i & 0xff))).append('.')
                .append(String.valueOf((int) (i >> 8 & 0xff))).append('.')
                .append(String.valueOf((int) (i >> 16 & 0xff))).append('.')
                .append(String.valueOf((int) (i >> 24 & 0xff)))).toString();
    }

    /**
     * Runs the ping, download, upload and file-writing phases in that order; each phase starts the
     * next, so only one step is in flight at a time.
     */
    private class CheckWorker implements Runnable {

        private List<String> infoList;

        private CheckWorker(List<String> infoList) {
            this.infoList = infoList;
        }

        @Override
        public void run() {
            updateState(STATE_RUNNING);
            List<String> commands = getPingCommands();
            List<String> infoList = runPingCommands(commands);
            // Null means the run was cancelled during pings and CANCELLED has already been
            // reported.
            if (infoList == null) {
                return;
            }
            // Emptying and recreating the directory removes leftovers from an earlier run; the
            // download temp files and the random upload file are written here.
            String dir = AppFileConfig.getCheckNetDir();
            FileUtil.deleteFolder(new File(dir));
            FileUtil.createDir(dir);
            // From here the work continues in the transfer callbacks rather than in this method.
            testDownload(infoList);
        }

        /**
         * Each command pings a host four times; the trailing newline also ends the "execute:" line
         * in the report.
         */
        private List<String> getPingCommands() {
            List<String> commands = new ArrayList<String>();
            commands.add("ping -c 4 www.app.example" + "\n");
            commands.add("ping -c 4 api.app.example" + "\n");
            commands.add("ping -c 4 msg.app.example" + "\n");
            commands.add("ping -c 4 user.app.example" + "\n");
            commands.add("ping -c 4 push1.app.example" + "\n");
            commands.add("ping -c 4 push2.app.example" + "\n");
            commands.add("ping -c 4 push3.app.example" + "\n");
            commands.add("ping -c 4 live1.app.example" + "\n");
            commands.add("ping -c 4 live2.app.example" + "\n");
            commands.add("ping -c 4 live3.app.example" + "\n");
            return commands;
        }

        /**
         * Works on a copy so the list given to the constructor is left unchanged. Error and normal
         * output are both recorded, error first, whatever the command's outcome.
         */
        private List<String> runPingCommands(List<String> commands) {
            List<String> infoList = new ArrayList<String>();
            infoList.addAll(this.infoList);
            for (String command : commands) {
                if (running) {
                    ShellUtils.CommandResult result = ShellUtils.execCommand(command, false);
                    String str = result.errorMsg + "\r\n" + result.successMsg;
                    infoList.add("execute:" + command);
                    report.append("execute:" + command);
                    infoList.add("result:\r\n" + str);
                    report.append("result:\r\n" + str);
                    infoList.add("\r\n\r\n--------------------------------------------\r\n\r\n");
                    report.append("\r\n\r\n--------------------------------------------\r\n\r\n");
                    notifyStateInfo(report);
                } else {
                    // Lines already in report stay visible to the listener but are never written
                    // to the file.
                    updateState(STATE_CANCELLED);
                    return null;
                }
            }
            return infoList;
        }

        /**
         * Handles one URL per call and calls itself again from the success or error callback after
         * advancing downloadIndex, so the five downloads run one after another. Once the index
         * passes the last URL it averages and moves on to uploads; if running was cleared it
         * deletes the check-net directory and reports CANCELLED instead.
         */
        private void testDownload(final List<String> infoList) {
            if (running) {
                if (downloadIndex < downloadUrls.length) {
                    final String downloadUrl = downloadUrls[downloadIndex];
                    String tempFile = AppFileConfig.getCheckNetDir() + "/downTemp_" + downloadIndex;
                    report.append("Downlink_" + (downloadIndex + 1) + "\r\n");
                    infoList.add("Downlink_" + (downloadIndex + 1) + "\r\n");
                    notifyStateInfo(report);
                    final long startTime = System.currentTimeMillis();
                    OtherApi.downloadFile(context, tempFile, downloadUrl, new DownloadListener() {

                        @Override
                        public void onSuccess(String id, String filepath) {
                            // Elapsed time runs from just before downloadFile is called, so it
                            // includes request setup as well as the transfer.
                            long costTime = System.currentTimeMillis() - startTime;
                            int speed = (int) calcDownloadSpeed(costTime, downloadIndex);
                            String costTimeInfo = "time: " + costTime + " ms" + "\r\nspeed:" + speed + " Kb/s" + "\r\n\r\n";
                            report.append(costTimeInfo);
                            infoList.add(costTimeInfo);
                            downloadSpeeds.put(downloadIndex, speed);
                            downloadIndex++;
                            notifyStateInfo(report);
                            testDownload(infoList);
                        }

                        @Override
                        public void onError(Exception error, String id) {
                            report.append("下行异常~~" + "\r\n");
                            notifyStateInfo(report);
                            infoList.add("下行异常~~" + "\r\n");
                            downloadSpeeds.put(downloadIndex, 0);
                            downloadIndex++;
                            testDownload(infoList);
                        }
                    });
                } else {
                    // Sums the stored speeds and divides by the URL count, so failures count as 0,
                    // e.g. 100, 0, 200, 300, 400 gives 1000 / 5 = 200.
                    int avgSpeed = 0;
                    for (int i = 0; i < downloadSpeeds.size(); i++) {
                        avgSpeed += downloadSpeeds.get(i);
                    }
                    avgSpeed = avgSpeed / (downloadUrls.length);
                    report.append("Downlink_AVG: " + avgSpeed + " Kb/s" + "\r\n");
                    infoList.add("Downlink_AVG: " + avgSpeed + " Kb/s" + "\r\n");
                    notifyStateInfo(report);
                    infoList.add("\r\n\r\n--------------------------------------------\r\n\r\n");
                    report.append("\r\n\r\n--------------------------------------------\r\n\r\n");
                    notifyStateInfo(report);
                    testUpload(infoList);
                }
            } else {
                String dir = AppFileConfig.getCheckNetDir();
                FileUtil.deleteFolder(new File(dir));
                updateState(STATE_CANCELLED);
            }
        }

        /**
         * Divides the byte size of the file at this index by the milliseconds taken, e.g. 262144
         * bytes in 2000 ms gives 131 with integer division; an index outside 0 to 4 returns -1.
         */
        private long calcDownloadSpeed(long costTime, int downIndex) {
            long speed = -1;
            switch (downIndex) {
                case 0:
                    speed = 256 * 1024 / costTime;
                    break;
                case 1:
                    speed = 512 * 1024 / costTime;
                    break;
                case 2:
                    speed = 1024 * 1024 / costTime;
                    break;
                case 3:
                    speed = 2048 * 1024 / costTime;
                    break;
                case 4:
                    speed = 4096 * 1024 / costTime;
                    break;
            }
            return speed;
        }

        /**
         * Same chain as testDownload: one upload per call, with the next started from the response
         * callback. Each round asks FileUtil for a random file of uploadSizes[uploadIndex] bytes
         * under the same name in the check-net directory and uploads that file.
         */
        private void testUpload(final List<String> infoList) {
            if (running) {
                if (uploadIndex < uploadSizes.length) {
                    int uploadSize = uploadSizes[uploadIndex];
                    String dir = AppFileConfig.getCheckNetDir();
                    FileUtil.generateRandomFile(dir, "randomFile" + ".temp", uploadSize);
                    report.append("Uplink_" + (uploadIndex + 1) + "\r\n");
                    infoList.add("Uplink_" + (uploadIndex + 1) + " \r\n");
                    notifyStateInfo(report);
                    final long startTime = System.currentTimeMillis();
                    OtherApi.uploadFile2(new OnRequestListener() {

                        @Override
                        public void onResponse(String url, int resultCode, Object json, int tag, RequestParams params,
                                               Map<String, String> responseHeaders) {
                            // Only resultCode 1 counts as a completed upload. Any other value records
                            // speed 0 and moves on.
                            if (resultCode == 1) {
                                long costTime = System.currentTimeMillis() - startTime;
                                int speed = (int) calcUploadSpeed(costTime, uploadIndex);
                                String costTimeInfo = "time: " + costTime + " ms" + "\r\nspeed:" + speed + " Kb/s" + "\r\n\r\n";
                                report.append(costTimeInfo);
                                infoList.add(costTimeInfo);
                                notifyStateInfo(report);
                                uploadSpeeds.put(uploadIndex, speed);
                            } else {
                                report.append("上传异常~~" + "\r\n");
                                notifyStateInfo(report);
                                infoList.add("上传异常~~" + "\r\n");
                                uploadSpeeds.put(uploadIndex, 0);
                            }
                            uploadIndex++;
                            testUpload(infoList);
                        }
                    }, context, new File(dir, "randomFile.temp"));
                } else {
                    // Averaged over all five sizes, with failed uploads counted as 0, the same way
                    // as downloads.
                    int avgSpeed = 0;
                    for (int i = 0; i < uploadSpeeds.size(); i++) {
                        avgSpeed += uploadSpeeds.get(i);
                    }
                    avgSpeed = avgSpeed / (uploadSizes.length);
                    report.append("Uplink_AVG: " + avgSpeed + " Kb/s" + "\r\n");
                    infoList.add("Uplink_AVG: " + avgSpeed + " Kb/s" + "\r\n");
                    notifyStateInfo(report);
                    infoList.add("\r\n\r\n--------------------------------------------\r\n\r\n");
                    report.append("\r\n\r\n--------------------------------------------\r\n\r\n");
                    notifyStateInfo(report);
                    writeReport(infoList);
                }
            } else {
                String dir = AppFileConfig.getCheckNetDir();
                FileUtil.deleteFolder(new File(dir));
                updateState(STATE_CANCELLED);
            }
        }

        /**
         * Bytes over milliseconds per index, e.g. 65536 bytes in 500 ms gives 131; an index
         * outside 0 to 4 returns -1.
         */
        private long calcUploadSpeed(long costTime, int upIndex) {
            long speed = -1;
            switch (upIndex) {
                case 0:
                    speed = 64 * 1024 / costTime;
                    break;
                case 1:
                    speed = 128 * 1024 / costTime;
                    break;
                case 2:
                    speed = 256 * 1024 / costTime;
                    break;
                case 3:
                    speed = 512 * 1024 / costTime;
                    break;
                case 4:
                    speed = 1024 * 1024 / costTime;
                    break;
            }
            return speed;
        }

        /**
         * Deletes the check-net directory holding the transfer files, then writes the collected
         * lines with the platform default charset, replacing any existing report file. Success
         * ends with FINISHED and failure with ERROR, which returns the stored state to IDLE;
         * worker is cleared in both cases.
         */
        private void writeReport(List<String> infoList) {

            String dir = AppFileConfig.getCheckNetDir();
            FileUtil.deleteFolder(new File(dir));

            FileOutputStream fos = null;
            try {
                File reportFile = new File(AppFileConfig.getCheckNetFile());
                if (reportFile.exists()) {
                    reportFile.delete();
                }
                fos = new FileOutputStream(reportFile);
                for (String info : infoList) {
                    fos.write(info.getBytes());
                }
                fos.flush();
            } catch (Exception e1) {
                e1.printStackTrace();
                worker = null;
                updateState(STATE_ERROR);
                return;
            } finally {
                IOUtil.closeAll(fos);
            }
            worker = null;
            updateState(STATE_FINISHED);
        }

    }

    /**
     * Sends the whole report text so far, not just the newest lines, so the latest call alone
     * carries everything.
     */
    private void notifyStateInfo(StringBuilder report) {
        if (listener != null) {
            listener.checkStateInfo(report.toString());
        }
    }

    /**
     * The listener always receives the given value; the stored state becomes IDLE for CANCELLED
     * and ERROR so that start() can run again, and takes the given value otherwise.
     */
    private void updateState(int newState) {
        if (listener != null) {
            listener.checkState(newState);
        }
        if (newState == STATE_CANCELLED || newState == STATE_ERROR) {
            state = STATE_IDLE;
        } else {
            state = newState;
        }

    }

    /**
     * Calls may come from the thread that calls start() or stop() as well as from the worker and
     * its transfer callbacks, so a listener that touches the UI has to switch threads itself.
     */
    public interface OnCheckNetListener {

        void checkStateInfo(String report);

        void checkState(int state);
    }

    public int getState() {
        return state;
    }

    /**
     * Runs UploadLogTask directly on the calling thread through run(), not through the pool, using
     * the application context rather than the one given to the constructor.
     */
    public void uploadLog() {
        UploadLogTask task = new UploadLogTask(FangYanApplication.getContext(), 1);
        task.run();
    }

}
