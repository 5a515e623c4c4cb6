/*
 * Runs the card-reading flow: it checks the init parameters, sets up a shared socket connection
 * and a native reader, and reports init and read events to caller listeners. Every notify method
 * posts a Message to a Handler bound to the main Looper, so listener callbacks run on the main
 * thread whichever thread reports the event. State is shared through static ReaderConfig fields:
 * stopped suppresses read notifications, cardState drops repeated card states, and errorCode
 * records the last init outcome. init must run first, since it sets ReaderConfig.context and the
 * socket host and port. Delivering a read success or failure calls release() after the listener
 * runs.
 */
package com.veltefen.reader;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.veltefen.idocr.sdk.VelteFenSE;
import com.veltefen.idocr.travel.DeviceInfo;
import com.veltefen.idocr.sdk.bean.VeltefenInitParams;
import com.veltefen.idocr.sdk.bean.VeltefenResult;
import com.veltefen.idocr.sdk.listener.OnEidInitListener;
import com.veltefen.idocr.sdk.listener.OnGetResultListener;

import java.io.File;

/**
 * 读卡流程的基础实现，回调通过主线程 Handler 分发
 */
public abstract class AbstractCardReader implements VelteFenSE {

    /**
     * Set at the start of init and read by the handler on the main thread; while it is null, init
     * results are dropped.
     */
    public OnEidInitListener initListener;
    /**
     * Replaced through setResultListener; while it is null, read events are dropped and release()
     * is not called.
     */
    public OnGetResultListener resultListener;

    /**
     * msg.what selects the event, arg1 carries an error code or card state, and obj carries the
     * result bean or the bizId string.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 读卡开始
                case 10000001:
                    if (resultListener != null) {
                        Logger.log("读卡开始", Logger.DEBUG);
                        resultListener.onStart();
                    }
                    break;

                // 指令执行
                case 10000002:
                    if (resultListener != null) {
                        Logger.log("指令执行", Logger.DEBUG);
                        resultListener.onApdu();
                    }
                    break;

                // 卡片状态变化
                case 10000003:
                    if (resultListener != null) {
                        // stopped is checked again at delivery because it may have been set after
                        // the message was posted; a stopped reader drops pending state events.
                        if (ReaderConfig.stopped) {
                            return;
                        }
                        Logger.log("read_card_status：" + msg.arg1, Logger.DEBUG);
                        resultListener.onCardState(msg.arg1);

                    }
                    break;

                // 读卡成功
                case 30000003:
                    if (resultListener != null) {
                        // obj is always a non-null VeltefenResult here, because notifySuccess
                        // posts failure code -1 instead when the bean is null.
                        VeltefenResult bean = (VeltefenResult) msg.obj;
                        Logger.log(" msg.obj:" + bean.getReqId(), Logger.DEBUG);
                        // release() follows the callback, so the listener sees the result before
                        // teardown.
                        resultListener.onSuccess(bean);
                        //读卡完成之后调用release
                        release();
                    }
                    break;

                // 读卡失败
                case 90000009:
                    Logger.log("ParamsManager.release:" + ReaderConfig.stopped, Logger.DEBUG);
                    if (resultListener != null) {
                        if (ReaderConfig.stopped) {
                            return;
                        }
                        int errCode = msg.arg1;
                        Logger.log("读卡失败，错误码:" + errCode, Logger.DEBUG);
                        // obj is the bizId passed to notifyFailure; notifyFailureCode passes an
                        // empty string. The text comes from ErrorMessages.
                        String bizId = (String) msg.obj;
                        resultListener.onFailed(errCode, ErrorMessages.getErrorMessage(errCode), bizId);
                        release();
                    }
                    break;

                /**
                 * ## 用于通知调用者 SDK 初始化成功
                 */
                case 20000000:
                    // Reads the field once, so the null check and the call use the same reference.
                    OnEidInitListener listener = initListener;
                    if (listener != null) {
                        listener.onSuccess();
                    }
                    break;

