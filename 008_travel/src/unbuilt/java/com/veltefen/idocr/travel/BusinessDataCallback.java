/*
 * Handles the reply to the business-data request that FirstRequestCallback sends, parsing its JSON
 * and reporting the outcome through that callback's listener. On a "00" result it passes reqid to
 * SM4DecryptJNI, turns the bytes back into text and stores pieces of that text in the static
 * ReaderState: addressTag, and requestSuffix, which FirstRequestCallback later puts into the next
 * reqID. Without resultInfo the listener gets onReadTravelSuccess(null). Otherwise resultInfo is
 * decoded the same way into a TravelIdentityBean, with the pictures attached. Parse and decode
 * errors are reported as "-1", and other results as their result_detail.
 */
package com.veltefen.idocr.travel;

import android.text.TextUtils;
import android.util.Base64;

import com.veltefen.idocr.sdk.bean.BusinessDataRequest;
import com.veltefen.idocr.sdk.bean.TravelIdentityBean;
import com.veltefen.jni.EIDReadCardJNI;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessDataCallback implements HttpCallback {
    /**
     * Holds the listener that receives every outcome of this stage.
     */
    public final FirstRequestCallback firstCallback;

    public BusinessDataCallback(FirstRequestCallback firstCallback) {
        this.firstCallback = firstCallback;
    }

    @Override
    public void onSuccess(String type, String body) {
        Logger.log(" businessData_onSuccess:" + body, Logger.TAG);

        // optString yields an empty string for a missing key, so result, result_detail and reqid
        // are never null once parsing succeeds.
        BusinessDataRequest businessData = null;
        try {
            JSONObject businessDataObject = new JSONObject(body);
            businessData = new BusinessDataRequest();
            businessData.setResult(businessDataObject.optString("result"));
            businessData.setResult_detail(businessDataObject.optString("result_detail"));
            businessData.setReqid(businessDataObject.optString("reqid"));

            // Pictures and resultInfo are set only when present and non-empty; otherwise the bean
            // keeps whatever its own defaults are, and the later isEmpty checks read those.
            if (!TextUtils.isEmpty(businessDataObject.optString("picture1"))) {
                businessData.setPicture1(businessDataObject.optString("picture1"));
            }
            if (!TextUtils.isEmpty(businessDataObject.optString("picture2"))) {
                businessData.setPicture2(businessDataObject.optString("picture2"));
            }
            if (!TextUtils.isEmpty(businessDataObject.optString("resultInfo"))) {
                businessData.setResultInfo(businessDataObject.optString("resultInfo"));
            }
        } catch (JSONException e) {
            firstCallback.listener.onTravelFailed("-1");
            return;
        }

        Logger.log(" businessData_data:" + businessData, Logger.TAG);

        // A body that failed to parse has been reported as -1 above.
        if (businessData.getResult().equals("00")) {
            String requestInfo;
            // Mode 0 is passed here and for resultInfo and picture1 alike.
            byte[] reqIdBytes = EIDReadCardJNI.getInstance().SM4DecryptJNI(businessData.getReqid(), 0);
            try {
                requestInfo = ByteUtil.hexToString(ByteUtil.bytesToHex(reqIdBytes));
                // Longer than 30 characters keeps the substring(25, 27) cut in range; substring(38,
                // 40) is taken only when there are at least 40.
                if (ReaderState.addressEnabled && !TextUtils.isEmpty(requestInfo) && requestInfo.length() > 30) {

                    // The offset depends on cardNumber length: with 7 characters the tag is
                    // characters 25-26, otherwise characters 38-39. For example, a 45-character
                    // requestInfo with a 20-character cardNumber gives substring(38, 40). A
                    // 35-character requestInfo with a non-7 cardNumber leaves addressTag
                    // unchanged.
                    if (ReaderState.cardNumber.length() == 7) {
                        ReaderState.addressTag = requestInfo.substring(25, 27);
                    } else if (requestInfo.length() >= 40) {
                        ReaderState.addressTag = requestInfo.substring(38, 40);
                    }

                    Logger.log("tag_address" + ReaderState.addressTag, Logger.TAG);
                }
                Logger.log(" businessData_reqid:" + requestInfo, Logger.TAG);


            } catch (Exception e) {
                // Any failure decoding reqid ends handling with a failure.
                firstCallback.listener.onTravelFailed("-1");
                return;
            }
            // An empty resultInfo means success with no identity data.
            if (TextUtils.isEmpty(businessData.getResultInfo())) {
                try {
                    // Suffix after a 7-character cardNumber starts at index 7, after a
                    // 20-character one at index 20; any other length leaves requestSuffix
                    // unchanged.
                    if (ReaderState.cardNumber.length() == 7) {
                        ReaderState.requestSuffix = requestInfo.substring(7);
                    } else if (ReaderState.cardNumber.length() == 20) {
                        ReaderState.requestSuffix = requestInfo.substring(7 + 13);
                    }
                    // If the substring throws, the empty catch ends the method without any
                    // listener call.
                    firstCallback.listener.onReadTravelSuccess(null);
                } catch (Exception e) {
                }
            } else {
                TravelIdentityBean identifyData = null;
                try {
                    // resultInfo must decode to JSON text; a JSONException from the inner parse
                    // reports "-1" and returns.
                    byte[] resultInfoBytes = EIDReadCardJNI.getInstance().SM4DecryptJNI(businessData.getResultInfo(), 0);
                    String resultData = ByteUtil.hexToString(ByteUtil.bytesToHex(resultInfoBytes));
                    Logger.log(" businessData_resultData:" + resultData, Logger.TAG);
                    try {
                        JSONObject identifyObject = new JSONObject(resultData);
                        identifyData = new TravelIdentityBean();
                        identifyData.setClassify(identifyObject.optString("classify"));
                        identifyData.setIdType(identifyObject.optString("idType"));
                        identifyData.setIdnum(identifyObject.optString("idnum"));
                        identifyData.setEnName(identifyObject.optString("enName"));
                        identifyData.setName(identifyObject.optString("name"));
                        identifyData.setSex(identifyObject.optString("sex"));
                        identifyData.setCountryCode(identifyObject.optString("countryCode"));
                        identifyData.setNationality(identifyObject.optString("Nationality"));
                        identifyData.setBirthDate(identifyObject.optString("birthDate"));
                        identifyData.setBeginTime(identifyObject.optString("beginTime"));
                        identifyData.setEndTime(identifyObject.optString("endTime"));
                        identifyData.setSigningOrganization(identifyObject.optString("signingOrganization"));
                        identifyData.setPersonalNumber(identifyObject.optString("PersonalNumber"));
                        identifyData.setAddress(identifyObject.optString("address"));
                        identifyData.setSigningTimes(identifyObject.optString("signingTimes"));
                        identifyData.setOtherIdNum(identifyObject.optString("otherIdNum"));
                        identifyData.setOtherName(identifyObject.optString("otherName"));
                        identifyData.setMachineReadCode(identifyObject.optString("MachineReadCode"));
                        identifyData.setSigningTimes(identifyObject.optString("signingTimes"));
                        TravelIdentityBean.CheckMRTDBean checkMRTD = new TravelIdentityBean.CheckMRTDBean();
                        // getJSONObject throws when checkMRTD is absent, and the catch below then
                        // reports a failure.
                        JSONObject checkMRTDObj = identifyObject.getJSONObject("checkMRTD");
                        checkMRTD.setResult_issuer(checkMRTDObj.optString("result_issuer"));
                        checkMRTD.setResult_paper(checkMRTDObj.optString("result_paper"));
                        checkMRTD.setResult_data(checkMRTDObj.optString("result_data"));
                        checkMRTD.setResult_chip(checkMRTDObj.optString("result_chip"));
                        identifyData.setCheckMRTD(checkMRTD);
                    } catch (JSONException e) {
                        firstCallback.listener.onTravelFailed("-1");
                        return;
                    }
                    // The decoded picture1 bytes are Base64-encoded without line breaks, and
                    // picture2's string is appended to them. So picture1 ends up holding both,
                    // while picture2 stays as received.
                    if (!TextUtils.isEmpty(businessData.getPicture1())) {
                        byte[] photo1Bytes = EIDReadCardJNI.getInstance().SM4DecryptJNI(businessData.getPicture1(), 0);
                        String strBase64 = Base64.encodeToString(photo1Bytes, Base64.NO_WRAP);
                        businessData.setPicture1(strBase64 + businessData.getPicture2());
                    }
                    identifyData.setPicture1(businessData.getPicture1());
                    identifyData.setPicture2(businessData.getPicture2());

                    // Same suffix rule as the branch without resultInfo, applied only after the
                    // identity bean is fully built.
                    if (ReaderState.cardNumber.length() == 7) {
                        ReaderState.requestSuffix = requestInfo.substring(7);
                    } else if (ReaderState.cardNumber.length() == 20) {
                        ReaderState.requestSuffix = requestInfo.substring(7 + 13);
                    }

                    firstCallback.listener.onReadTravelSuccess(identifyData);

                } catch (Exception e) {
                    // Any other exception in decoding, picture handling or the suffix cut reports
                    // "-1" instead of success.
                    firstCallback.listener.onTravelFailed("-1");
                }
            }
        } else {
            // A non-"00" result forwards result_detail, which may be an empty string.
            firstCallback.listener.onTravelFailed(businessData.getResult_detail());
        }
    }

    @Override
    public void onFailure(String errorMsg) {
        // Transport-level failures pass their message straight to the listener.
        firstCallback.listener.onTravelFailed(errorMsg);
    }
}
