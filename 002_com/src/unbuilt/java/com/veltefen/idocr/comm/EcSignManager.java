/*
 * Runs two signing flows that combine an encrypted TCP exchange with a server, an external wallet
 * app opened by URL, and HTTP polling. In the web flow, readWebEc checks its input and starts a
 * worker thread. That thread runs processWebEc, which sends an encrypted request, collects a
 * framed reply and opens the wallet. From then on, handler messages call queryResult, whose HTTP
 * replies come back through callback, and callback either opens the wallet for signing, schedules
 * another poll or ends the flow. In the eID flow, readEidSign runs eIDSign, which reads eID info
 * through TeIDSignEngine, exchanges one encrypted packet with the server and signs the reply
 * locally. Both flows share the singleton's fields and report every failure through failWith.
 */
package com.veltefen.idocr.comm;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import cn.eid.mobile.opensdk.openapi.TeIDSignEngine;
import cn.eid.mobile.opensdk.openapi.req.ReqParams;
import cn.eid.mobile.opensdk.openapi.resp.StringResult;
import cn.eid.mobile.opensdk.openapi.resp.TeIDResultCode;

import com.veltefen.idocr.sdk.bean.VeltefenResult;
import com.veltefen.jni.EIDReadCardJNI;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

/**
 * A single shared instance holds the state of the current flow. That state is read and written
 * from the worker thread, the main-thread handler and the HTTP callback.
 */
public class EcSignManager extends BaseSignTask{

    /**
     * Created lazily by getInstance.
     */
    public static EcSignManager instance;

    /**
     * The wallet URL prefixes. openWallet appends its payload to these strings directly, without
     * any encoding.
     */
    public String getEidCodeUrl = "wallet://com.huawei.wallet/openwallet?action=com.huawei.wallet.action.geteidcode&request=";
    public String eidSignUrl ="wallet://com.huawei.wallet/openwallet?action=com.huawei.wallet.action.eidsign&sign=";
    /**
     * A fresh random id with no dashes, made in processWebEc. It goes inside the encrypted request
     * and is sent as serialNumber in every poll that follows.
     */
    public String ecUUID = "";
    /**
     * Filled by callback from a successful "sign" poll's msg, then used by handler message 658 to
     * open the wallet for signing.
     */
    public String signdata = "";
    /**
     * Poll counters. processWebEc resets both to zero, queryResult increments them before each
     * request, and handler compares them against 20 and 10.
     */
    public int ecCount = 0;
    public int signPassCount = 0;
    /**
     * signPacket is the string from buildRequestId, and both flows pass it on as the data to be
     * signed.
     */
    public String signPacket, dataToDisplay;
    public int queryServerPort =10999;
    /**
     * Set to "3" by readWebEc and to "4" by readEidSign, and reported with every status through
     * TcpManager.sendRequest. Because of this, the flow must set it before failWith can run.
     */
    public String  opType;//业务类型
    /**
     * Assigned only in readEidInfo, and performSign uses it. eIDSign therefore calls readEidInfo
     * before performSign.
     */
    public TeIDSignEngine teIDSignEngine;


    /**
     * Double-checked locking means only the first callers ever enter the synchronized block.
     */
    public static EcSignManager getInstance() {

        if (instance == null)
            synchronized (EcSignManager.class) {
                if (instance == null)
                    instance = new EcSignManager();
            }
        return instance;
    }

