package com.lf.emv;

import android.util.Log;

import java.io.UnsupportedEncodingException;

public class jni {
	public static String tag_Unionpay_vehicle = "tag_Unionpay_vehicle";
	
	public static int READERCARD = 0;

	public static int gl_HardVer = 0;

	public static int gl_ProductType = 0;
	
	static {
		Log.d("jni","load library");
		try {
			System.loadLibrary("emvjni");//支持交易的库
		} catch (Throwable t) {
			 Log.e(tag_Unionpay_vehicle,"loadLibrary false!"+t.getMessage());
		}
		try {
			System.loadLibrary("api");//SDK的主体库
		} catch (Throwable t) {
			 Log.e(tag_Unionpay_vehicle,"loadLibrary false!"+t.getMessage());
		}
		try {
			System.loadLibrary("commu");//通讯库
		} catch (Throwable t) {
			 Log.e(tag_Unionpay_vehicle,"loadLibrary false!"+t.getMessage());
		}
		try {
			System.loadLibrary("emv");//支持交易的库
		} catch (Throwable t) {
			 Log.e(tag_Unionpay_vehicle,"loadLibrary false!"+t.getMessage());
		}
		try {
			System.loadLibrary("inputflinger");//支持键盘的库
		} catch (Throwable t) {
			 Log.e(tag_Unionpay_vehicle,"loadLibrary false!"+t.getMessage());
		}
		try {
			System.loadLibrary("lcd");//lcd驱动库
		} catch (Throwable t) {
			 Log.e(tag_Unionpay_vehicle,"loadLibrary false!"+t.getMessage());
		}
		try {
			System.loadLibrary("mydes");
		} catch (Throwable t) {
			 Log.e(tag_Unionpay_vehicle,"loadLibrary false!"+t.getMessage());
		}
		try {
			System.loadLibrary("other");//选件库
		} catch (Throwable t) {
			 Log.e(tag_Unionpay_vehicle,"loadLibrary false!"+t.getMessage());
		}
		try {
			System.loadLibrary("sm2");
		} catch (Throwable t) {
			 Log.e(tag_Unionpay_vehicle,"loadLibrary false!"+t.getMessage());
		}
		try {
			System.loadLibrary("sys");//系统库
		} catch (Throwable t) {
			 Log.e(tag_Unionpay_vehicle,"loadLibrary false!"+t.getMessage());
		}
		try {
			System.loadLibrary("gnustl_shared");
		} catch (Throwable t) {
			 Log.e(tag_Unionpay_vehicle,"loadLibrary false!"+t.getMessage());
		}
		try {
			System.loadLibrary("wlt2bmp");
		} catch (Throwable t) {
			 Log.e(tag_Unionpay_vehicle,"loadLibrary false!"+t.getMessage());
		}
	}
	public native static void ProductCardTypeSet(int CardType);
	public native static void ProductTypeSet(int ProductType);
	public native static int HardVerGet();
	
	public static jni instance;

	public static jni getInstance() {
		if (instance == null) {
			instance = new jni();
		}
		return instance;
	}

	/**
	 * The product type is only applied when the first instance is created; a later call with a
	 * different productType returns the existing instance and changes nothing. Neither getInstance
	 * overload is synchronized.
	 */
	public static jni getInstance(int productType) {
		if (instance == null) {
			// This logs READERCARD before AppProductTypeSet runs, so it shows the previous reader
			// type, not the one about to be set.
			Log.e(tag_Unionpay_vehicle,"jni.AppProductTypeSet :"+READERCARD);
			instance = new jni();
			AppProductTypeSet(productType);
		}
		return instance;
	}

	// 根据产品型号设置读卡器类型并通知底层
	public static void AppProductTypeSet(int ProductType)
	{
		// READERCARD is kept unchanged for product types not listed below, including
		// PRODUCT_SSLF_286II and out-of-range values, so it keeps whatever earlier value it had (0
		// by default).
		gl_ProductType = ProductType;
		// The product IDs are mutable statics, so this chain compares against their current values
		// rather than fixed constants.
		if(gl_ProductType == PRODUCT_SSLF_Z03T){
			READERCARD = 1;
		}else if(gl_ProductType == PRODUCT_SSLF_285){
			READERCARD = 0;
		}else if(gl_ProductType == PRODUCT_SSLF_286){
			READERCARD = 0;
		}else if(gl_ProductType == PRODUCT_SSLF_285IV){
			READERCARD = 0;
		}else if(gl_ProductType == PRODUCT_SSLF_288){
			READERCARD = 5;
		}
		gl_ProductType = ProductType;
		// The product type is passed to the native layer before the card type; both calls use the
		// values just set here.
		ProductTypeSet(ProductType);
		ProductCardTypeSet(READERCARD);
	}
	
	

	public final static int FONT_SIZE8 = 8;
	public final static int FONT_SIZE12 = 12;
	public final static int FONT_SIZE16 = 16;
	public final static int FONT_SIZE24 = 24;
	public final static int FONT_SIZE32 = 32;
	public final static int FONT_SIZE48 = 48;

	public final static int DISP_CLRLINE = 0x100;
	public final static int DISP_MEDIACY = 0x200;
	public final static int DISP_INVCHAR = 0x400;
	public final static int DISP_INVLINE = 0x800;

	public final static int DISP_TOTAL5_FONT_LINE0 = 0;
	public final static int DISP_TOTAL5_FONT_LINE1 = 24;
	public final static int DISP_TOTAL5_FONT_LINE2 = 48;
	public final static int DISP_TOTAL5_FONT_LINE3 = 72;
	public final static int DISP_TOTAL5_FONT_LINE4 = 96;
    
	//rfid 
	public final static int RFID_MODE_ISO							= 0x00; //ISO协议                               
	public final static int RFID_MODE_EMV							= 0x01; //EMV协议                           	
	public final static int RFID_MODE_NOFRAME						= 0x02; //去帧格式，内部不进行TCL相关处理   	
	public final static int RFID_MODE_TYPEA							= 0x10; //TypeA                             	
	public final static int RFID_MODE_TYPEB							= 0x20; //TypeB                             	
	public final static int RFID_MODE_ALL							= 0x30; //TypeA | TypeB                    	
	public final static int RFID_MODE_MASK							= 0x31; //致能掩码                          	


