/*
 * Maps an integer reader or service result code to a Chinese, user-facing message saying what went
 * wrong and what to do next. The method checks code -1 first, then picks the text with an
 * exact-match switch. Codes that match no case get a generic message pointing to the error-code
 * documentation. No state is held, so calls may come in any order.
 */
package com.veltefen.idocr.card;

public class ReaderErrors {
  /**
   * Every path assigns str, so the empty initial value is never returned. Zero and positive codes
   * have no case and get the default text.
   */
  public static String getErrorMessage(int code) {
    String str = "";
    // Code -1 is tested outside the switch; its message asks the user to keep the document still
    // and realign it with the NFC area.
    if (code == -1) {
      str = "读卡时请勿移动，请将证件对准NFC区域重新读取";
    } else {
      // Cases stacked without a break share one message: for example, -13009 gets the same
      // parameter-error text as -13008. Some separate codes also repeat identical text, such as
      // -13003 and -13013, or -91005 and -93005.
      switch (code) {
        case -35002:
          str = "活体鉴权失败，对照开发文档，检查所填写参数";
          break;
        case -35003:
          str = "电子证件认证失败，请重试";
          break;
        case -35004:
          str = "终端标识重复。";
          break;
        case -35005:
          str = "未获得服务端数据，请重试，如多次尝试无法使用请联系客服";
          break;
        case -35006:
          str = "服务端数据不正确，请重试，如多次尝试无法使用请联系客服";
          break;
        case -35007:
          str = "后台指令执行失败，请重试，如多次尝试无法使用请联系客服";
          break;
        case -35008:
          str = "签名验证失败，请重试，如多次尝试无法使用请联系客服";
          break;
        case -35009:
          str = "未获取到P10数据，请联系我司重新提交P10文件";
          break;
        // -31001 and -31006 cover the verification service receiving no data and a failed document
        // read, and both ask for a fresh read.
        case -31001:
          str = "实证服务未接收到数据，请确保网络正常连接，重新读卡";
          break;
        case -31006:
          str = "读取证件失败读取证件失败,请尝试重新读卡解决";
          break;
        case -23001:
          str = "请确认提供的应用服务端地址正确";
          break;
        // The -2000x codes are network faults (timeouts, connection errors and interruptions), and
        // each tells the user to check connectivity and read again.
        case -20005:
          str = "连接后台服务超时，请确保网络正常连接，重新读卡";
          break;
        case -20001:
          str = "网络连接异常，请确保网络连接正常，重新读卡";
          break;
        case -20002:
          str = "网络异常中断，请确保网络连接正常，重新读卡";
          break;
        case -20003:
          str = "连接时延服务超时，请确保网络正常连接，重新读卡";
          break;
        case -20004:
          str = "连接时延服务异常，请确保网络正常连接，重新读卡";
          break;
        // The -130xx codes concern setup: customer ID, device identifier, authorization, retry
        // count and storage permission. The -13011 text gives the allowed retry range as 1 to 5.
        case -13001:
          str = "未获取到客户ID,请填写正确的Cid或Appid";
          break;
        case -13002:
          str = "未获取到设备标识,请检查App权限，确保有读取手机状态权限";
          break;
        case -13015:
          str = "APP未授权，请联系客服";
          break;
        case -13014:
          str = "设备未授权，请联系客服";
          break;
        case -13013:
          str = "获取到的客户ID无效，请填写正确的CID或APPID";
          break;
        case -13012:
          str = "读取错误，多次尝试无法使用建议联系客服人员";
          break;
        case -13011:
          str = "重复次数无效，重复次数设置范围1-5次";
          break;
        case -13010:
          str = "解析域名异常，填写正确的域名并检查网络是否连接";
          break;
        case -13008:
        case -13009:
          str = "输入参数错误，请对照开发文档，检查所填写参数";
          break;
        case -13007:
          str = "终端存储权限不足,请检查App权限";
          break;
        case -13003:
          str = "获取到的客户ID无效，请填写正确的CID或APPID";
          break;
        case -13004:
          str = "获取设备标识无效，多次尝试无法使用建议联系客服人员";
          break;
        case -91001:
          str = "读卡失败,请重试";
          break;
        case -91005:
          str = "请确保网络环境良好,可尝试切换网络或移动位置调整网络情况，重新读卡";
          break;
        case -91006:
          str = "服务繁忙，请稍后重试";
          break;
        case -91007:
          str = "请重试，如多次尝试无法使用请联系客服";
          break;
        // These four codes share one native-library (JNI) message; -54003 instead gets the generic
        // retry text.
        case -54001:
        case -54002:
        case -54005:
        case -54006:
          str = "JNI环境异常，so文件异常,联系我司。";
          break;
        case -54003:
          str = "请重试，如多次尝试无法使用请联系客服";
          break;
        case -54004:
          str = "初始化网关失败。";
          break;
        case -53002:
          str = "NFC读取异常，请重试";
          break;
        case -53001:
          str = "旅行证件读取异常，请核对三要素是否正确";
          break;
        // Nine -530xx codes map to a single message telling the integrator to use the SDK as the
        // documentation describes.
        case -53006:
        case -53007:
        case -53009:
        case -53010:
        case -53011:
        case -53020:
        case -53030:
        case -53032:
        case -53033:
          str = "参考开发文档，正确使用sdk";
          break;
        // -53031 and -53034 to -53038 concern the Bluetooth card reader: wrong reader, low
        // battery, not connected, unsupported device, already connected, or failed initialization.
        case -53034:
          str = "错误的蓝牙读卡器，请确保读卡器支持sdk功能";
          break;
        case -53035:
          str = "检查电量是否充足，可重新读卡尝试";
          break;
        case -53036:
          str = "请连接蓝牙读卡器在进行读卡";
          break;
        case -53037:
          str = "不支持此设备，请使用实证服务提供的读卡器";
          break;
        case -53038:
          str = "检查设备是否已经被连接，重启设备后尝试";
          break;
        case -53031:
          str = "蓝牙对象初始化异常，可重新调用初始化";
          break;
        // -45001 to -45003 cover the environment code and P10 encryption.
        case -45002:
          str =
              "envIdCode环境码填写错误。请填写读卡配置对应的环境码或联系我司核实处理。";
          break;
        case -45001:
          str = "请检查环境识别码是否正确";
          break;
        case -45003:
          str = "P10加密失败，可重新操作或联系我司核实处理。";
          break;
        case -36001:
          str = "调试错误，请应用对照开发文档进行检查";
          break;
        case -35001:
          str = "重复请求，请重新读卡";
          break;
        case -33004:
        case -33003:
          str = "请尝试重新读卡解决";
          break;
        case -33001:
          str = "电子证照外部认证失败，请尝试重新读卡解决";
          break;
        case -22003:
          str = "数据传输错误，请确保网络正常连接，重新读卡";
          break;
        case -43003:
          str =
              "未获取到电子证照个人信息，如多次尝试无法使用请联系客服";
          break;
        // The -9300x codes cover card reading: wrong document, card not found, callback data
        // error, network trouble, read errors, timeout and unsupported hardware.
        case -93002:
          str = "请使用正确的证件读取";
          break;
        case -93003:
          str =
              "读卡初始化异常,寻找卡片失败，请检查读卡设备是否支持";
          break;
        case -93004:
          str =
              "回调函数数据错误，so文件异常,联系我司";
          break;
        case -93005:
          str =
              "请确保网络环境良好,可尝试切换网络或移动位置调整网络情况，重新读卡";
          break;
        case -93006:
          str = "读取数据异常，请重新读卡";
          break;
        case -93001:
          str =
              "读取超时，请确保网络环境正常或读取时请勿移动卡片";
          break;
        case -93007:
          str =
              "读卡器不具备相应功能";
          break;
        case -93008:
          str =
              "此设备不支持当前功能，请咨询客服";
          break;
        // The -990xx codes deal with device authorization, service activation, disabled return
        // information and generic retries.
        case -99012:
          str =
              "读取失败，请重试";
          break;
        case -99011:
          str =
              "读卡返信息未启用，请联系客服";
          break;
        case -99010:
          str =
              "设备未授权，请联系客服";
          break;
        case -99009:
          str =
              "设备未授权或已过期，请联系客服";
          break;
        case -99008:
          str =
              "服务未开通，请联系客服";
          break;
        case -99002:
        case -99001:
          str =
              "请重试，如多次尝试无法使用请联系客服";
          break;
        case -95001:
          str =
              "请求服务异常，建议重试。";
          break;
        // Any unlisted code lands here, including zero or positive values. For example, -12345
        // returns this text, so a new code keeps getting it until a case is added.
        default:
          str =
              "读卡失败，可根据错误码查看错误码文档查看具体错误信息。";
          break;
      }
    }

    return str;
  }
}