                /**
                 * # 用于通知调用者 SDK 初始化失败及返回错误原因
                 */
                case 21111111:
                    // arg1 holds the code; notifyInitFailure also stored it in
                    // ReaderConfig.errorCode.
                    if (initListener != null) {
                        int errCode = msg.arg1;
                        Logger.log("初始化失败，错误码:" + errCode, Logger.DEBUG);
                        initListener.onFailed(errCode);
                    }
                    break;
            }
        }
    };
    /**
     * 初始化
     *
     * @param initParams 初始化时需要传递的相关参数
     * @param listener   初始化结果回调 监听
     */
    public void init(VeltefenInitParams initParams, OnEidInitListener listener) {

        // Stored before any check, so even early parameter failures reach this listener.
        initListener = listener;
        int code = 0;
        String appId;
        int credibleEnv;
        int billingModel;

        // Any exception while checking or configuring, including a null initParams, is reported as
        // -93003.
        try {
            // Clears both flags, so a reader stopped earlier can be used again after a new init.
            ReaderConfig.stopped = false;
            ReaderConfig.cancelled = false;
            ReaderConfig.context = initParams.getContext();

            appId = initParams.getAppid();
            credibleEnv = initParams.getEnvIdCode();
            String serverIp = initParams.getIp();

            // 端口号
            int serverPort = initParams.getPort();

            Logger.log("~~~~~~~~~appid~~~~~SN~~~~~" + initParams.toString(), Logger.INFO);


            //判断参数合法性：android端上下文为空或服务器地址为空
            if (ReaderConfig.context == null ||
                    TextUtils.isEmpty(serverIp)) {
                // A null context or a blank server address gives -13008.
                notifyInitFailure(-13008);
                return;
            }


            // 判断参数合法性：AppID 为空
            if (appId == null) {
                //appId不能为空
                notifyInitFailure(-13003);
                return;
            }


            serverIp = serverIp.trim();
            // The checks below use the trimmed values, so surrounding spaces do not count toward
            // appId's required 20 characters; a wrong length or a failed
            // InputValidator.isValidAppId gives -13003, the same code as a null appId.
            appId = appId.trim();


            //判断参数合法性：AppID 无效
            if ((appId.length() != 20 || !InputValidator.isValidAppId(appId))) {
                //appId无效
                notifyInitFailure(-13003);
                return;
            }

            // 判断参数合法性：端口号等
            if (!InputValidator.isValidIp(serverIp)
                    || !(serverPort > 1 && serverPort <= 65535)
                    || !isAcceptedCode(credibleEnv)) {

                //invalid参数配置
                notifyInitFailure(-13009);
                // Reached when the address fails InputValidator.isValidIp, the port is outside
                // 2..65535 (for example 1 is rejected and 443 accepted), or credibleEnv is not
                // accepted by isAcceptedCode.
                return;
            }


            // 远程服务器 地址和端口好,用于socket 连接
            SocketConnection.getInstance().setHost(serverIp);
            // Host and port are stored on the shared SocketConnection singleton, so a later init
            // overwrites them for every user of that instance.
            SocketConnection.getInstance().setPort(serverPort);

            // Read before the logging setup below; only value 1 needs a writable log directory.
            billingModel = ReaderConfig.jniReader.getBillingModel();

        } catch (Exception e) {
            //初始化失败
            notifyInitFailure(-93003);
            return;
        }


        // Stays empty unless the billing model is 1; otherwise it becomes the external storage
        // path passed to initSdk.
        String logPath = "";
        //计费模式为1时，需要可写的日志目录
        if (billingModel == 1) {
            try {
                // The runtime permission check runs only on Android M and later; on earlier
                // versions it is skipped.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)//判断Android版本
                        && (PackageManager.PERMISSION_GRANTED !=
                        ReaderConfig.context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))) { //判断是否存在写入状态权限，用于日志路径写入
                    notifyInitFailure(-93011);
                    return;
                }
                // An existing directory is reused; if mkdirs fails, init fails with -93011.
                logPath = Environment.getExternalStorageDirectory().toString() + "/veltefen";
                File dir = new File(logPath);
                if (!dir.exists()) {
                    // 尝试创建目录
                    if (!dir.mkdirs()) {
                        notifyInitFailure(-93011);
                        return;
                    }
                }
            } catch (Exception e) {
                try {
                    notifyInitFailure(-93011);
                } catch (Exception ignore) {
                    notifyInitFailure(-93003);
                }
                return;
            }
        }

        try {
            // The flags become ints: debug gives 0 and otherwise 1, business gives 2 and otherwise
            // 1. The signature and device fingerprint come from the context and DeviceInfo.
            code = ReaderConfig.jniReader.initSdk(appId,
                    ReaderConfig.debug ? 0 : 1,
                    ReaderConfig.business ? 2 : 1,
                    ReaderConfig.protocol, credibleEnv, "", "", "", 128, logPath, SignatureHelper.getSignature(ReaderConfig.context), DeviceInfo.getDeviceFingerprint());

            // Callbacks are registered in a fixed order (card, socket, monitor, timestamp, fmt),
            // each only after the previous step returned 0, so the first nonzero code ends the
            // chain unchanged; for example, if registerSocketCallback returns 5, the last three
            // registrations are skipped and init fails with 5.
            if (code == 0) {
                //注册回调 - card
                code = ReaderConfig.jniReader.registerCardCallback();

            }
            if (code == 0) {
                //注册回调 - socket
                code = ReaderConfig.jniReader.registerSocketCallback();
            }
            if (code == 0) {
                //注册回调 - monitor
                code = ReaderConfig.jniReader.registerMonitorCallback();
            }

            if (code == 0) {
                //注册回调 - timestamp
                code = ReaderConfig.jniReader.registerTimestampCallback();
            }
            if (code == 0) {
                //注册回调 - fmt
                code = ReaderConfig.jniReader.registerFmtCallback();
            }

            //初始化Code
            Logger.log("初始化Code:" + code, Logger.DEBUG);
            // Stored whether or not init succeeded, together with appid and envId.
            ReaderConfig.errorCode = code;
            ReaderConfig.appid = appId;
            ReaderConfig.envId = credibleEnv;


            if (code == 0) {
                notifyInitSuccess();
            } else {
                // Native codes reach the init listener unchanged.
                notifyInitFailure(code);
            }

        } catch (Exception ignore) {
            //初始化失败
            notifyInitFailure(-93003);
            return;
        }
    }

    /**
     * 添加获取读卡结果的接口
     *
     * @param listener 读卡结果回调接口
     */
    public void setResultListener(OnGetResultListener listener) {
        // Setting the same listener again does nothing; passing null clears it.
        if (listener != resultListener) {
            resultListener = listener;
        }
    }


    /**
     * # 用于通知调用者 SDK 开始读卡
     */
    public void startReading() {
        Logger.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~开始读卡~~~~~~~~~~~~~~~~~~~~~~~~~~~~~", Logger.DEBUG);
        // startReading and executeApdu post nothing once stopped.
        if (ReaderConfig.stopped) {
            return;
        }
        handler.sendEmptyMessage(10000001);
    }

    /**
     * # 用于通知调用者 SDK 指令执行
     */
    public void executeApdu() {
        Logger.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~指令执行~~~~~~~~~~~~~~~~~~~~~~~~~~~~~", Logger.DEBUG);
        if (ReaderConfig.stopped) {
            return;
        }
        handler.sendEmptyMessage(10000002);
    }



    /**
     * Posts a read success. A null bean becomes failure code -1 instead. Before posting, it clears
     * cancelled and resets ReadStateManager so the next read starts from a reset state.
     */
    public void notifySuccess(VeltefenResult bean) {
        if (ReaderConfig.stopped) {
            return;
        }
        if (bean == null) {
            notifyFailureCode(-1);
            return;
        }
        //更新读卡状态为：读卡无效
        ReaderConfig.cancelled = false;
        ReadStateManager.getInstance().reset();
        Logger.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~读卡成功~~~~~~~~~~~~~~~~~~~~~~~~~~~~~", Logger.DEBUG);

        Message msg = new Message();
        msg.what = 30000003;
        msg.obj = bean;

        handler.sendMessage(msg);
    }



    /**
     * Failure without a business id; the listener receives an empty bizId.
     */
    public void notifyFailureCode(int code) {
        notifyFailure(code, "");
    }


    public void notifyFailure(int code, String bizId) {

        // Logging happens before the stopped check, so a stopped reader still logs the failure but
        // posts nothing.
        Logger.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~读卡失败~~~~~~~~~~~~~~~~~~~~~~~~~~~~~错误码:" + code + "bizid:" + bizId, Logger.DEBUG);
        if (ReaderConfig.stopped) {
            return;
        }
        //更新读卡状态为：读卡无效
        ReaderConfig.cancelled = false;
        ReadStateManager.getInstance().reset();

        Message msg = new Message();
        msg.what = 90000009;
        msg.arg1 = code;
        msg.obj = bizId;

        handler.sendMessage(msg);

    }

    /**
     * Init notifications ignore stopped, unlike read notifications.
     */
    public void notifyInitSuccess() {
        handler.sendEmptyMessage(20000000);
    }

    public void notifyInitFailure(int code) {
        Message msg = new Message();
        msg.what = 21111111;
        msg.arg1 = code;
        // errorCode is updated at once on the calling thread, before the listener runs.
        ReaderConfig.errorCode = code;
        handler.sendMessage(msg);
    }

    public void notifyCardState(int state) {
        Logger.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~卡片状态~~~~~~~~~~~~~~~~~~~~~~~~~~~~~" + state, Logger.DEBUG);
        Logger.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~卡片状态13~~~~~~~~~~~~~~~~~~~~~~~~~~~~~" + ReaderConfig.cardState, Logger.DEBUG);

        // A repeated state is dropped, so the listener sees only changes; for example, states 2,
        // 2, 3 deliver 2 and then 3. cardState changes only when a message is posted.
        if (ReaderConfig.stopped || ReaderConfig.cardState == state) {
            return;
        }
        //补充读卡状态更新的地方，当读卡状态和当前读卡状态一致的情况下，不需要做UI更新
        ReaderConfig.cardState = state;
        // obtainMessage takes a pooled Message; the state travels in arg1.
        handler.sendMessage(handler.obtainMessage(10000003, state, 0));
    }

    /**
     * Returns true only for the eight listed credibleEnv values; any other value, 0 included,
     * returns false, and init then fails with -13009.
     */
    public final boolean isAcceptedCode(int code) {
        switch (code) {
            case 0x10c:
                return true;
            case 0x5858:
                return true;
            case 0x68be:
                return true;
            case 0x6de7:
                return true;
            case 0xcc4e:
                return true;
            case 0xcde1:
                return true;
            case 0xd22f:
                return true;
            case 0xe811:
                return true;
            default:
                return false;

        }
    }
}