	public final static int RFID_SUCCESS							= 0x0000; //成功
	public final static int RFID_ERROR								= 0x11F9; //失败
	public final static int RFID_ERRPARAM							= 0x11FA; //参数错误
	public final static int RFID_TIMEOUT							= 0x11FB; //通讯超时
	public final static int RFID_NOCARD								= 0x11FC; //无卡
	public final static int RFID_TRANSERR							= 0x11FD; //数据传输错误
	public final static int RFID_PROTERR							= 0x11FE; //数据协议错误
	public final static int RFID_MULTIERR 							= 0x11FF; //多卡错误  
	public final static int RFID_NOACT								= 0x1200; //非激活状态
	public final static int RFID_CARDEXIST							= 0x1201; //卡存在
	public final static int RFID_NOAUTH								= 0x1202; //卡未授权
	public final static int RFID_AUTHERR							= 0x1203; //TYPEA认证错误
	public final static int RFID_UNCHANGE							= 0x1204; //无写权限
	public final static int RFID_KEYNOTPOWER						= 0x1205; //密钥无权限

	
	// [START] LCD Color
	public static final int TFT_WHITE = 0xFFFF;
	public static final int TFT_BLACK = 0x0000;
	public static final int TFT_BLUE = 0x001F;
	public static final int TFT_BRED = 0XF81F;
	public static final int TFT_GRED = 0XFFE0;
	public static final int TFT_GBLUE = 0X07FF;
	public static final int TFT_RED = 0xF800;
	public static final int TFT_MAGENTA = 0xF81F;
	public static final int TFT_GREEN = 0x07E0;
	public static final int TFT_CYAN = 0x7FFF;
	public static final int TFT_YELLOW = 0xFFE0;
	public static final int TFT_BROWN = 0XBC40;
	public static final int TFT_BRRED = 0XFC07;
	public static final int TFT_GRAY = 0X8430;
	public static final int TFT_LIGHT_BLUE = 0xCF1F;
	// [END] LCD Color
	
	// [START] Power Control Mode
	public static final int POWER_MODE_BAT = 1;
	public static final int POWER_MODE_RFID = 2;
	public static final int POWER_MODE_ADAPTER = 3;
	public static final int POWER_MODE_POWEROFF = 4;
	public static final int POWER_MODE_LED = 5;
	public static final int POWER_MODE_WDT = 6;
	public static final int POWER_MODE_RST1902 = 7;
	// [END] Power Control Mode
	
	// [START] Led Color
	public static final int COLOR_RED = 1;
	public static final int COLOR_BLUE = 2;
	public static final int COLOR_GREEN = 3;
	public static final int COLOR_YELLOW = 4;
	// [END] Led Color
	
	// [START] Led Action
	public static final int COLOR_ON = 1;
	public static final int COLOR_OFF = 2;
	// [END] Led Action
	
	public static int USERCARD = 0;
	
	public static int SAM1SLOT = 1;
	public static int SAM2SLOT = 2;
	public static int SAM3SLOT = 3;
	public static int SAM4SLOT = 4;

	public static int VCC_5 = 5;
	public static int VCC_3 = 3;
	public static int VCC_18 = 1;
	
	public static int ISOMODE = 1; //ISO
	public static int EMVMODE = 0; //EMV
	public static int SHBMODE = 2; //SHANGHAI TONG
	public static int CITYUNIONMODE = 3; //CITY UNION 
	
	public static int POWER_STATUS_NULL 		= 0x00;
	public static int POWER_STATUS_CHARGE 		= 0x01;
	public static int POWER_STATUS_FULL  		= 0x02;
	public static int POWER_STATUS_NOBATT		= 0x03;
	public static int POWER_STATUS_NEEDCHARGE	= 0x04;
	public static int POWER_STATUS_SHUTDOWN		= 0x05;
	public static int POWER_STATUS_CHARGE2		= 0x06;
	
	public static int POWER_STATUS_USEBATT = 0x07;
	public static int POWER_STATUS_ERROR2 = 0x08;

	public static final int KEY0 = 0x30;	/*'0'*/
	public static final int KEY1 = 0x31;	/*'1'*/
	public static final int KEY2 = 0x32;    /*'2'*/
	public static final int KEY3 = 0x33;	/*'3'*/
	public static final int KEY4 = 0x34;	/*'4'*/
	public static final int KEY5 = 0x35;	/*'5'*/
	public static final int KEY6 = 0x36;	/*'6'*/
	public static final int KEY7 = 0x37;	/*'7'*/
	public static final int KEY8 = 0x38;	/*'8'*/
	public static final int KEY9 = 0x39;	/*'9'*/
	public static final int KEY_BACKSPACE = 0x08;
	public static final int KEY_CLEAR = 0x2E;
	public static final int KEY_SYMBOL = 19;
	public static final int KEY_ALPHA = 0x07;
	public static final int KEY_UP = 38;
	public static final int KEY_DOWN = 40;
	public static final int KEY_F1 = 21;
	public static final int KEY_F2 = 20;
	public static final int KEY_F3 = 22;
	public static final int KEY_F4 = 23;
	public static final int KEY_F8 = 24;
	public static final int KEY_ENTER = 13;
	public static final int KEY_FUNC = 21;
	public static final int KEY_CANCEL = 27;
	public static final  int KEY_INVALID = 0xFF;

	public static final int KEY_TIMEOUT = 0;

	// [START] Product ID definitions
	public static int PRODUCT_SSLF_Z03T = 0;
	public static int PRODUCT_SSLF_285 = 1;
	public static int PRODUCT_SSLF_286 = 2;
	public static int PRODUCT_SSLF_285IV = 3;
	public static int PRODUCT_SSLF_286II = 4;
	public static int PRODUCT_SSLF_288 = 5;
	/**
	 * One past the highest ID, so it equals 6 and matches the six entries in gProductName.
	 */
	public static int PRODUCT_MAX = PRODUCT_SSLF_288 + 1;
	// [END] Product ID definitions

	public String[] gProductName = {"SSLF-Z03T", "SSLF-285", "SSLF-286", "SSLF-285-6", "SSLF-286II", "SSLF-288"};
	
	public String AppProductName()
	{
		// There is no lower-bound check, so a negative gl_ProductType throws
		// ArrayIndexOutOfBoundsException. Any value of PRODUCT_MAX or above returns null.
		if(gl_ProductType<PRODUCT_MAX)
		{
			// gProductName is indexed by product ID, so its order must match PRODUCT_SSLF_Z03T (0)
			// through PRODUCT_SSLF_288 (5).
			return gProductName[gl_ProductType];
		}
		return null;
	}

