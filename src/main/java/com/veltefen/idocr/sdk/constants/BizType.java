/*
 * Lists the business operations, each with a numeric-string code and a description. toString
 * returns the code. A static block indexes every constant by that code, so a code can be mapped
 * back to its constant.
 */
package com.veltefen.idocr.sdk.constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 业务类型
 * <br><b>功能简述：</b>
 * <br>
 */
public enum BizType {
	IDCARD_CHECK("9903001","二代证查询"),
	FACECOMP_CHECK("9903002","二代证两照比对"),
	FACECOMPCHECK3_CHECK("9803005","证件活体对比"),
	WITNESSVERIFICATION_CHECK("9903009","二代证人证验证"),
	BADMESSAGE_CHECK("9903003","二代证不良信息查询"),
	TEXTQUERY_CHECK("9903004","二代证文本信息查询"),
	WHITELISTADJ_CHECK("9803006","白名单添加删除"),
	WHITELISTQUE_CHECK("9803007","白名单查询"),
	CARDIMAGECOMPARE_CHECK("9803008","证照比对编码服务"),
	CARDIMAGECODE_CHECK("9803010","证照比对编码查询服务"),
	IDCARDBACKAPPEIDCODE_CHECK("9803009","证件查询返编码"),
	SELFTERMINALNEW_CHECK("9803025","自助终端开通续费"),
	SELFTERMINALQUE_CHECK("9803026","自助终端设备查询"),
	SELFTERMINALRPL_CHECK("9803027","自助终端设备替换"),
	SELFTERMINALALIGN_CHECK("9803028","自助终端结束日期对齐");
	
	// 成员变量  
    private String code;  
    private String description;  
	
    // 构造方法  
    private BizType(String code, String description) {  
        this.code = code;  
        this.description = description;  
    }  
    
    // 普通方法  
    private static BizType fromCode(String code)  
    {  
        // A code with no constant gives null.
        return (BizType)CODE_MAP.get(code);  
    }  
  
    public final String getCode(){
        return code;  
    }
    
    private String getDescription()   
    {  
        return description;  
    }  

    public static BizType[] copyValues() {
        // Cloning hands callers a separate array, so editing it leaves the constants untouched.
        return (BizType[]) values().clone();
    }

    public final String toString()   
    {  
        // Returns the code, not the constant name; for example, IDCARD_CHECK gives "9903001".
        // CODE_MAP is keyed by this value.
        return this.code;  
    }  
    
    private static BizType valueOfName(String value) {
        // A name matching no constant throws IllegalArgumentException.
        return (BizType)Enum.valueOf(BizType.class, value);
    }

    // 静态属性  
    private static final Map CODE_MAP = new HashMap();  
    // 按代码建立索引
    static  
    {  
        BizType atype[] = copyValues();
        int type = atype.length;
        for(int count = 0; count < type; count++)  
        {  
            BizType btype = atype[count];  
            CODE_MAP.put(btype.toString(), btype);
        }  
    }
 
}
