/*
 * Runs the read loop on the EIDReadCardJNI it wraps. Each attempt opens a new TCP connection,
 * calls the native read and closes the socket, until a positive result or maxReadAttempts. A TCP
 * failure ends the loop at once, without retrying. At the end it reports success or failure and
 * closes the card and socket again.
 */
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
        int flag = 0;
        // Reset so each run gets the full maxReadAttempts.
        this.jni.readAttempts = 0;
        try{

        while (flag <= 0) {
        LogUtil.log("  while 1  "+this.jni.serverIp);
        int tcpFlag = this.jni.connectTcp(this.jni.serverIp, this.jni.serverPort);
        LogUtil.log("   11111111111111  tcpflag " + tcpFlag);
        // Reported immediately with the TCP code, and the card is closed.
        if (tcpFlag != 0) {
        this.jni.reportReadFailed(tcpFlag);
        this.jni.closeNfc();
        return;
        }
        LogUtil.log("tcpflag    "+tcpFlag);
        LogUtil.log("readCard   \u5f00\u59cb "+this.jni.requestId+"   mimei "+this.jni.deviceImei+"  mcid "+this.jni.certificateId);

        this.jni.readStartTime = System.currentTimeMillis();
        flag = this.jni.readCardJNI(this.jni.certificateId, this.jni.deviceImei, this.jni.requestId, this.jni.readFlags, this.jni.readStartTime, this.jni.extraFlag, 1);
        this.jni.closeTcpSocket();
        this.jni.readAttempts += 1;
        LogUtil.log("  while 2 flag  "+ flag+"  readnum  "+this.jni.readAttempts);
        // For example, with maxReadAttempts 3 and results -5, -5, 2, the third attempt succeeds.
        // With -5 three times, the loop stops and -5 is reported.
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

        if (flag > 0){
        LogUtil.log("readCard  1 flag "+flag);

        // The request id, not data from the card, is what goes to onReadSuccess.
        this.jni.cardData = this.jni.requestId;
        this.jni.onReadSuccess(this.jni.cardData);
        }
        else{
        this.jni.reportReadFailed(flag);
        }

        try
        {
        this.jni.closeNfc();
        this.jni.closeTcpSocket();
        }
        catch (Exception ex)
        {
        // Close errors are reported as -54003, even after a success message has already been
        // posted.
        this.jni.reportReadFailed(-54003);
        }

        }
}