	private native int MH1902Open();
	private native int MH1902Close();
	private native int MH1902Beep(int time); 
	private native int RfidSetField(int mode);
	private native int RfidGetRegValue(char reg, char[] dat);
	private native int RfidSetReg(int reg);	
	private native int RfidReg(char[] reg);
	private native int RfidVersion(char[] ver);
	private native int RfidOpen(int mode);
	private native int RfidClose();
	private native int RfidPoll(int mode, int data[]);
	private native int RfidPowerup(int mode, int data[], char[] atr);
	private native int RfidExchangedata(int len, char[] inBuf, int[] outLen, char[] outBuf);
	private native int RfidPowerdown();
	private native int Rfid2Open(int mode);
	private native int Rfid2Close();
	private native int Rfid2Poll(int mode, int data[]);
	private native int Rfid2Powerup(int mode, int data[], char[] atr);
	private native int Rfid2Exchangedata(int len, char[] inBuf, int[] outLen, char[] outBuf);
	private native int Rfid2Powerdown();
	private native int DlSecureKey(int num, char[] key, int len);
	private native int GetSecureKey(int num, char[] key, int[] len);
	private native int CheckSecureKey(int num); 
	private native int UnlockSecureKey(int num);
	private native int CarderLedSet(int index, int mode);
	private native int rfidm1auth(int type, int inAddr, char[] mfkey);
	private native int rfidm1read(int inAddr, char[] outBuf);
	private native int rfidm1write(int inAddr, char[] outBuf);
	private native int rfidm1increment(int inAddr, long value);
	private native int rfidm1decrement(int inAddr, long value);
	private native int rfidm1restore(int inAddr);
	private native int rfidm1transfer(int inAddr);	
	private native int rfidm1modify(int type, char[] out);
	private native int rfidm1makevalue(long value, int addr, char[] out);
	private native int rfid2m1auth(int type, int inAddr, char[] mfkey);
	private native int rfid2m1read(int inAddr, char[] outBuf);
	private native int rfid2m1write(int inAddr, char[] outBuf);
	private native int rfid2m1increment(int inAddr, long value);
	private native int rfid2m1decrement(int inAddr, long value);
	private native int rfid2m1restore(int inAddr);
	private native int rfid2m1transfer(int inAddr);	
	private native int rfid2m1modify(int type, char[] out);
	private native int rfid2m1makevalue(long value, int addr, char[] out);
	private native int cardRder_id_open();
	private native int cardRder_id_close();
	private native int cardRder_id_poll();
	private native int cardRder_id_active();
	private native int cardRder_id_read(char[] output, int[] outLen);
	private native int cardRder_id_read_finger_print(char[] output, int[] outLen);
	private native int cardRder_id_picunpack(char[] photofile, char[] cardNumber, int cardNumberLen);
	private native int cardRder_id_package(int inLen, char[] input, int[] outLen);

	private native int CalcTdea(char[] key, char[] data, char[] tag, int len, int mode);
	private native void Hash(char[] key, int inLen, char[] tag);
	private native void LcdInit();
	private native void LcdCls();
	private native void LcdRect(int x1, int y1, int x2, int y2, int color);
	private native void LcdDisplay(int col, int line, int fontSize, byte[] str);
	private native void LcdColorDisplay(int col, int line, int fontSize, int mode, int color, byte[] str);
	private native int LcdBmpDisp(int x1, int y1, byte[] bmpName);
	private native int LcdBmpDispEx(int x1, int y1, byte[] bmpName);
	private native int CtrlCommuOpen(int port, int baud);
	private native int CtrlCommuClose(int port);
	private native int CtrlCommuClear(int port);
	private native int CtrlCommuRead(int port, char[] rec, int len, int waitSeconds);
	private native int CtrlCommuWrite(int port, char[] send, int sendLen);
	private native int CtrlCommuCheckReadBuf(int port);
	private native int CtrlCommuPreRead(int port, char[] rec, int len);
	private native int CtrlCommuPreReadOne(int port, char[] rec, int len);
	private native int SaveKey(int index, char[] key, int len, int mode, int area);
	private native int GetKey(int index, char[] key, int len, int mode);
	
	private native void SetPowerPin(int index, int mode);
	private native int GetPowerPin(int index);
	private native void SetWdtPin(int status);
	private native void SetCopReset();
	
	private native int QRInit();
	private native int QROpen();
	private native int QRClose();
	private native int QRGetHtml(char[] msg, int len);
	private native int QRCheck();
	private native int QRBeep(int time);
	
	private native int CarderDataCommu(int sendLen, char[] send, int[] recvLen, char[] recv);
	
	private native int Carder1902DataOpen(int mode, int baud);
	private native int Carder1902DataSend(int mode, int sendLen, char[] send);
	private native int Carder1902DataRecv(int mode, int[] recvLen, char[] recv);
	private native int Carder1902DataCheckRecvBuf(int mode);
	private native int Carder1902DataClear(int mode);
	private native int Carder1902DataClose(int mode);
	
	private native int PowerStatusGet();
	private native int BattValGet();

	/**
	 * This wrapper and most of those below return -1 without calling native code when READERCARD
	 * is 1, which is the Z03T reader type.
	 */
	public int MH1902_Open()
	{
		if(READERCARD != 1){
			return MH1902Open();
		}else{
			return -1;
		}
	}
	
	public int MH1902_Close() {
		if(READERCARD != 1){
			return MH1902Close();
		}else{
			return -1;
		}
	}
	
	public int MH1902_Beep(int time)
	{
		if(READERCARD != 1){
			return MH1902Beep(time);
		}else{
			return -1;
		}
	}
	
/*Application*/	
	/**周边应用 数据透传接口 读
	 * */
	public native int QrAuthReadData(int dataLen[] ,char[] data);
	
	/**周边应用 数据透传接口 写
	 * */
	public native int QrAuthWriteData(int WriteLen ,char[] WriteData);
	
	/**周边应用数据交互接口
	 * */
	public native int QrAuthData(char[] WriteData);
	
	
	/**周边应用 数据透传接口 读
	 * */
	public native int AppReadData(int dataLen[] ,char[] data);
	
	/**周边应用 数据透传接口 写
	 * */
	public native int AppWriteData(int WriteLen ,char[] WriteData);
	
	/*Reader Card*/
	
	/**身份证阅读器设备打开
	 * */
	public int cardRder_IdOpen()
	{
		if(READERCARD != 1){
			return cardRder_id_open();
		}else{
			return -1;
		}
	}

	/**读卡设备关闭
	 * */
	public int cardRder_IdClose()
	{
		if(READERCARD != 1){
			return cardRder_id_close();
		}else{
			return -1;
		}
	}
	
	/**读卡设备寻卡
	 * */
	public int cardRder_IdPoll()
	{
		if(READERCARD != 1){
			return cardRder_id_poll();
		}else{
			return -1;
		}
	}
	
