/*
 * Builds a one-line report of the device and the latest card read by combining a MonitorBean with
 * shared ReaderConfig state, Build fields, the active network and the JNI billing model.
 * buildReport appends 23 fields in a fixed order as brace-delimited key:'value' pairs, using the
 * static helpers below for the OS version, brand, model, carrier and network type. The network
 * type and package name are looked up through ReaderConfig.context, so it should be set before the
 * call. Every call draws a new business_id from ReaderConfig.generateUuid. No exception leaves
 * these methods; each falls back to an empty string.
 */
package com.veltefen.reader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.veltefen.idocr.sdk.VelteFenSESDK;
import com.veltefen.idocr.sdk.bean.MonitorBean;
import com.veltefen.jni.EIDReadCardJNI;

/**
 * Has no fields of its own; all shared input comes from ReaderConfig and the MonitorBean argument.
 */
public class DeviceReportBuilder {
    
    /**
     * 根据监听数据构建设备上报字符串
     * @param monitorBean 监听数据
     * @return 设备上报字符串，出错时为空字符串
     */
    public static String buildReport(MonitorBean monitorBean) {
        // Any exception while appending, for example a null monitorBean, discards the partly built
        // text and returns an empty string, never a truncated report.
        try {
            StringBuilder devInfo = new StringBuilder();
            
            // 1
            devInfo.append("{carrierOperator:'" + getCarrierOperator(ReaderConfig.context) + "'");
            
            // 2
            devInfo.append(",netWorkType:'" + getNetworkType(ReaderConfig.context) + "'");
            
            // 3
            devInfo.append(",sysVersion:'" + getSystemVersion() + "'");
            
            // 4
            devInfo.append(",tProduct:'" + getPhoneBrand() + "'");
            
            // 5
            devInfo.append(",cIdInfo:'" + monitorBean.getAppid() + "'");
            
            // 6
            devInfo.append(",tNum:'" + getPhoneModel() + "'");
            
            // 7
            devInfo.append(",sysInfo:'Android'");
            
            // 8
            devInfo.append(",tld:'" + monitorBean.getDevice_id() + "'");
            
            // 9
            devInfo.append(",reqId:'" + monitorBean.getReqid() + "'");
            
            // 10
            devInfo.append(",documentType:'" + monitorBean.getCard_type() + "'");
            
            // 11
            devInfo.append(",sdkVersion:'" + VelteFenSESDK.getSDKVersion() + "'");
            
            // 12
            devInfo.append(",rCardTime:'" + ReaderConfig.startTime + "'");
            
            // 13 标志置位时传-56001，否则传原来状态
            devInfo.append(",rCardState:'" + (ReaderConfig.busy ? -56001 : monitorBean.getResult_code()) + "'");
            
            // 14
            devInfo.append(",package:'" + SignatureHelper.getPackageName(ReaderConfig.context) + "'");
            
            // 15
            devInfo.append(",business_id:'" + ReaderConfig.generateUuid() + "'");
            
            // 16
            devInfo.append(",r_delay:'" + monitorBean.getTime_delay() + "'");
            
            // 17
            devInfo.append(",sodfile:'" + monitorBean.getSod_file() + "'");
            
            // 18
            devInfo.append(",apdustr:'" + monitorBean.getNfc_err_cmd() + "'");
            
            // 19
            if (monitorBean.getNfc_err_code().equals("0")) {
                // An error code of "0" is sent as an empty swcode, and any other code is sent
                // verbatim; a null code throws here and yields the empty report.
                devInfo.append(",swcode:''");
            } else {
                devInfo.append(",swcode:'" + monitorBean.getNfc_err_code() + "'");
            }
            
            // 20
            if (EIDReadCardJNI.getInstance().getBillingModel() == 0) {
                // Billing model 0 maps to sdkType '3', and every other value maps to '4'.
                devInfo.append(",sdkType:'3'");
            } else {
                devInfo.append(",sdkType:'4'");
            }
            
            // 21
            int sequenceNo = 1;
            // readseq is the shared ReaderConfig.sequenceNo only for card type 0; any other type,
            // e.g. 2, always reports readseq '1'.
            if (monitorBean.getCard_type() == 0) {
                sequenceNo = ReaderConfig.sequenceNo;
            }
            devInfo.append(",readseq:'" + sequenceNo + "'");
            
            // 22
            devInfo.append(",contact_id:'" + monitorBean.getContact_id() + "'");
            
            // 23
            devInfo.append(",rCardTimeLong:'" + monitorBean.getDecode_times() + "'}");
            
            // The full report, including device id and request id, is logged before it is
            // returned.
            Logger.log("最后一条数据：" + devInfo.toString(), Logger.DEFAULT_LEVEL);
            return devInfo.toString();
            
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 获取系统版本号
     * @return 系统版本号
     */
    public static String getSystemVersion() {
        // Starts empty so a failed read of the Build field returns "" instead of null.
        String version = "";
        try {
            version = Build.VERSION.RELEASE;
        } catch (Exception e) {
            // 忽略异常
        }
        return version;
    }

    /**
     * 获取手机型号
     * @return 手机型号
     */
    public static String getPhoneModel() {
        String model = "";
        try {
            model = Build.MODEL;
        } catch (Exception e) {
            // 忽略异常
        }
        return model;
    }

    /**
     * 获取手机品牌
     * @return 手机品牌
     */
    public static String getPhoneBrand() {
        String brand = "";
        try {
            brand = Build.BRAND;
        } catch (Exception e) {
            // 忽略异常
        }
        return brand;
    }

    /**
     * 获取运营商，始终返回空字符串
     * @param context 上下文
     * @return 运营商
     */
    public static String getCarrierOperator(Context context) {
        // Ignores the context, so carrierOperator is always sent as an empty value.
        return "";
    }

    /**
     * 获取网络类型
     * @param context 上下文
     * @return 网络类型
     */
    @SuppressLint("MissingPermission")
    public static String getNetworkType(Context context) {
        String networkType = "";
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) 
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null ConnectivityManager is treated like having no active network.
            NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
            
            // With no active or no connected network, the result stays "". A connected network
            // that is neither Wi-Fi nor mobile also gives "".
            if (networkInfo != null && networkInfo.isConnected()) {
                int type = networkInfo.getType();
                if (type == ConnectivityManager.TYPE_WIFI) {
                    networkType = "WIFI";
                } else if (type == ConnectivityManager.TYPE_MOBILE) {
                    // Seeds the result with the subtype name so that mobile subtypes not listed in
                    // the switch keep that name.
                    networkType = networkInfo.getSubtypeName();
                    int subType = networkInfo.getSubtype();
                    
                    switch (subType) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            networkType = "2G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            networkType = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            networkType = "4G";
                            break;
                        default:
                            // 检查更多类型
                            if (networkType.equalsIgnoreCase("TD-SCDMA") || 
                                networkType.equalsIgnoreCase("WCDMA") || 
                                networkType.equalsIgnoreCase("CDMA2000")) {
                                networkType = "3G";
                            }
                            break;
                    }
                }
            }
        } catch (Exception e) {
            // 异常时返回空字符串
            networkType = "";
        }
        // An exception from the lookup also resets the result to "", so a partly set value is
        // never returned.
        return networkType;
    }
}