    /**
     * Posts to the main looper, so delayed polls run on the UI thread. Each poll's reply, through
     * callback, schedules the next message, and this makes the polling loop.
     */
    public Handler  handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message message) {
            switch (message.what){
                // 查询签名码
                case 60000001:
                    //唤起华为钱包SignPass获取签名码的次数
                    if(signPassCount<10) {
                        queryResult(ecUUID ,0);
                    }else{
                        failWith(-35005);
                    }
                    break;
                // 查询签名结果
                case 60000002:
                    // In the same way, up to twenty EcertResult queries are sent before the flow
                    // fails with -35005.
                    if(ecCount < 20){
                        queryResult(ecUUID ,1);
                    }else {
                        failWith(-35005);
                    }
                    break;
                // 已取得签名码，唤起钱包签名
                case 658:

                    // Type 1 makes openWallet schedule result polling (60000002) after 3000 ms
                    // instead of more signature-code polling.
                    openWallet(eidSignUrl,signdata,1);

                    break;


            }
        }
    };

    /**
     * 构造请求id
     */
    public  static String buildRequestId(String requestId, String dataToDisplay, String bizType) {

        // Builds "timestamp:id:deviceInfo:display:123", where a random 32-hex-character UUID takes
        // the id's place when requestId is empty. For example, requestId "abc" and display "pay"
        // give "<14-digit time>:abc:<deviceInfo>:pay:123". The bizType argument does not change
        // the result.
        String ruquestID="";
        if (TextUtils.isEmpty(requestId)) {
            if(TextUtils.isEmpty(bizType)) {

                ruquestID= currentTimestamp() + ":" + UUID.randomUUID().toString().replace("-", "") + ":" + SdkConfig.deviceInfo + ":" + dataToDisplay + ":123";
            }else{
                ruquestID= currentTimestamp() + ":" + UUID.randomUUID().toString().replace("-", "") + ":" + SdkConfig.deviceInfo + ":" + dataToDisplay + ":123";
            }
        }else {
            ruquestID =currentTimestamp() + ":" + requestId + ":" + SdkConfig.deviceInfo + ":" + dataToDisplay + ":123";
        }
        return ruquestID;
    }

    public static String currentTimestamp() {

        // A new formatter is made on each call, and the result always has 14 digits in local time.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        return formatter.format(date);
    }


    /**
     * Pads to at least two digits, so 1 gives "01" and 12 gives "12", while 100 would give three
     * digits. processWebEc uses it to number reply frames.
     */
    public static String formatTwoDigits(int i) {
        DecimalFormat decimalFormat=new java.text.DecimalFormat("00");
        return decimalFormat.format(i);
    }



    //读取卡eID信息
    private String readEidInfo() {
        // Returns an empty string whenever the engine does not return RC_00, and eIDSign treats
        // that empty string as failure -33003.
        String resultStr = "";
        ReqParams reqParams = new ReqParams();
        reqParams.setServiceId("dsfdsfsf");
        // Storing the engine here is what lets performSign run later.
        teIDSignEngine = TeIDSignEngine.eID_GetInstance(SdkConfig.appContext);
        StringResult stringResult =new StringResult();
        long result = teIDSignEngine.eID_GetInfo(reqParams,stringResult);
        if(TeIDResultCode.RC_00.getIndex() == result){
            resultStr = stringResult.data;
        }
        return resultStr;
    }

    /**
     * bizType tells apart the two kinds of poll: "sign" polls for the wallet's signature code, and
     * any other value polls for the final result.
     */
    public RequestListener callback = new RequestListener() {
        @Override
        public void onSuccess(String bizType, String content) {

            try {
                LogUtil.log(" type " + bizType + "     onSuccess "+content ,LogUtil.levelDebug);
                if(!TextUtils.isEmpty(content)) {

                    JSONObject response = new JSONObject(content);
                    // JSONObject.get throws when "result" is absent, so such a reply ends in the
                    // catch below with -35006.
                    LogUtil.log("eid:" + response.get("result").toString(), LogUtil.levelDebug);

                    if("sign".equals(bizType)){

                        // A "Y" result with a non-empty msg means the signature code is ready. An
                        // empty msg means it is not ready yet, so the same query runs again after
                        // 500 ms.
                        if(response.has("result") && "Y".equals(response.get("result").toString())){

                            if(!TextUtils.isEmpty(response.getString("msg"))){

                                signdata = response.getString("msg");
                                handler.sendEmptyMessageDelayed(658, 500);
                            }else {
                                handler.sendEmptyMessageDelayed(60000001, 500);
                            }

                        }else{
                            // For a result other than "Y", msg holds an error code, such as
                            // "F13001", which parseErrorCode turns into -13001.
                            failWith(parseErrorCode(response.getString("msg")));
                        }

                    }else {

                        // For the result poll, a non-empty msg ends the flow. The result is posted
                        // to ResultDispatcher, and status 999 is sent to the server. An empty msg
                        // polls again after 1 s.
                        if (response.has("result") && "Y".equals(response.get("result").toString())) {

                            if (!TextUtils.isEmpty(response.getString("msg"))) {
                                ResultDispatcher.getInstance().post(new VeltefenResult(SdkConfig.requestId));
                                TcpManager.getInstance().sendRequest(999, opType);

                            } else {
                                handler.sendEmptyMessageDelayed(60000002, 1000);
                            }

                        } else {

                            failWith(parseErrorCode(response.getString("msg")));

                        }
                    }

                }else {
                    LogUtil.log("result为空:" +content, LogUtil.levelDebug);

                    failWith(-35006);
                }

            }catch (Exception e){
                LogUtil.logException(e);
                failWith(-35006);
            }
        }

        // msg must be a decimal error code, because Integer.parseInt runs on it directly.
        @Override
        public void onFail(String msg) {
            LogUtil.log("onFail  " + msg, LogUtil.levelDebug);

            failWith(Integer.parseInt(msg));
        }
    };

    /**
     * Runs on a worker thread. First it connects, then announces the business with type "23", and
     * a non-zero result from either step goes straight to failWith as the status. It then sends
     * the encrypted request, fetches the reply frames and opens the wallet.
     */
    public final void processWebEc(String cid, String reqSN, String seid, String dataToBeSigned, String dataToBeDisplayed, String err) {

        try{

            LogUtil.log("web EC   cid="+cid+"   reqid="+reqSN+"   seid="+seid+"   dataToBeDisplayed="+dataToBeDisplayed+ "    dataToSign="+dataToBeSigned, LogUtil.levelDebug);



            int result = TcpManager.getInstance().connect2();
            if(result == 0) {

                int sendResult = TcpManager.getInstance().sendBizData(cid, reqSN, seid, System.currentTimeMillis(), "23");

                if (sendResult == 0) {

                    String resultStr = "";

                    // Resetting the counters and making a new UUID here gives each run its own
                    // poll budget and serial number.
                    ecCount = 0;
                    signPassCount = 0;
                    ecUUID = UUID.randomUUID().toString().replace("-", "");
                    LogUtil.log("    ecUUID+dataToSign++dataToBeDisplayed   " + ecUUID +";"+  dataToBeSigned+";"+  dataToBeDisplayed, LogUtil.levelDebug);
                    LogUtil.log("str2HexStr   3   "+HexUtils.utf8ToHex(ecUUID + ";" +  dataToBeSigned + ";" + dataToBeDisplayed) , LogUtil.levelDebug);
                    //uuid   +  ;   业务流水号 + ; +待签名信息

                    String encryptStr ;

                    // The plaintext is "uuid;dataToBeSigned;dataToBeDisplayed", with ";err" added
                    // when err is not empty. It is hex-encoded as UTF-8 before encryptJNI is
                    // called with the current channel.
                    if(TextUtils.isEmpty(err)) {
                        encryptStr = EIDReadCardJNI.getInstance().encryptJNI(HexUtils.utf8ToHex(ecUUID + ";" +  dataToBeSigned + ";" + dataToBeDisplayed),
                                1, SdkConfig.currentChannel);
                    }
                    else
                    {
                        encryptStr = EIDReadCardJNI.getInstance().encryptJNI(HexUtils.utf8ToHex(ecUUID + ";" +  dataToBeSigned + ";" + dataToBeDisplayed +";"+err),
                                1, SdkConfig.currentChannel);
                    }

                    LogUtil.log("web EC    encryptStr="+encryptStr, LogUtil.levelDebug);

                    // The reply is decrypted, then turned from bytes to hex to a UTF-8 string,
                    // which gives the header text checked below.
                    String encryptedReply = TcpManager.getInstance().sendAndReceive(HexUtils.hexToBytes(encryptStr));

                    LogUtil.log("web EC    result=" + encryptedReply, LogUtil.levelDebug);
                    byte[] decrypted = EIDReadCardJNI.getInstance().SM4DecryptJNI(encryptedReply, 0);
                    LogUtil.log(" bbf " + decrypted.length, LogUtil.levelDebug);

                    String decryptedHex = HexUtils.bytesToHex(decrypted);

                    LogUtil.log(" readWEBECFun 业务数据解密   resultStrF  " + decryptedHex, LogUtil.levelDebug);

                    //十六进制转utf8
                    resultStr  = HexUtils.hexToUtf8String(decryptedHex);
                    LogUtil.log(" resultStrF resultStrF=" + resultStr, LogUtil.levelDebug);
                    String receiveData = "";
                    //开始分帧获取数据
                    if (!TextUtils.isEmpty(resultStr) && resultStr.startsWith("000000") && resultStr.length() > 6) {
                        LogUtil.log("web EC   resultStrF= "+resultStr, LogUtil.levelDebug);
                        String frameCountStr = resultStr.substring(6, 8);//帧数
                        String dataLenStr = resultStr.substring(8);//数据长度
                        int getNum = Integer.parseInt(frameCountStr);
                        int dataLen = Integer.parseInt(dataLenStr);
                        LogUtil.log("web EC   getNum = " + getNum + "   dataLen = " + dataLen, LogUtil.levelDebug);
                        // Each frame is asked for by sending "FFFFFF" plus its two-digit index as
                        // bytes. For example, frame 2 is "FFFFFF02", which is 4 bytes, and frames
                        // run from 1 to getNum in order.
                        String keyStr = "FFFFFF";
                        StringBuilder receiveDataBuilder = new StringBuilder();

                        for (int i = 1; i <= getNum; i++) {
                            String valueStr = formatTwoDigits(i);
                            String frameReply = TcpManager.getInstance().sendAndReceive(HexUtils.hexToBytes(keyStr + valueStr));

                            LogUtil.log(" 解密完数据  1 " + frameReply, LogUtil.levelDebug);

                            byte[] frameBytes = EIDReadCardJNI.getInstance().SM4DecryptJNI(frameReply, 0);

                            LogUtil.log(" 解密完数据  2 " + frameBytes.length, LogUtil.levelDebug);

                            String frameText = new String(frameBytes, "UTF-8");

                            LogUtil.log(" 解密完数据  3 " + frameText, LogUtil.levelDebug);
                            if (TextUtils.isEmpty(frameText)) {
                                failWith(parseErrorCode(frameText));
                                return;
                            } else if (frameText.startsWith("F") && frameText.length() == 6) {//错误码
                                failWith(parseErrorCode(frameText));
                                return;
                            }
                            receiveDataBuilder.append(frameText);
                        }
                        receiveData = receiveDataBuilder.toString();
                        LogUtil.log("web EC   receiveData = "+receiveData, LogUtil.levelDebug);
                        // With no err, type 0 makes the flow poll for the signature code first.
                        // With err, type 1 skips straight to result polling.
                        if(TextUtils.isEmpty(err)) {
                            // StringBuilder.length counts UTF-16 units, so dataLen must be given
                            // in characters, not bytes. Any mismatch fails with -35006.
                            if (receiveDataBuilder.length() == dataLen) {
                                LogUtil.log("web EC   do  wallet 1  ", LogUtil.levelDebug);
                                openWallet(getEidCodeUrl,receiveData,0);
                            } else {
                                LogUtil.log("web EC receiveData length: " + receiveDataBuilder.length() + " receiveData = " + receiveData + "........dataLen:" + dataLen, LogUtil.levelDebug);

                                failWith(-35006);
                                return;
                            }
                        }else {
                            if (receiveDataBuilder.length() == dataLen) {
                                LogUtil.log("web EC   do  wallet 1  url ", LogUtil.levelDebug);
                                openWallet(getEidCodeUrl,receiveData,1);
                            } else {
                                LogUtil.log("web EC receiveData length: " + receiveDataBuilder.length() + " receiveData = " + receiveData + "........dataLen:" + dataLen, LogUtil.levelDebug);

                                failWith(-35006);
                                return;
                            }
                        }
                    } else if (!TextUtils.isEmpty(resultStr) && resultStr.startsWith("F")) {
                        LogUtil.log("web EC   错误1    ", LogUtil.levelDebug);
                        failWith(parseErrorCode(resultStr));
                        return;
                    } else if (!TextUtils.isEmpty(encryptedReply) && encryptedReply.startsWith("F")) {
                        LogUtil.log("web EC   错误1    ", LogUtil.levelDebug);
                        failWith(parseErrorCode(encryptedReply));
                        return;
                    } else {
                        LogUtil.log("web EC   错误2    ", LogUtil.levelDebug);
                        failWith(parseErrorCode(encryptedReply));
                        return;
                    }
                } else {
                    failWith(sendResult);
                    return ;
                }
            }else{
                failWith(result);
                return ;
            }
        }catch (Exception e){

            // Any exception thrown by the network, the JNI calls or the parsing ends here as
            // -53001.
            failWith(-53001);
            LogUtil.logException(e);
        }
    }

    //唤起钱包获取签名码
    public final void openWallet(String pass, String dataquery,int type) {

        // The payload is joined to the prefix as it is, so it must already be valid inside a URL.
        LogUtil.log("pass:"+dataquery , LogUtil.levelDebug);
        String dataqueryUrl ="";
        dataqueryUrl = pass +  dataquery;
        Intent i = new Intent("android.intent.action.VIEW", Uri.parse(dataqueryUrl));
        i.setFlags(268435456);
        // Uses the application context, not an Activity, to start the view intent.
        SdkConfig.appContext.startActivity(i);
        // Type 0 polls for the signature code after 1 s. Any other type polls for the final result
        // after 3 s.
        if(type ==0) {
            //轮询查询结果
            handler.sendEmptyMessageDelayed(60000001, 1000);
        }else{

            handler.sendEmptyMessageDelayed(60000002, 3000);
        }
    }
    //  错误码转换
    public final int parseErrorCode(String errMsg) {

        // Turns server codes into negative ints. "F13009" becomes -13009, and the bare "22003" and
        // "20002" also become negative. Every other unprefixed number stays positive, and any text
        // that is not a number throws NumberFormatException.
        if (errMsg.equals("22003") || errMsg.equals("20002")) {
            errMsg = "-" + errMsg;
        }
        LogUtil.log(" 错误码   " + errMsg, LogUtil.levelDebug);

        return Integer.parseInt(errMsg.replaceAll("F", "-"));
    }

    public final void queryResult(String serialNumber,int type){

        try {
            // Type 0 counts a SignPass query and sends bizType "sign". Type 1 counts an
            // EcertResult query and sends "dataquery". callback uses that bizType to route the
            // reply.
            String queryURL = "http://" + SdkConfig.serverIp + ":" + queryServerPort + "/idocr-dataquery/query/signpass.do";
            JSONObject bodyJobj = new JSONObject();
            String bizType ="";
            if(type ==0) {
                signPassCount++;
                bodyJobj.put("queryType", "SignPass");
                bizType = "sign";
            }else{

                ecCount++;
                bodyJobj.put("queryType", "EcertResult");
                bizType = "dataquery";
            }
            bodyJobj.put("serialNumber", serialNumber);
            HttpRequestBuilder.getInstance().setUrl(queryURL)
                    .setBizType(bizType)
                    .setBody(bodyJobj.toString())
                    .setListener(callback)
                    .execute();
        } catch (Exception e) {
            LogUtil.logException(e);
        }

    }

    /**
     * Runs on a worker thread. It checks the optional fields, connects, announces the business
     * with type "42", reads eID info, sends the encrypted packet and signs the decrypted reply
     * with the engine.
     */
    public final void eIDSign(String cid, String reqSN, String seid, String dataToBeSigned, String dataToBeDisplayed,String plantid,String signername,String siterid) {

        try{

            // plantid, when given, must be at most 30 characters and contain neither ';' nor '#'.
            // The ';' matters because it separates the fields of the payload built below.
            if(!TextUtils.isEmpty(plantid) && (plantid.length() >30  || plantid.contains(";") || plantid.contains("#"))) {
                failWith(-13009);
            }else if((!TextUtils.isEmpty(plantid) && TextUtils.isEmpty(signername)) || ( TextUtils.isEmpty(plantid) && !TextUtils.isEmpty(signername))) {
                failWith(-13009);
            }else if(!TextUtils.isEmpty(signername) && signername.length() > 18){
                failWith(-13009);
            }else {


                LogUtil.log("eIDSign   cid=" + cid + "   reqid=" + reqSN + "   seid=" + seid, LogUtil.levelDebug);
                int result = TcpManager.getInstance().connect2();
                if (result == 0) {
                    // The device id is sent in the slot named appPackage, and an empty value fails
                    // with -13015.
                    String appPackage = SdkConfig.getDeviceId();
                    LogUtil.log("eIDSign   appPackage " + appPackage, LogUtil.levelDebug);

                    if (TextUtils.isEmpty(appPackage)) {
                        LogUtil.log("eIDSign   appPackage 失败  ", LogUtil.levelDebug);
                        failWith(-13015);
                    } else {
                        LogUtil.log("cid" + cid + "reqid" + reqSN + "seid" + seid, LogUtil.levelDebug);
                        int sendResult = TcpManager.getInstance().sendBizData(cid, reqSN, seid, System.currentTimeMillis(), "42");
                        if (sendResult == 0) {
                            String resultStr = "";
                            String eIDReqPacket = readEidInfo();
                            LogUtil.log("eIDSign   eIDReqPacket  " + eIDReqPacket, LogUtil.levelDebug);
                            if (TextUtils.isEmpty(eIDReqPacket)) {
                                LogUtil.log("eIDSign   eIDReqPacket 失败  ", LogUtil.levelDebug);
                                failWith(-33003);
                            } else {
                                // The fields are joined with ';' in this order: Base64 of the
                                // signed data (NO_WRAP, so no line breaks), the display text, the
                                // eID info, appPackage, siterid, then plantid and signername, each
                                // trimmed or "N/A" when empty.
                                String encryptStr = EIDReadCardJNI.getInstance().encryptJNI(HexUtils.utf8ToHex(Base64.encodeToString(dataToBeSigned.getBytes(), Base64.NO_WRAP) + ";" + dataToBeDisplayed + ";" + eIDReqPacket + ";" + appPackage+ ";" + siterid+ ";" +
                                                (TextUtils.isEmpty(plantid) ? "N/A":plantid.trim())+ ";" +
                                                (TextUtils.isEmpty(signername) ? "N/A":signername.trim()))
                                        , 1, SdkConfig.currentChannel);
                                LogUtil.log("eIDSign   encryptStr=" + encryptStr, LogUtil.levelDebug);

                                String encryptedReply = TcpManager.getInstance().sendAndReceive(HexUtils.hexToBytes(encryptStr));


                                LogUtil.log("eIDSign   result= " + encryptedReply, LogUtil.levelDebug);
                                byte[] decrypted = EIDReadCardJNI.getInstance().SM4DecryptJNI(encryptedReply, 0);
                                LogUtil.log(" eIDSign  bbf " + decrypted.length, LogUtil.levelDebug);

                                String decryptedHex = HexUtils.bytesToHex(decrypted);

                                LogUtil.log(" eIDSign 业务数据解密   resultStrF  " + decryptedHex, LogUtil.levelDebug);
                                //十六进制转utf8
                                resultStr = HexUtils.hexToUtf8String(decryptedHex);
                                LogUtil.log(" eIDSign  resultStrF " + resultStr, LogUtil.levelDebug);
                                // A 6-character reply that starts with F is an error code, such as
                                // "F33001", which becomes -33001. Any other reply is handed to the
                                // engine as the data to sign.
                                if (!TextUtils.isEmpty(resultStr) && (resultStr.length() == 6 && resultStr.startsWith("F"))) {
                                    failWith(Integer.parseInt(resultStr.replace("F", "-")));
                                } else {
                                    LogUtil.log(" eIDSign resultStrF :" + resultStr, LogUtil.levelDebug);

                                    String eidSignPacket = performSign(resultStr);
                                    LogUtil.log(" eIDSign  eidSigmPacket " + eidSignPacket, LogUtil.levelDebug);
                                    if (TextUtils.isEmpty(eidSignPacket)) {
                                        failWith(-33004);
                                    } else {
                                        // Here reqSN holds SdkConfig.requestId, because
                                        // readEidSign passes its arguments in that order.
                                        onSignSuccess(reqSN, eidSignPacket);
                                    }
                                }
                            }

                        } else {
                            failWith(sendResult);

                        }
                    }
                } else {
                    failWith(result);
                }
            }
        }catch (Exception e){

            failWith(-53001);
            LogUtil.logException(e);
        }
    }


    /**
     * Returns an empty string on any engine error, and eIDSign turns that into -33004. It needs
     * teIDSignEngine to have been set by readEidInfo first.
     */
    public final String performSign(String signData){

        StringResult stringResult =new StringResult();
        long result =    teIDSignEngine.eID_PerformSign(signData,stringResult);
        if(TeIDResultCode.RC_00.getIndex() == result){

            return stringResult.data;

        }else{

            LogUtil.log("getSignPacketError"+teIDSignEngine.eID_GetLastError(), LogUtil.levelDebug);
            return "";
        }

    }



    /**
     *  错误回调
     * @param status
     */
    public final void  failWith(int status){

        // Reports the status to the local listener and then to the server along with the current
        // opType.
        onFailed(status);
        TcpManager.getInstance().sendRequest(status, opType);
    }

    /**
     * 读取Web服务端签名所需的数据并唤起钱包
     *
     * @param sequenceId        请求id，为空时随机生成
     * @param dataToBeDisplayed 待签信息，不能为空，不超过140个字符
     */

    public void readWebEc(String sequenceId,String dataToBeDisplayed) {
        // Passing null for extraData keeps the encrypted plaintext to three fields.
        readWebEc(sequenceId,dataToBeDisplayed,null);
    }

    /**
     * 读取Web服务端签名所需的数据并唤起钱包
     *
     * @param sequenceId        请求id，为空时随机生成
     * @param dataToBeDisplayed 待签信息，不能为空，不超过140个字符
     * @param extraData         附加数据（可为空）
     */
    public void readWebEc(String sequenceId, String dataToBeDisplayed,String extraData) {

        // Checks run before onStart, so a rejected call reports its failure without a start
        // callback.
        try {

            LogUtil.log("readWebEC  sequenceId=" + sequenceId+"     dataToBeDisplayed="+dataToBeDisplayed, LogUtil.levelInfo);
            LogUtil.log("   厂商   " + Build.MANUFACTURER, LogUtil.levelDebug);
            // These are shared SdkConfig settings, so they also affect any other flow that reads
            // them.
            SdkConfig.saveImage = false;
            SdkConfig.deviceTag =null;
            SdkConfig.offlineMode = true;
            //赋值业务码为读取web二维码
            opType ="3";

            if (!SdkConfig.isStateValid()) {
                failWith(SdkConfig.netStatus);
                return;
            }

            if (TextUtils.isEmpty(dataToBeDisplayed)) {
                failWith(-13008);
                return;
            }

            // The limit is counted in UTF-16 characters: 140 is accepted and 141 fails with
            // -13009.
            if (dataToBeDisplayed.length() > 140) {
                failWith(-13009);
                return;
            }

            onStart();

            LogUtil.log("  readWEBECImpl   读卡开始  ", LogUtil.levelInfo);

            this.dataToDisplay = dataToBeDisplayed;

            this.signPacket = buildRequestId(sequenceId, dataToBeDisplayed,extraData);

            // When no request id can be parsed, the flow fails with -13002 through onFailed alone,
            // so nothing is reported to the server.
            SdkConfig.requestId = DeviceIdUtil.parseReqId();
            if (!TextUtils.isEmpty(SdkConfig.requestId)) {
                // DNS and TCP work runs on a separate thread, because Android does not allow
                // network calls on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The server address is resolved once from serialNo and kept in
                        // SdkConfig.serverIp for later calls. A lookup failure resets it to null
                        // and reports -13009 locally.
                        if (TextUtils.isEmpty(SdkConfig.serverIp)) {
                            try {
                                SdkConfig.serverIp = InetAddress.getByName(SdkConfig.serialNo).getHostAddress();
                                SdkConfig.netStatus = 0;
                            } catch (UnknownHostException e) {
                                SdkConfig.netStatus = -13009;
                                LogUtil.logException(e);
                                SdkConfig.serverIp = null;
                                onFailed(SdkConfig.netStatus);
                                return;
                            }
                        }
                        // The padding count is 32 minus the session id length. For example, a
                        // 20-character id gets fabPadding(12).
                        String reqSN = SdkConfig.sessionId + HexUtils.fabPadding(32 - SdkConfig.sessionId.length());
                        // signPacket becomes the data to be signed and extraData becomes err,
                        // which decides between the three-field and four-field plaintext.
                        processWebEc(SdkConfig.deviceInfo,SdkConfig.requestId,reqSN,signPacket,dataToDisplay,extraData);
                    }
                }).start();
            } else {
                onFailed(-13002);
            }
        } catch (SecurityException se) {
            failWith(-13002);
            LogUtil.logException(se);
        } catch (Exception e) {
            failWith(-53001);
            LogUtil.logException(e);
        }
    }

    /**
     * 读取eID电子身份认证信息并打包签名
     *
     * @param sequenceId        请求id，为空时随机生成
     * @param dataToBeDisplayed 待签信息，不能为空，不超过140个字符
     * @param planid            可选，须与 signername 同时传入
     * @param signername        可选，须与 planid 同时传入，不超过18个字符
     * @param orderid           可选
     */
    public void readEidSign(String sequenceId, String dataToBeDisplayed, String planid, String signername, String orderid) {

        // Same entry pattern as readWebEc, but it uses opType "4", does not change offlineMode,
        // and starts the thread without checking requestId.
        try {

            SdkConfig.saveImage = false;
            SdkConfig.deviceTag =null;

            opType ="4";
            //状态校验失败直接返回
            if (!SdkConfig.isStateValid()) {
                failWith(SdkConfig.netStatus);
                return;
            }

            //1。校验待签信息
            if (TextUtils.isEmpty(dataToBeDisplayed)) {
                failWith(-13008);
                return;
            }

            // Only the display text is checked before onStart. The planid, signername and orderid
            // rules are checked later, inside eIDSign on the worker thread.
            if (dataToBeDisplayed.length() > 140) {
                failWith(-13009);
                return;
            }

            onStart();

            LogUtil.log("  readeIDSign   读卡开始  ", LogUtil.levelInfo);

            this.dataToDisplay = dataToBeDisplayed;

            this.signPacket = buildRequestId(sequenceId, dataToBeDisplayed, null);

            SdkConfig.requestId = DeviceIdUtil.parseReqId();

            new Thread(new Runnable() {
                @Override
                public void run() {

                    if (TextUtils.isEmpty(SdkConfig.serverIp)) {

                        try {

                            SdkConfig.serverIp = InetAddress.getByName(SdkConfig.serialNo).getHostAddress();
                            SdkConfig.netStatus = 0;
                        } catch (Exception e) {

                            SdkConfig.netStatus = -13009;
                            LogUtil.logException(e);
                            SdkConfig.serverIp = null;
                            onFailed(SdkConfig.netStatus);
                            return;
                        }

                    }

                    String reqSN = SdkConfig.sessionId + HexUtils.fabPadding(32 - SdkConfig.sessionId.length());
                    // planid, signername and orderid reach eIDSign as plantid, signername and
                    // siterid, in that order.
                    eIDSign(SdkConfig.deviceInfo,SdkConfig.requestId,reqSN,signPacket,dataToDisplay,planid,signername,orderid);
                }
            }).start();
        } catch (SecurityException se) {
            failWith(-13002);
            LogUtil.logException(se);
        } catch (Exception e) {
            failWith(-53001);
            LogUtil.logException(e);
        }
    }

}