	/**读卡设备激活
	 * */
	public int cardRder_IdActive()
		{
			if(READERCARD != 1){
				return cardRder_id_active();
			}else{
				return -1;
			}
		}
		
		
	/**读取卡信息
	 * */
	public int cardRder_IdRead(char[] output, int[] outLen)
	{
		if(READERCARD != 1){
			return cardRder_id_read(output, outLen);
		}else{
			return -1;
		}
	}
	
	/**读取指纹信息
	 * */
	public int cardRder_IdReadFingerPrint(char[] output, int[] outLen)
	{
		if(READERCARD != 1){
			return cardRder_id_read_finger_print(output, outLen);
		}else{
			return -1;
		}
	}
	
	/**解码照片
	 *photofile 输入图片数据
	 *cardNumber 身份证号码
	 *cardNumberLen 身份证号码长度
	 * */
	public int cardRder_IdPicUnpack(char[] photofile, char[] cardNumber, int cardNumberLen)
	{
		if(READERCARD != 1){
			return cardRder_id_picunpack(photofile, cardNumber, cardNumberLen);
		}else{
			return -1;
		}
	}
	
	/**身份证数据打包
	 * */
	public int cardRder_IdPackage(int inLen, char[] idcardData, int[] output)
	{
		if(READERCARD != 1){
			return cardRder_id_package(inLen, idcardData, output);
		}else{
			return -1;
		}
	}
	
	/**周边应用 数据透传接口 读
	 * */
	public int App_ReadData(int dataLen[] ,char[] data)
	{
		if(READERCARD != 1){
			return AppReadData(dataLen,data);
		}else{
			return -1;
		}
	}
	
	/**周边应用 数据透传接口 写
	 * */
	public int App_WriteData(int WriteLen ,char[] WriteData)
	{
		if(READERCARD != 1){
			return AppWriteData(WriteLen,WriteData);
		}else{
			return -1;
		}
	}
	
	
	/*Q Validation*/
	/**周边应用 数据透传接口 读
	 * */
	public int QrAuth_ReadData(int dataLen[] ,char[] data)
	{
		if(READERCARD != 1){
			return QrAuthReadData(dataLen,data);
		}else{
			return -1;
		}
	}
	
	/**周边应用 数据透传接口 写
	 * */
	public int QrAuth_WriteData(int WriteLen ,char[] WriteData)
	{
		if(READERCARD != 1){
			return QrAuthWriteData(WriteLen,WriteData);
		}else{
			return -1;
		}
	}
	
		/**周边应用 数据交互接口
		 * */
		public int QrAuth_Data(char[] WriteData)
		{
			if(READERCARD != 1){
				return QrAuthData(WriteData);
			}else{
				return -1;
			}
		}

	/**
	 * 获取版本号
	 * @param ver 版本号字符串
	 */
	public int rfid_version(char[] ver)
	{
		if(READERCARD != 1){
			return RfidVersion(ver);
		}else{
			return -1;
		}
	}
	
	/**
	 * 非接自动寻卡控制
	 */
	public int rfid_SetField(int mode)
	{
		if(READERCARD != 1){
			return RfidSetField(mode);
		}else{
			return -1;
		}
	}

	public int rfid_Reg(char[] str)
	{
		if(READERCARD != 1){
			return RfidReg(str);
		}else{
			return -1;
		}
	}
	/**
	 * Unlike rfid_Reg, the register get/set calls need READERCARD to be exactly 0, so reader types
	 * 1 and 5 both get -1.
	 */
	public int rfid_setReg(int regSet)
	{
		if(READERCARD == 0){
			return RfidSetReg(regSet);
		}else{
			return -1;
		}
	}
	public int rfid_getRegValue(char regtype,char[] regset)
	{
		if(READERCARD == 0){
			return RfidGetRegValue(regtype,regset);
		}else{
			return -1;
		}
	}
	/**
	 * With READERCARD 0 the caller's mode is used; for any other reader type the mode argument is
	 * ignored. For example, with READERCARD 5 the call becomes RfidOpen(5).
	 */
	public int rfid_open(int mode)
	{
		if(READERCARD == 0){
			return RfidOpen(mode);
		}else{
			// other reader types open with READERCARD as the mode
			return RfidOpen(READERCARD);
		}
	}
	
	/**
	 * The close, poll, powerup, exchange and powerdown calls below, and all rfid2 calls except the
	 * M1 ones, have no READERCARD check and always reach native code.
	 */
	public int rfid_close()
	{
		return RfidClose();
	}
	
	public int rfid_poll(int mode, int[] type)
	{
		return RfidPoll(mode, type);
	}
	
	public int rfid_powerup(int mode, int[] type, char[] uid)
	{
		return RfidPowerup(mode, type, uid);
	}

	public int rfid_exchangedata(int sendLen, char[] sendBuf, int[] recvLen, char[] recvBuf)
	{
		return RfidExchangedata(sendLen, sendBuf, recvLen, recvBuf);
	}

	public int rfid_powerdown()
	{
		return RfidPowerdown();
	}
	
	public int rfid2_open(int mode)
	{
		return Rfid2Open(mode);
	}
	
	public int rfid2_close()
	{
		return Rfid2Close();
	}
	
	public int rfid2_poll(int mode, int[] type)
	{
		return Rfid2Poll(mode, type);
	}
	
	public int rfid2_powerup(int mode, int[] type, char[] uid)
	{
		return Rfid2Powerup(mode, type, uid);
	}

	public int rfid2_exchangedata(int sendLen, char[] sendBuf, int[] recvLen, char[] recvBuf)
	{
		return Rfid2Exchangedata(sendLen, sendBuf, recvLen, recvBuf);
	}

	public int rfid2_powerdown()
	{
		return Rfid2Powerdown();
	}
	
	public int rfid_m1auth(int type, int inAddr, char[] out)
	{
		if(READERCARD != 1){
			return rfidm1auth(type, inAddr, out);
		}else{
			return -1;
		}
	}

	public int rfid_m1read(int inAddr, char[] outBuf)//输出数据在outBuf
	{
		if(READERCARD != 1){
			return rfidm1read(inAddr, outBuf);
		}else{
			return -1;
		}
	}

	public int rfid_m1write(int inAddr, char[] outBuf)
	{
		if(READERCARD != 1){
			return rfidm1write(inAddr, outBuf);
		}else{
			return -1;
		}
	}

	public int rfid_m1increment(int inAddr, long value)
	{
		if(READERCARD != 1){
			return rfidm1increment(inAddr, value);
		}else{
			return -1;
		}
	}

	public int rfid_m1decrement(int inAddr, long value)
	{
		if(READERCARD != 1){
			return rfidm1decrement(inAddr, value);
		}else{
			return -1;
		}
	}

