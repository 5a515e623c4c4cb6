/*
 * Turns a numeric card-read result code into a user-facing Chinese message through one long
 * else-if chain of exact equality checks that returns at the first match. Because matching is
 * exact, nearby values can give different results: -13003 has its own message, but -13004 falls
 * through to the generic text. Several codes share one message, either grouped in a single
 * condition or repeated across branches, such as -93005 and -93006. Any code not listed, including
 * 0 and positive values, gets a generic failure message that points to the error code
 * documentation. The class has no state and needs no setup before use.
 */
package com.veltefen.reader;

/**
 * Holds only the static lookup, so callers never create an instance.
 */
public class ErrorMessages {
    
    /**
     * 根据错误码获取错误信息
     * @param resultCode 错误码
     * @return 错误信息
     */
    public static String getErrorMessage(int resultCode) {
        // -1 is the only listed code outside the five-digit negative range. Its message tells the
        // user to keep the card still over the NFC area and read again.
        if (resultCode == -1) {
            return "读卡时请勿移动，请将证件对准NFC区域，重新读卡";
        }
        else if (resultCode == -13002) {
            // This message asks the user to check that the app has permission to read the phone
            // state, since no device identifier could be obtained.
            return "未获取到设备标识,请检查App权限，确保有读取手机状态权限";
        }
        else if (resultCode == -13003 || resultCode == -13013) {
            // Both codes share the same message asking for a correct APPID. To add another code to
            // this group, extend the condition rather than add a new branch.
            return "请填写正确的APPID";
        }
        else if (resultCode == -13005) {
            // 不合法的请求类型，请联系客服
            return "不合法的请求类型，请联系客服";
        }
        else if (resultCode == -13008 || resultCode == -13009) {
            // Both parameter-error codes map to one message, which points the developer to the
            // documentation to check the supplied parameters.
            return "输入参数错误，请对照开发文档，检查所填写参数";
        }
        else if (resultCode == -13012) {
            // This message suggests retrying and contacting support only if repeated attempts
            // fail.
            return "读取错误，如多次尝试仍无法使用，请联系客服";
        }
        else if (resultCode == -13014) {
            // 设备未授权，请联系客服
            return "设备未授权，请联系客服";
        }
        else if (resultCode == -13015) {
            // APP未授权，请联系客服
            return "APP未授权，请联系客服";
        }
        else if (resultCode == -13016) {
            // 请填写正确的设备型号
            return "请填写正确的设备型号";
        }
        else if (resultCode == -13019) {
            // 请配置正确的厂商id
            return "请配置正确的厂商id";
        }
        else if (resultCode == -13020) {
            // 获取的包名空或长度超过255
            return "获取的包名空或长度超过255";
        }
        else if (resultCode == -16201 || resultCode == -16202 || resultCode == -16203 || resultCode == -16204) {
            // 请联系客服开通相应权限
            return "请联系客服开通相应权限";
        }
        else if (resultCode == -16205) {
            // 不合法的reqid版本，请联系客服
            return "不合法的reqid版本，请联系客服";
        }
        else if (resultCode == -16303 || resultCode == -16304 || resultCode == -16305) {
            // 设置的参数含义冲突，请咨询客服
            return "设置的参数含义冲突，请咨询客服";
        }
        else if (resultCode == -20001 || resultCode == -20003 || resultCode == -20004 || resultCode == -22003 || resultCode == -31001) {
            // 请确保网络连接正常，重新读卡
            return "请确保网络连接正常，重新读卡";
        }
        else if (resultCode == -31003) {
            // The -31003 text uses an ASCII comma, not the full-width comma used by most messages.
            // Keep this in mind if callers compare message strings.
            return "读取证件失败,请尝试重新读卡解决";
        }
        else if (resultCode == -31006) {
            // 未解析到身份信息，请尝试重新读卡
            return "未解析到身份信息，请尝试重新读卡";
        }
        else if (resultCode == -31009) {
            // 已激活的设备重复激活，请联系客服
            return "已激活的设备重复激活，请联系客服";
        }
        else if (resultCode == -33001 || resultCode == -33003 || resultCode == -33004) {
            // 请尝试重新读卡解决
            return "请尝试重新读卡解决";
        }
        else if (resultCode == -33005) {
            // 指令拼接长度超出最大长度,请尝试重新读卡解决
            return "指令拼接长度超出最大长度,请尝试重新读卡解决";
        }
        else if (resultCode == -33008) {
            // 验签服务端签名失败,请联系客服
            return "验签服务端签名失败,请联系客服";
        }
        else if (resultCode == -35001) {
            // 重复请求，请重新读卡
            return "重复请求，请重新读卡";
        }
        else if (resultCode == -35006) {
            // 解析服务端指令异常，请联系客服
            return "解析服务端指令异常，请联系客服";
        }
        else if (resultCode == -35007) {
            // 调用接口返回信息为空，请联系客服
            return "调用接口返回信息为空，请联系客服";
        }
        else if (resultCode == -35009) {
            // 未获取到P10数据，请联系客服
            return "未获取到P10数据，请联系客服";
        }
        else if (resultCode == -35010) {
            // 读卡异常，请联系客服
            return "读卡异常，请联系客服";
        }
        else if (resultCode == -35011) {
            // 读卡异常，请尝试重新读卡解决
            return "读卡异常，请尝试重新读卡解决";
        }
        else if (resultCode == -36001) {
            // 调试错误，请应用对照开发文档进行检查
            return "调试错误，请应用对照开发文档进行检查";
        }
        else if (resultCode == -36006) {
            // 设备授权码无效，请联系客服
            return "设备授权码无效，请联系客服";
        }
        else if (resultCode == -45001) {
            // 请检查环境识别码是否正确
            return "请检查环境识别码是否正确";
        }
        else if (resultCode == -53001) {
            // 旅行证件读取异常，请核对三要素是否正确
            return "旅行证件读取异常，请核对三要素是否正确";
        }
        else if (resultCode == -53002) {
            // NFC读取异常，请重试
            return "NFC读取异常，请重试";
        }
        else if (resultCode == -54003) {
            // 请重试，如多次尝试无法使用请联系客服
            return "请重试，如多次尝试无法使用请联系客服";
        }
        else if (resultCode == -91001) {
            // 请重试，如多次尝试无法使用请联系客服
            return "请重试，如多次尝试无法使用请联系客服";
        }
        else if (resultCode == -91005) {
            // 请确保网络环境良好,可尝试切换网络或移动位置调整网络情况，重新读卡
            return "请确保网络环境良好,可尝试切换网络或移动位置调整网络情况，重新读卡";
        }
        else if (resultCode == -91006) {
            // 服务繁忙，请稍后重试
            return "服务繁忙，请稍后重试";
        }
        else if (resultCode == -91007) {
            // 请重试，如多次尝试无法使用请联系客服
            return "请重试，如多次尝试无法使用请联系客服";
        }
        else if (resultCode == -93001) {
            // 读取超时，请确保网络环境正常或读取时请勿移动卡片
            return "读取超时，请确保网络环境正常或读取时请勿移动卡片";
        }
        else if (resultCode == -93002) {
            // 请使用正确的证件读取
            return "请使用正确的证件读取";
        }
        else if (resultCode == -93003) {
            // 未寻到证件，请将证件对准NFC区域，重新读卡
            return "未寻到证件，请将证件对准NFC区域，重新读卡";
        }
        else if (resultCode == -93005) {
            // 请确保网络环境良好,可尝试切换网络或移动位置调整网络情况，重新读卡
            return "请确保网络环境良好,可尝试切换网络或移动位置调整网络情况，重新读卡";
        }
        else if (resultCode == -93006) {
            // 请确保网络环境良好,可尝试切换网络或移动位置调整网络情况，重新读卡
            return "请确保网络环境良好,可尝试切换网络或移动位置调整网络情况，重新读卡";
        }
        else if (resultCode == -93011) {
            // 应用无存储权限
            return "应用无存储权限";
        }
        else if (resultCode == -99002) {
            // 请重试，如多次尝试无法使用请联系客服
            return "请重试，如多次尝试无法使用请联系客服";
        }
        else if (resultCode == -99008) {
            // 服务未开通，请联系客服
            return "服务未开通，请联系客服";
        }
        else if (resultCode == -99009) {
            // 设备未授权或已过期，请联系客服
            return "设备未授权或已过期，请联系客服";
        }
        else if (resultCode == -99011) {
            // 读卡返信息未启用，请联系客服
            return "读卡返信息未启用，请联系客服";
        }
        else if (resultCode == -99012) {
            // 读取失败，请重试
            return "读取失败，请重试";
        }
        else if (resultCode == -99014) {
            // 自定义SN未启用，请联系客服
            return "自定义SN未启用，请联系客服";
        }
        else if (resultCode == -16206) {
            // 不允许识读14周岁以下的证件
            return "不允许识读14周岁以下的证件";
        }
        else if (resultCode == -35012) {
            // 当前手机型号未设置贴卡位置，请使用默认位置
            return "当前手机型号未设置贴卡位置，请使用默认位置";
        }
        else {
            // 其他错误码
            return "读卡失败，可根据错误码查看错误码文档查看具体错误信息。";
        }
    }
}
