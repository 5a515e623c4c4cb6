/*
 * Links short code strings to encryption schemes. toString returns the code, and a static map
 * keyed by that string lets fromCode and parse find a constant by its code.
 */
package com.veltefen.idocr.sdk.constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 加密方式代码
 * <br><b>功能简述：</b>
 * <br>
 */
public enum EncryptType {
	DES("1","3DES_ECB_PKCS5Padding"),
	SM4("2","SM4_ECB_PKCS5Padding");// 成员变量  
    private String code;  
    private String description;  
	
    // 构造方法  
    private EncryptType(String code, String description) {  
        this.code = code;  
        this.description = description;  
    }  
    
    // 普通方法  
    public static EncryptType fromCode(String code)  
    {  
        // An unknown code such as "3" returns null; "1" returns DES.
        return (EncryptType)CODE_MAP.get(code);  
    }  
  
    /**
     * 按代码解析，同 fromCode
     */
    public static EncryptType parse(String code)
    {
        return fromCode(code);
    }

    public final String getCode(){
        return code;  
    }
    
    private String getDescription()   
    {  
        return description;  
    }  

    private static EncryptType[] copyValues() {
        return (EncryptType[]) values().clone();
    }

    /**
     * Returns the code rather than the constant name, so the map keys are "1" and "2".
     */
    public final String toString()   
    {  
        return this.code;  
    }  
    
    /**
     * Looks up by constant name, such as "DES", not by code.
     */
    private static EncryptType valueOfName(String value) {
        return (EncryptType)Enum.valueOf(EncryptType.class, value);
    }

    // 静态属性  
    private static final Map CODE_MAP = new HashMap();  
    // 按代码建立索引
    static  
    {  
        // CODE_MAP is declared after the constants, so it already exists when this block runs
        // during class initialization.
        EncryptType atype[] = values();
        int i = atype.length;
        for(int j = 0; j < i; j++)  
        {  
        	EncryptType btype = atype[j];  
            CODE_MAP.put(btype.toString(), btype);  
        }  
    }
 
}