	public int rfid_m1restore(int inAddr)
	{
		if(READERCARD != 1){
			return rfidm1restore(inAddr);
		}else{
			return -1;
		}
	}

	public int rfid_m1transfer(int inAddr)
	{
		if(READERCARD != 1){
			return rfidm1transfer(inAddr);
		}else{
			return -1;
		}
	}

	/**
	 * This is an inner (non-static) class, so it can only be created through an existing jni
	 * instance.
	 */
	public class _BLKALTER2
	{
		public char mode;//块控制及管理块的密钥写权限(bit7,bit2)
		public char access;//块块的密钥读权限(bit5,bit0)
		public char[] keyA = new char[6];//KEYA
		public char[] keyB = new char[6];//KEYB
		public char[] rfu = new char[2];
		/**
		 * Always 16: 2 control bytes + 6 keyA + 6 keyB + 2 rfu.
		 */
		public int getlength()
		{
			return 2+keyA.length+keyB.length+rfu.length;
		}
		/**
		 * The layout is mode at 0, access at 1, keyA at 2..7, keyB at 8..13, rfu at 14..15.
		 * Replacing keyA, keyB or rfu with an array of another length shifts the later offsets,
		 * because both the length and the offsets are taken from the arrays.
		 */
		public char[] getdata()
		{
			char[] data = new char[getlength()];
			data[0] = mode;
			data[1] = access;
			System.arraycopy(keyA, 0, data, 2, keyA.length);
			System.arraycopy(keyB, 0, data, 2+keyA.length, keyB.length);
			System.arraycopy(rfu, 0, data, 2+keyA.length+keyB.length, rfu.length);
			return data;
		}
	}
	/**
	 * The first argument is passed to native code as the type parameter of rfidm1modify, even
	 * though it is named inAddr here. A null outBuf throws NullPointerException before any native
	 * call.
	 */
	public int rfid_m1modify(int inAddr, _BLKALTER2 outBuf)
	{
		if(READERCARD != 1){
			return rfidm1modify(inAddr, outBuf.getdata());
		}else{
			return -1;
		}
	}

	public int rfid_m1makevalue(long value, int addr, char[] out)
	{
		if(READERCARD != 1){
			return rfidm1makevalue(value, addr, out);
		}else{
			return -1;
		}
	}
	public int rfid2_m1auth(int type, int inAddr, char[] out)
	{
		if(READERCARD != 1){
			return rfid2m1auth(type, inAddr, out);
		}else{
			return -1;
		}
	}

	public int rfid2_m1read(int inAddr, char[] outBuf)//输出数据在outBuf
	{
		if(READERCARD != 1){
			return rfid2m1read(inAddr, outBuf);
		}else{
			return -1;
		}
	}

	public int rfid2_m1write(int inAddr, char[] outBuf)
	{
		if(READERCARD != 1){
			return rfid2m1write(inAddr, outBuf);
		}else{
			return -1;
		}
	}

	public int rfid2_m1increment(int inAddr, long value)
	{
		if(READERCARD != 1){
			return rfid2m1increment(inAddr, value);
		}else{
			return -1;
		}
	}

	public int rfid2_m1decrement(int inAddr, long value)
	{
		if(READERCARD != 1){
			return rfid2m1decrement(inAddr, value);
		}else{
			return -1;
		}
	}

	public int rfid2_m1restore(int inAddr)
	{
		if(READERCARD != 1){
			return rfid2m1restore(inAddr);
		}else{
			return -1;
		}
	}

	public int rfid2_m1transfer(int inAddr)
	{
		if(READERCARD != 1){
			return rfid2m1transfer(inAddr);
		}else{
			return -1;
		}
	}

	public int rfid2_m1modify(int inAddr, _BLKALTER2 outBuf)
	{
		if(READERCARD != 1){
			return rfid2m1modify(inAddr, outBuf.getdata());
		}else{
			return -1;
		}
	}

	public int rfid2_m1makevalue(long value, int addr, char[] out)
	{
		if(READERCARD != 1){
			return rfid2m1makevalue(value, addr, out);
		}else{
			return -1;
		}
	}

	// [START] Modem
	public int calc_tdea(char[] key, char[] indata, char[] outdata, int inlen, int mode)
	{
		return CalcTdea(key, indata, outdata, inlen, mode);
	}
	public void BaseHash(char[] indata, int inlen, char[] outdata)
	{
		Hash(indata, inlen, outdata);
	}
	// [END] Modem
	
	// [START] lcd
	/**
	 * 	初始化LCD
	 */
	public void lcd_init()
	{
		LcdInit();
	}
	
	public void lcd_cls()
	{
		LcdCls();
	}
	
	public void lcd_rect(int x1, int y1, int x2, int y2, int color)
	{
		LcdRect(x1, y1, x2, y2, color);
	}
	
