package com.veltefen.jni;

import com.veltefen.idocr.util.LogUtil;

final class ReadCardTask implements Runnable
{
    final EIDReadCardJNI jni;

ReadCardTask(EIDReadCardJNI jni)
        {
        this.jni = jni;
        }


@Override
public final void run()
        {
        int i = 0;
        this.jni.readAttempts = 0;
        try{

        while (i <= 0) {
        LogUtil.log("  while 1  "+this.jni.serverIp);
        int j = this.jni.connectTcp(this.jni.serverIp, this.jni.serverPort);
        LogUtil.log("   11111111111111  tcpflag " + j);
        if (j != 0) {
        this.jni.reportReadFailed(j);
        this.jni.closeNfc();
        return;
        }
        LogUtil.log("tcpflag    "+j);
        LogUtil.log("readCard   \u5f00\u59cb "+this.jni.requestId+"   mimei "+this.jni.deviceImei+"  mcid "+this.jni.certificateId);

        this.jni.readStartTime = System.currentTimeMillis();
        i = this.jni.readCardJNI(this.jni.certificateId, this.jni.deviceImei, this.jni.requestId, this.jni.readFlags, this.jni.readStartTime, this.jni.extraFlag, 1);
        this.jni.closeTcpSocket();
        this.jni.readAttempts += 1;
        LogUtil.log("  while 2 flag  "+ i+"  readnum  "+this.jni.readAttempts);
        if (this.jni.readAttempts >= this.jni.maxReadAttempts) {
        break;
        }
        }

        }
        catch (Exception ex)
        {
        this.jni.reportReadFailed(-1);
        return;
        }

        if (i > 0){
        LogUtil.log("readCard  1 flag "+i);

        this.jni.cardData = this.jni.requestId;
        this.jni.onReadSuccess(this.jni.cardData);
        }
        else{
        this.jni.reportReadFailed(i);
        }

        try
        {
        this.jni.closeNfc();
        this.jni.closeTcpSocket();
        }
        catch (Exception ex)
        {
        this.jni.reportReadFailed(-54003);
        }

        }
}
