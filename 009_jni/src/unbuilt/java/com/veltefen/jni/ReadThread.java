/*
 * Runs one card-reading session on the shared reader object. It connects over TCP to serverIp and
 * serverPort, reads with readCardJNI when isNfc is set or cardType is 1 and with readEidCard
 * otherwise, and reports success with deviceMac or failure with the final flag.
 */
package com.veltefen.jni;

import com.veltefen.idocr.util.Logger;

final class ReadThread implements Runnable {
    final EIDReadCardJNI reader;

    ReadThread(EIDReadCardJNI reader) {
        this.reader = reader;
    }

    @Override
    public final void run() {
        int flag = 0;
        // lastResult counts the attempts made in this run, so retryLimit applies to each run
        // separately.
        this.reader.lastResult = 0;
        try {
            while (true) {
                // A positive flag from the previous read means success and ends the loop. Zero or
                // a negative value leads to another connect and read.
                if (flag > 0) {
                    break;
                }

                Logger.log("  while 1  " + this.reader.serverIp);
                int tcpflag = EIDReadCardJNI.connectTcp(this.reader, this.reader.serverIp, this.reader.serverPort);
                Logger.log("   11111111111111  tcpflag " + tcpflag);
                if (tcpflag == 0) {

                    Logger.log("tcpflag    " + tcpflag);
                    Logger.log("readCard   开始 " + this.reader.deviceMac + "   mimei " + this.reader.deviceSerial + "  mcid " + this.reader.deviceId);
                    this.reader.lastTime = System.currentTimeMillis();
                    if (this.reader.isNfc || this.reader.cardType == 1) {
                        flag = this.reader.readCardJNI(this.reader.deviceId, this.reader.deviceSerial, this.reader.deviceMac, this.reader.requestId, this.reader.lastTime, this.reader.counter, 1);
                    } else {
                        flag = this.reader.readEidCard(this.reader.deviceId, this.reader.deviceMac, this.reader.deviceModel);
                    }
                    // The reader is released after every attempt, before the next reconnect.
                    EIDReadCardJNI.releaseReader(this.reader);
                    this.reader.lastResult++;
                    Logger.log("  while 2 flag  " + flag + "  readnum  " + this.reader.lastResult);
                    // For example, with retryLimit 3 and every read returning 0, lastResult goes
                    // 1, 2, 3, the loop breaks, and flag 0 is reported as a failure.
                    if (this.reader.lastResult >= this.reader.retryLimit) {
                        break;
                    }
                } else {
                    // When the connect fails, tcpflag is reported and the method returns early, so
                    // onReadFinished is not called on this path.
                    this.reader.notifyFailure(tcpflag);
                    EIDReadCardJNI.closeSocket(this.reader);
                    return;
                }
            }
        } catch (Exception e) {
            // An exception is reported as -1 below, after the same cleanup.
            flag = -1;
        }
        if (flag > 0) {
            Logger.log("readCard  1 flag " + flag);
            this.reader.pendingText = this.reader.deviceMac;
            EIDReadCardJNI.notifySuccess(this.reader, this.reader.pendingText);
        } else {
            this.reader.notifyFailure(flag);
        }
        try {
            EIDReadCardJNI.closeSocket(this.reader);
            EIDReadCardJNI.releaseReader(this.reader);
        } catch (Exception e) {
            // This can follow a result that was already reported, so a listener may get success
            // and then -54003.
            this.reader.notifyFailure(-54003);
        }
        // Every path that reaches this line calls it, including the exception path.
        EIDReadCardJNI.onReadFinished(this.reader);
    }
}