	/**
	 * str is a String.format pattern, so a literal '%' in text must be written '%%'. Otherwise
	 * format throws, for example IllegalFormatException.
	 */
	public void lcd_display(int col, int line, int fontSize, String str, Object... args)
	{
		str = String.format(str, args);
		
		try {
			// The text is sent to native code as GBK bytes. If GBK is unsupported, the stack trace
			// is printed and nothing is drawn.
			LcdDisplay(col, line, fontSize, str.getBytes("GBK"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public void lcd_color_display(int col, int line, int fontSize, int mode, int color, String str, Object... args)
	{
		str = String.format(str, args);

		try {
			LcdColorDisplay(col, line, fontSize, mode, color, str.getBytes("GBK"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public int lcd_bmp_disp(int x1, int y1, String bmpName)
	{
		// If GBK encoding fails, the method returns 0, the same value as the initial ret, without
		// ever calling the native method.
		int ret = 0;
		
		try {
			ret = LcdBmpDisp(x1, y1, bmpName.getBytes("GBK"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public int lcd_bmp_disp_ex(int x1, int y1, byte[] bmpName)
	{
		// Rejects data over 102400 bytes (100*1024) with -1 before the native call. A null array
		// throws NullPointerException.
		if(bmpName.length > 100*1024)//最大100K
			return -1;
		
		return LcdBmpDispEx(x1, y1, bmpName);
	}
	// [END] lcd
	
	// [START] Ctrl Commu
	public int CtrlCommu_Open(int port, int baud)
	{
		return CtrlCommuOpen(port, baud);
	}
	
	public int CtrlCommu_Close(int port)
	{
		return CtrlCommuClose(port);
	}
	
	public int CtrlCommu_Clear(int port)
	{
		return CtrlCommuClear(port);
	}
	
	public int CtrlCommu_Read(int port, char[] rec, int len, int waitSeconds)
	{
		return CtrlCommuRead(port, rec, len, waitSeconds);
	}
	
	public int CtrlCommu_Write(int port, char[] send, int sendLen)
	{
		return CtrlCommuWrite(port, send, sendLen);
	}
	
	public int CtrlCommu_CheckReadBuf(int port)
	{
		return CtrlCommuCheckReadBuf(port);
	}
	
	public int CtrlCommu_PreRead(int port, char[] rec, int len)
	{
		return CtrlCommuPreRead(port, rec, len);
	}
	
	public int CtrlCommu_PreReadOne(int port, char[] rec, int len)
	{
		return CtrlCommuPreReadOne(port, rec, len); 
	}
	// [END] Ctrl Commu
	
	// [START] Save key
	public int Save_Key(int index, char[] key, int len, int mode, int area)
	{
		return SaveKey(index, key, len, mode, area);
	}
	
	/**
	 * The third and fourth arguments are forwarded in order to GetKey's len and mode parameters,
	 * even though they are named area and mode here.
	 */
	public int Get_Key(int index, char[] len, int area, int mode)
	{
		return GetKey(index, len, area, mode);
	}
	// [END] Save key
	
	public void Set_Power(int mode,int power)
	{
		SetPowerPin(mode, power);
	}
	public int Get_Power(int mode)
	{
		return GetPowerPin(mode);
	}
//控制1902产生watch dog功能
	public void Set_Wdt_Pin(int mode)
	{
		SetWdtPin(mode);
	}
//控制1902复位
	public void Set_Cop_Reset()
	{
		SetCopReset();
	}	
	/**二维码扫描头初始化
	 *return 状态
	 * */
	public int QR_Init()
	{
		return QRInit();
	}
	public int QR_Open()
	{
		return QROpen();
	}
	public int QR_Close()
	{
		return QRClose();
	}
	public int QR_GetHtml( char[] msg, int len)
	{
		return QRGetHtml( msg,len);
	}
	public int QR_Check()
	{
		return QRCheck();
	}
	public int QR_Beep(int mode)
	{
		return QRBeep(mode);
	}
	
	
	/**读卡器数据透传
	 *return 状态
	 * int sendLen, 发送数据长度
	 * char[] send, 发送数据
	 * int[] recvLen, 接收数据长度，从0下标存放
	 * char[] recv 接收数据 
	 * */
	public int Carder_DataCommu(int sendLen, char[] send, int[] recvLen, char[] recv)
	{
		return CarderDataCommu(sendLen, send, recvLen, recv);
	}
	
	/**读卡器灯控制
	 *return 状态
	 * */
	public int carder_led_set(int index, int mode)
	{
		return CarderLedSet(index, mode);
	}
	
	//mfkey
	public int dl_secure_key(int num, char[] key, int len)
	{
		return DlSecureKey(num, key, len);
	}
	public int get_secure_key(int num, char[] key, int[] len)
	{
		return GetSecureKey(num, key, len);
	}
	public int check_secure_key(int num)
	{
		return CheckSecureKey(num);
	}
	public int unlock_secure_key(int num)
	{
		return UnlockSecureKey(num);
	}
	public native int PsamReset();
	public native int PsamExchangedata(int len,char[] inBuf, int[] outLen, char[] outBuf);
	// PSAM access is only available when READERCARD is 1
	public int psam_reset()
	{
		if(READERCARD != 1){
			return 	-1;
		}else{
			return PsamReset();
		}
	}
	public int psam_exchangedata(int len,char[] inBuf, int[] outLen, char[] outBuf)
	{
		if(READERCARD != 1){
			return 	-1;
		}else{
			return PsamExchangedata(len, inBuf, outLen, outBuf );
		}
	}

	/**sslf解密算法
	 *return 状态
	 * */
	public native int SslfDecrypt(char[] nflage,int len,char[] data,int[] len_rel);
	
	/**
	 * Like the PSAM calls, this one runs only when READERCARD is 1.
	 */
	public int SSLF_Decrypt(char[] nflage,int len,char[] data,int[] len_rel)
	{
		if(READERCARD != 1){
			return 	-1;
		}else{
			return SslfDecrypt(nflage, len, data, len_rel );
		}
	}

	public int Carder_1902DataCommuOpen(int mode, int baud)
	{
		if(READERCARD != 1){
			return 	Carder1902DataOpen(mode, baud);
		}else{
			return -1;
		}
	}
	
	public int Carder_1902DataCommuSend(int mode, int sendLen, char[] send)
	{
		if(READERCARD != 1){
			return Carder1902DataSend(mode, sendLen, send);
		}else{
			return -1;
		}
	}
	
	public int Carder_1902DataCommuRecv(int mode, int[] recvLen, char[] recv)
	{
		if(READERCARD != 1){
			return Carder1902DataRecv(mode, recvLen, recv);
		}else{
			return -1;
		}
	}
	
	public int Carder_1902DataCommuCheckRecvBuf(int mode)
	{
		if(READERCARD != 1){
			return Carder1902DataCheckRecvBuf(mode);
		}else{
			return -1;
		}		
	}
	
	public int Carder_1902DataCommuClear(int mode)
	{
		if(READERCARD != 1){
			return Carder1902DataClear(mode);
		}else{
			return -1;
		}		
	}
	
	public int Carder_1902DataCommuClose(int mode)
	{
		if(READERCARD != 1){
			return Carder1902DataClose(mode);
		}else{
			return -1;
		}
	}
	
	
	/* 文件系统接口 */
	public native int JniSysfile(int mode,char[] filepath,int len,char[] data);
	
	/* 系统操作接口 */
	public native int JniSystem(int mode,char[] filepath);
	
	/* 系统同步接口 */
	public native int JniSync(int mode);
	
	/**
	 * The native return value is discarded, and when READERCARD is 1 nothing is done. Callers
	 * cannot tell success from failure.
	 */
	public void Jni_System(int mode,char[] filepath)
	{
		if(READERCARD != 1){
			 JniSystem(mode,filepath);
		}
	}
	public void Jni_Sysfile(int mode,char[] filepath,int len,char[] data)
	{
		if(READERCARD != 1){
			 JniSysfile(mode,filepath,len,data);
		}
	}

		public void Jni_Sync(int mode)
		{
			if(READERCARD != 1){
				 JniSync(mode);
			}
		}
	
	/**ICC 读卡器接口
	 * */
	public native int cardRder_iccInit(int mode, int vcc, int type);
	
	public native int cardRder_iccSelectSlot(int slot);
	
	public native int cardRder_iccCheckVcc(int vcc);
	
	public native int cardRder_iccCheckInSlot(int slot);
	
	public native int cardRder_iccReset(int slot,int[] atrLen,char[] atrData);
	
	public native int cardRder_iccExData(int slot,int sendLen,char[] sendData,int[] outLen,char[] outData);

	public native int cardRder_iccClose(int slot);


	public int cardRderIccInit(int mode, int vcc, int type)
	{
		if(READERCARD != 1){
			 return cardRder_iccInit(mode, vcc, type);
		}else{
			return -1;
		}
	}

	public int cardRderIccSelectSlot(int slot)
	{
		if(READERCARD != 1){
			 return cardRder_iccSelectSlot(slot);
		}else{
			return -1;
		}
	}

	public int cardRderIccCheckVcc(int vcc)
	{
		if(READERCARD != 1){
			 return cardRder_iccCheckVcc(vcc);
		}else{
			return -1;
		}
	}

	public int cardRderIccCheckInSlot(int slot)
	{
		if(READERCARD != 1){
			 return cardRder_iccCheckInSlot(slot);
		}else{
			return -1;
		}
	}

	public int cardRderIccReset(int slot,int[] atrLen,char[] atrData)
	{
		if(READERCARD != 1){
			 return cardRder_iccReset(slot,atrLen, atrData);
		}else{
			return -1;
		}
	}

	public int cardRderIccExData(int slot,int sendLen,char[] sendData,int[] outLen,char[] outData)
	{
		if(READERCARD != 1){
			 return cardRder_iccExData(slot,sendLen, sendData, outLen, outData);
		}else{
			return -1;
		}
	}

	public int cardRderIccClose(int slot)
	{
		if(READERCARD != 1){
			 return cardRder_iccClose(slot);
		}else{
			return -1;
		}
	}
	
	
	//fram接口
	public native int fram_Open();
	
	public native int fram_Read(int addr,char[] rec,int len);
	
	public native int fram_Write(int addr, char[] sen, int len);

	public native int fram_Close();
	
	
	//fram接口实现读写操作
	public int framOpen()
	{
		if(READERCARD != 1){
			return fram_Open();
		}else{
			return -1;
		}
	}
	
	public int framRead(int addr,char[] rec,int len)
	{
		if(READERCARD != 1){
			return fram_Read(addr, rec, len);
		}else{
			return -1;
		}
	}
	
	public int framWrite( int addr,char[] sen,int len)
	{
		if(READERCARD != 1){
			return fram_Write(addr, sen, len);
		}else{
			return -1;
		}
	}
	
	public int framClose()
	{
		if(READERCARD != 1){
			return 	fram_Close();
		}else{
			return -1;
		}
	}
	
	public native int Carder1902_SetRtc(char buffer[]);
	public native int Carder1902_GetRtc(char buffer[]);
	public native int Carder1902_SetSn(char buffer[]);
	public native int Carder1902_GetSn(char buffer[]);
	public native int Carder1902_GetChipId(char[] buffer);
	public native int Carder1902_SetFixSn(char[] buffer);
	public native int Carder1902_GetFixSn(char[] buffer);
	public native int Carder1902_SetEthMac(char[] buffer);
	public native int Carder1902_GetEthMac(char[] buffer);
	public native int Carder1902_WDG(int mode);
	public native int Carder1902_WDGSetTime(int times);

	public int Carder1902SetRtc(char[] buffer)
	{
		if((READERCARD != 1))
		{
			return Carder1902_SetRtc(buffer);
		}return -1;
	}
	
	public int Carder1902GetRtc(char[] buffer)
	{
		if((READERCARD != 1))
		{
			return Carder1902_GetRtc(buffer);
		}return -1;
	}
	
	public int Carder1902SetSn(char[] buffer)
	{
		if((READERCARD != 1))
		{
			return Carder1902_SetSn(buffer);
		}return -1;
	}
	
	public int Carder1902GetSn(char[] buffer)
	{
		if((READERCARD != 1))
		{
			return Carder1902_GetSn(buffer);
		}return -1;
	}
	
	public int Carder1902GetChipId(char[] buffer)
	{
		if((READERCARD != 1))
		{
			return Carder1902_GetChipId(buffer);
		}return -1;
	}
	
	/**
	 * 读写一个固定的SN
	 */
	
	public int Carder1902SetFixSn(char[] buffer)
	{
		if((READERCARD != 1))
		{
			return Carder1902_SetFixSn(buffer);
		}return -1;
	}
	
	
	public int Carder1902GetFixSn(char[] buffer)
	{
		if((READERCARD != 1))
		{
			return Carder1902_GetFixSn(buffer);
		}return -1;
	}
	
	public int Carder1902SetEthMac(char[] buffer)
	{
		if((READERCARD != 1))
		{
			return Carder1902_SetEthMac(buffer);
		}return -1;
	}
	
	
	public int Carder1902GetEthMac(char[] buffer)
	{
		if((READERCARD != 1))
		{
			return Carder1902_GetEthMac(buffer);
		}return -1;
	}
	
	
	public int Carder1902WDG(int mode)
	{
		if((READERCARD != 1))
		{
			return Carder1902_WDG(mode);
		}return -1;
	}
	
	public int Carder1902WDG_SetTime(int times)
	{
		if((READERCARD != 1))
		{
			return Carder1902_WDGSetTime(times);
		}return -1;
	}
	
	/**
	 * 读卡器SM2加密
	 * @param keyHex 密钥
	 * @param InData 源数据内容
	 * @param len 源数据内容长度
	 * @param outData 结果数据
	 * @param outlen 结果长度传出
	 * @param mode 模式
	 */
	public native int Carder1902_SM2(char[] keyHex, char[] InData, int len, char[] outData,int[] outlen, int mode);

	public int Carder1902SM2(char[] keyHex, char[] InData, int len, char[] outData,int[] outlen, int mode)
	{
		if((READERCARD != 1))
		{
			return Carder1902_SM2(keyHex, InData, len, outData,outlen, mode);
		}return -1;
	}
	
	public native int Carder1902_SetMasterKey(int len, char[] Data);
	public native int Carder1902_GetMasterKey(int len, char[] Data);

	public int Carder1902SetMasterKey(int len, char[] Data)
	{
		if((READERCARD != 1))
		{
			return Carder1902_SetMasterKey(len, Data);
		}return -1;
	}	
	
	public int Carder1902GetMasterKey(int len, char[] Data)
	{
		if((READERCARD != 1))
		{
			return Carder1902_GetMasterKey(len, Data);
		}return -1;
	}
	public native int Carder1902GetKeyVal();
	public native int Carder1902GetKeySize();
	public native void Carder1902KeyFuncOpen(int val);
	
	/**
	 * 读卡器rs485数据读取
	 */
	public int Carder1902_GetKeyVal()
	{
		if((READERCARD != 1))
		{
			return Carder1902GetKeyVal();
		}return -1;
	}
	/**
	 * 读卡器rs485数据读取
	 * @return 返回接收数据缓冲长度
	 * 
	 */
	public int Carder1902_GetKeySize()
	{
		if((READERCARD != 1))
		{
			return Carder1902GetKeySize();
		}return -1;
	}
	/**
	 * 打开读卡器rs485数据读取
	 */
		public void Carder1902_KeyFuncOpen()
	{
		if((READERCARD != 1))
		{
		  Carder1902KeyFuncOpen(1);  
		}
	}
	/**
	 * 关闭读卡器rs485数据读取
	 */
	public void Carder1902_KeyFuncClose()
	{
		if((READERCARD != 1))
		{
			Carder1902KeyFuncOpen(0);
		}
	}
	
	
	public int PowerStatus_Get()
	{
		if((READERCARD != 1))
		{
			return PowerStatusGet();
		}
		return -1;
	}
	
	public int BattVal_Get()
	{
		if((READERCARD != 1))
		{
			return BattValGet();
		}
		return -1;
	}
	//通讯串口接口
	//485通讯串口
	public native int qruart_open(int divide,int baud);
	public native int qruart_close(int divide);
	public native int qruart_clear(int divide);
	public native int qruart_check_readbuf(int divide);
	public native int qruart_read(int divide,char[] rec,int len ,int wait);
	public native int qruart_write(int divide,char[] send,int len);
	public native int qruart_write485(int divide,char[] send,int len);
	public native int qruart_sel(int cfg,char cmd);
	
	
	public int Carder1902_qruart_open(int divide,int baud)
	{
		if((READERCARD != 1))
		{
			return 	qruart_open(divide,baud);
		}return -1;
	}
	
	public int Carder1902_qruart_close(int divide)
	{
		if((READERCARD != 1))
		{
			return 	qruart_close(divide);
		}return -1;
	}
	
	public int Carder1902_qruart_clear(int divide)
	{
		if((READERCARD != 1))
		{
			return 	qruart_clear(divide);
		}return -1;
	}
	
	public int Carder1902_qruart_check_readbuf(int divide)
	{
		if((READERCARD != 1))
		{
			return 	qruart_check_readbuf(divide);
		}return -1;
	}
	
	public int Carder1902_qruart_read(int divide,char[] rec,int len ,int wait)
	{

		if((READERCARD != 1))
		{
			return 	qruart_read(divide,rec,len,wait);
		}return -1;
	}
	
	public int Carder1902_qruart_write(int divide,char[] send,int len)
	{
	
		if((READERCARD != 1))
		{
			return 	qruart_write(divide,send,len);
		}return -1;
	}
	
	public int Carder1902_qruart_write485(int divide,char[] send,int len)
	{
		if((READERCARD != 1))
		{
			return 	qruart_write485(divide,send,len);
		}
		return -1;
	}
	
	public int Carder1902_qruart_sel(int cfg,char cmd)
	{
		if((READERCARD != 1))
		{
			return 	qruart_sel(cfg,cmd);
		}return -1;
	}
	
	
	//can 通讯串口
	public native int can_open( char id,char mode,int bitrate,int ATP,int BTP,int Filter);
	public native int can_close();
	public native int can_clear();
	public native int can_check_readbuf();
	public native int can_read(char[] rec,int len ,int wait);
	public native int can_write(int id,char ide,char[] send,int len);
	
	public native int can_id(char id);
	
	
	public int Carder1902_CanOpen( char id,char mode,int bitrate,int ATP,int BTP,int Filter)
	{
		if((READERCARD != 1))
		{
			return 	can_open(id,mode,bitrate,ATP,BTP,Filter);
		}return -1;
	}
	
	public int Carder1902_CanClose()
	{
		if((READERCARD != 1))
		{
			return 	can_close();
		}return -1;
	}
	
	public int Carder1902_CanClear()
	{
		if((READERCARD != 1))
		{
			return 	can_clear();
		}return -1;
	}
	
	public int Carder1902_CanCheckReadBuf()
	{
		if((READERCARD != 1))
		{
			return 	can_check_readbuf();
		}return -1;
	}
	
	public int Carder1902_CanRead(char[] rec,int len ,int wait)
	{

		if((READERCARD != 1))
		{
			return 	can_read(rec,len,wait);
		}return -1;
	}
	
	public int Carder1902_CanWrite(int id,char ide,char[] send,int len)
	{
	
		if((READERCARD != 1))
		{
			return 	can_write(id,ide,send,len);
		}return -1;
	}
	
	
	
	public int Carder1902_CanId(char id)
	{
		if((READERCARD != 1))
		{
			return 	can_id(id);
		}
		return -1;
	}
	public native int attack_set();
	public native int attack_get(char[] dat);
	
	public int Carder1902_Attack_Set()
	{
		if((READERCARD != 1))
		{
			return 	attack_set();
		}return -1;
	}
	public int Carder1902_Attack_Get(char[] dat)
	{
		if((READERCARD != 1))
		{
			return 	attack_get(dat);
		}return -1;
	}

	public native int Bspatch(char[] srcOldfilepath,char[] patchfilepath,char[] dstNewfilepath);
	public native int Bsdiff(char[] srcOldfilepath,char[] dstNewfilepath,char[] patchfilepath);
	
	public int  Bs_patch(char[] srcOldfilepath,char[] patchfilepath,char[] dstNewfilepath)
	{
		if(READERCARD != 1){
			return Bspatch( srcOldfilepath, patchfilepath, dstNewfilepath);
		}else{
			return -1;
		}
	}
	public int  Bs_diff(char[] srcOldfilepath,char[] dstNewfilepath,char[] patchfilepath)
	{
		if(READERCARD != 1){
			return Bsdiff(srcOldfilepath, dstNewfilepath, patchfilepath);
		}else{
			return -1;
		}
	}
	
	
	/****vendor storage  相关接口****/
	public native int VendorStorageRw(int select,int addr,char[] buf, int len);
	/**
	 * Runs only when READERCARD is exactly 3, which AppProductTypeSet never sets itself.
	 * READERCARD is public, though, so another caller can assign 3.
	 */
	public int vendor_storage_rw(int select,int addr,char[] buf, int len){
		if(READERCARD == 3){
			return VendorStorageRw( select, addr, buf,  len);
		}else{
			return -1;
		}
	}
}
