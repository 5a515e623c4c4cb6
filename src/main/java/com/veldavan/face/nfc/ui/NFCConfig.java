/*
 * Holds appearance settings for a set of NFC reading screens: a form page with a date picker and
 * an error dialog, a protocol area, a reading page with its animation and dialogs, a verifying
 * loader, and two permission dialogs. Every value arrives as a raw String through a setter, and
 * nothing is checked when it is set. Color getters turn the stored text into an int only when
 * called, taking a Context and a fallback from the caller, so a host fills the object first and
 * screens read it later. Icons come as path and Base64 pairs that are returned untouched, and the
 * caller chooses between them.
 */
package com.veldavan.face.nfc.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.veldavan.face.utils.ResourceUtil;

/**
 * A plain mutable holder with no constructor logic, so every field starts as null until its setter
 * runs. Nothing here copies, trims or validates the strings it receives. The same instance can be
 * set again at any time, and each later read sees the newest value because no getter caches a
 * result.
 */
public class NFCConfig {

    /* 配置填写部分 */
    private String configTitleColor;
    /**
     * Form-page colors are kept as text rather than ints because conversion waits for the getter,
     * which has the Context. The fallback color is not stored on the object; each caller supplies
     * it at read time.
     */
    private String passportNoColor;
    private String passportHintColor;
    private String passportNoValueColor;
    private String birthdayColor;
    private String birthdayHintColor;
    private String birthdayValueColor;
    private String validityColor;
    private String validityHintColor;
    private String validityValueColor;
    /**
     * The path and Base64 forms of an icon are independent fields. Setting one never clears the
     * other, so both can be non-null at once, and this class has no rule for which one wins.
     */
    private String chooseIconPath; // 证件类型选择按钮icon路径
    private String chooseIconBase64;
    /**
     * Disabled and enabled button colors are separate fields, and neither is derived from the
     * other. A host that sets only the enabled pair leaves the disabled fields null, and the
     * disabled getters then return whatever ResourceUtil.getIntColor makes of null and the
     * caller's default.
     */
    private String nextBtnDisableBgColor;
    private String nextBtnDisableTxtColor;
    private String configExitIconBase64;
    private String configExitIconPath; // 退出按钮icon路径
    private String nextBtnEnableBgColor;
    private String nextBtnEnableTxtColor;

    // 日期选择dialog
    private String datePickerConfirmColor;
    /**
     * The seven date picker colors all follow the same Context-and-default getter pattern. Divider
     * and line are distinct settings with their own getters, so setting one leaves the other
     * unchanged.
     */
    private String datePickerCancelColor;
    private String datePickerSelectedColor;
    private String datePickerDefaultColor;
    private String datePickerLineColor;
    private String datePickerDividerColor;
    private String datePickerBgColor;

    // 配置填写错误dialog
    private String dialogConfigErrTitleColor;
    /**
     * The config error dialog exposes only title, message and confirm text colors. No background
     * or icon field exists for it here, so those parts cannot be set through this object.
     */
    private String dialogConfigErrMsgColor;
    private String dialogConfigErrConfirmColor;

    // 协议
    private String protocolTxtColor; // 协议文字
    private String protocolHintColor; // 协议不同意点击ui
    /**
     * Read only through getProtocolBgColor, which differs from every other color getter here. It
     * parses this value itself, and when the value is absent or fails to parse it builds a
     * translucent tint instead of handing back the caller's default.
     */
    private String protocolBgColor;
    private String protocolBorderColor;
    /**
     * The protocol icon has its own path and Base64 pair, and both are returned untouched by their
     * getters.
     */
    private String protocolIconPath;
    private String protocolIconBase64;

    /* 读取中部分 */
    private String readTitleColor;
    /**
     * The reading page has its own exit and back icon pairs, separate from the form page's exit
     * icon. Customising one page's exit button therefore leaves the other page's fields null.
     */
    private String readExitIconPath;
    private String readExitIconBase64;
    private String readBackIconPath; // 上一步按钮icon路径
    private String readBackIconBase64;
    private String readHintColor;
    private String readBtnTxtColor;
    private String readBtnBgColor;

    private String positionEntryPath; // 扫描前放置手机入口
    /**
     * This is the Base64 partner of the entry image path above. Like every Base64 field, it is
     * returned as the raw string, and no decoding happens in this class.
     */
    private String positionEntryBase64;
    private String positionCheckHintColor; // 检测放置位置颜色
    private String positionHintColor; // 放置时位置提示文字颜色

    // 读取中dialog
    private String readDialogTitleColor;
    /**
     * The reading dialog keeps separate message colors for the general, reading and success
     * states, and each has its own getter. Setting one state's color does not carry over to the
     * others.
     */
    private String readDialogBgColor;
    private String readDialogBtnTxtColor;
    private String readDialogBtnBgColor;
    private String readDialogHintColor;
    private String readDialogMsgColor;
    private String readDialogReadingMsgColor;
    private String readDialogSuccessMsgColor;
    /**
     * The success and error icons each have their own path and Base64 pair. A dialog showing both
     * states needs four icon fields set to be fully customised.
     */
    private String readDialogSuccessIconPath;
    private String readDialogSuccessIconBase64;
    private String readDialogErrIconPath;
    private String readDialogErrIconBase64;

    // 读取中页面背景
    private String readingAnimBgPath;
    private String readingAnimBgBase64;

    // 读取中页面 签名颜色
    private String animSignLightColor;
    /**
     * The light and dark sign colors are independent settings. No getter here picks between them
     * by theme or state; the caller asks for the one it wants.
     */
    private String animSignDarkColor;
    // 读取中展示集成icon
    private String animIDCardPath;
    /**
     * The ID card, passport and finger images each come as a path and Base64 pair, six fields in
     * all. None of them has a default inside this class.
     */
    private String animIDCardBase64;
    private String animPassportPath;
    private String animPassportBase64;
    private String animFingerPath;
    private String animFingerBase64;
    // 读取中手机外框颜色
    private String phoneFrameColor;
    // 读取中手机背景色
    private String phoneBgColor;

    // NFC 验证中 logo 路径
    private String verifyLoadingPath;
    /**
     * The verifying-stage image follows the same path and Base64 convention. Its text color is a
     * separate field read through getLoadingTxtColor.
     */
    private String verifyLoadingBase64;
    // 验证中文字颜色
    private String loadingTxtColor;


    // NFC权限说明dialog
    private String dialogNFCPermissionTitleColor;
    /**
     * The NFC permission dialog and the NFC read dialog below each have their own four colors. The
     * two sets share no fields, so both must be set to style both dialogs alike.
     */
    private String dialogNFCPermissionMsgColor;
    private String dialogNFCPermissionCancelColor;
    private String dialogNFCPermissionConfirmColor;

    // NFC读取说明dialog
    private String dialogNFCReadPermissionTitleColor;
    private String dialogNFCReadPermissionMsgColor;
    private String dialogNFCReadPermissionCancelColor;
    private String dialogNFCReadPermissionConfirmColor;

    // 接触后关闭位置提示
    private String closePositionHintIconPath;
    /**
     * The closing position hint icon completes the set of path and Base64 pairs. Like the others,
     * it is stored and returned without any change.
     */
    private String closePositionHintIconBase64;

    /**
     * This is the pattern for all plain color getters: the stored text and the caller's default go
     * straight to ResourceUtil.getIntColor, and its int is returned unchanged. Nothing is cached,
     * so every call converts the string again and reflects the latest setter call.
     */
    public int getConfigTitleColor(Context context, int defaultColor) {
        return ResourceUtil.getIntColor(context, configTitleColor, defaultColor);
    }

    /**
     * Stores the text exactly as given. A malformed color string is not rejected here; it only
     * meets conversion when the matching getter is called.
     */
    public void setConfigTitleColor(String configTitleColor) {
        this.configTitleColor = configTitleColor;
    }

    /**
     * This getter follows the same delegation as getConfigTitleColor; only the field that is read
     * differs.
     */
    public int getPassportNoColor(Context context, int defaultColor) {
        return ResourceUtil.getIntColor(context, passportNoColor, defaultColor);
    }

    public void setPassportNoColor(String passportNoColor) {
        this.passportNoColor = passportNoColor;
    }

    public int getPassportHintColor(Context context, int defaultColor) {
        return ResourceUtil.getIntColor(context, passportHintColor, defaultColor);
    }

    public void setPassportHintColor(String passportHintColor) {
        this.passportHintColor = passportHintColor;
    }

    public int getPassportNoValueColor(Context context, int defaultColor) {
        return ResourceUtil.getIntColor(context, passportNoValueColor, defaultColor);
    }

    public void setPassportNoValueColor(String passportNoValueColor) {
        this.passportNoValueColor = passportNoValueColor;
    }

    public int getBirthdayColor(Context context, int defaultColor) {
        return ResourceUtil.getIntColor(context, birthdayColor, defaultColor);
    }

    public void setBirthdayColor(String birthdayColor) {
        this.birthdayColor = birthdayColor;
    }

    public int getBirthdayHintColor(Context context, int defaultColor) {
        return ResourceUtil.getIntColor(context, birthdayHintColor, defaultColor);
    }

    public void setBirthdayHintColor(String birthdayHintColor) {
        this.birthdayHintColor = birthdayHintColor;
    }

    public int getBirthdayValueColor(Context context, int defaultColor) {
        return ResourceUtil.getIntColor(context, birthdayValueColor, defaultColor);
    }

    public void setBirthdayValueColor(String birthdayValueColor) {
        this.birthdayValueColor = birthdayValueColor;
    }

    public int getValidityColor(Context context, int defaultColor) {
        return ResourceUtil.getIntColor(context, validityColor, defaultColor);
    }

    public void setValidityColor(String validityColor) {
        this.validityColor = validityColor;
    }

    public int getValidityHintColor(Context context, int defaultColor) {
        return ResourceUtil.getIntColor(context, validityHintColor, defaultColor);
    }

    public void setValidityHintColor(String validityHintColor) {
        this.validityHintColor = validityHintColor;
    }

    public int getValidityValueColor(Context context, int defaultColor) {
        return ResourceUtil.getIntColor(context, validityValueColor, defaultColor);
    }

    public void setValidityValueColor(String validityValueColor) {
        this.validityValueColor = validityValueColor;
    }

    /**
     * Returns the stored path as is, which may be null. Unlike the color getters, it needs no
     * Context and takes no default.
     */
    public String getChooseIconPath() {
        return chooseIconPath;
    }

    public void setChooseIconPath(String chooseIconPath) {
        this.chooseIconPath = chooseIconPath;
    }

    /**
     * Returns the Base64 text without decoding it, so the caller handles both a null value and an
     * invalid encoding.
     */
    public String getChooseIconBase64() {
        return chooseIconBase64;
    }

    public void setChooseIconBase64(String chooseIconBase64) {
        this.chooseIconBase64 = chooseIconBase64;
    }

    /**
     * Reads the disabled background color. It is kept apart from getNextBtnEnableBgColor, so the
     * caller must pick the getter that matches the button's current state.
     */
    public int getNextBtnDisableBgColor(Context context, int defaultColor) {
        return ResourceUtil.getIntColor(context, nextBtnDisableBgColor, defaultColor);
    }

    public void setNextBtnDisableBgColor(String nextBtnDisableBgColor) {
        this.nextBtnDisableBgColor = nextBtnDisableBgColor;
    }

    public int getNextBtnDisableTxtColor(Context context, int defaultColor) {
        return ResourceUtil.getIntColor(context, nextBtnDisableTxtColor, defaultColor);
    }

    public void setNextBtnDisableTxtColor(String nextBtnDisableTxtColor) {
        this.nextBtnDisableTxtColor = nextBtnDisableTxtColor;
    }

    /**
     * Returns the raw Base64 exit icon for the form page. It is independent of
     * getConfigExitIconPath, and both may be set at once.
     */
    public String getConfigExitIconBase64() {
        return configExitIconBase64;
    }

    public void setConfigExitIconBase64(String configExitIconBase64) {
        this.configExitIconBase64 = configExitIconBase64;
    }

    public String getConfigExitIconPath() {
        return configExitIconPath;
    }

    public void setConfigExitIconPath(String configExitIconPath) {
        this.configExitIconPath = configExitIconPath;
    }

    public int getNextBtnEnableBgColor(Context context, int defaultColor) {
        return ResourceUtil.getIntColor(context, nextBtnEnableBgColor, defaultColor);
    }

    public void setNextBtnEnableBgColor(String nextBtnEnableBgColor) {
        this.nextBtnEnableBgColor = nextBtnEnableBgColor;
    }

    public int getNextBtnEnableTxtColor(Context context, int defaultColor) {
        return ResourceUtil.getIntColor(context, nextBtnEnableTxtColor, defaultColor);
    }

    public void setNextBtnEnableTxtColor(String nextBtnEnableTxtColor) {
        this.nextBtnEnableTxtColor = nextBtnEnableTxtColor;
    }

    /**
     * This is the first of the date picker getters. All seven read a different field through the
     * same ResourceUtil.getIntColor call.
     */
    public int getDatePickerConfirmColor(Context context, int defaultColor) {
        return ResourceUtil.getIntColor(context, datePickerConfirmColor, defaultColor);
    }

    public void setDatePickerConfirmColor(String datePickerConfirmColor) {
        this.datePickerConfirmColor = datePickerConfirmColor;
    }

    public int getDatePickerCancelColor(Context context, int defaultColor) {
        return ResourceUtil.getIntColor(context, datePickerCancelColor, defaultColor);
    }

    public void setDatePickerCancelColor(String datePickerCancelColor) {
        this.datePickerCancelColor = datePickerCancelColor;
    }

    public int getDatePickerSelectedColor(Context context, int defaultColor) {
        return ResourceUtil.getIntColor(context, datePickerSelectedColor, defaultColor);
    }

    public void setDatePickerSelectedColor(String datePickerSelectedColor) {
        this.datePickerSelectedColor = datePickerSelectedColor;
    }

    public int getDatePickerDefaultColor(Context context, int defaultColor) {
        return ResourceUtil.getIntColor(context, datePickerDefaultColor, defaultColor);
    }

    public void setDatePickerDefaultColor(String datePickerDefaultColor) {
        this.datePickerDefaultColor = datePickerDefaultColor;
    }

    /**
     * The divider and line colors are read from different fields, so swapping these two getters in
     * a caller would swap their colors with no error raised.
     */
    public int getDatePickerDividerColor(Context context, int defaultColor) {
        return ResourceUtil.getIntColor(context, datePickerDividerColor, defaultColor);
    }

    public void setDatePickerDividerColor(String datePickerDividerColor) {
        this.datePickerDividerColor = datePickerDividerColor;
    }

    public int getDatePickerLineColor(Context context, int defaultColor) {
        return ResourceUtil.getIntColor(context, datePickerLineColor, defaultColor);
    }

    public void setDatePickerLineColor(String datePickerLineColor) {
        this.datePickerLineColor = datePickerLineColor;
    }

    public int getDatePickerBgColor(Context context, int defaultColor) {
        return ResourceUtil.getIntColor(context, datePickerBgColor, defaultColor);
    }

    public void setDatePickerBgColor(String datePickerBgColor) {
        this.datePickerBgColor = datePickerBgColor;
    }

    /**
     * The error dialog colors are converted when the dialog asks for them. A value set after the
     * dialog has already read it appears only on the next read.
     */
    public int getDialogConfigErrTitleColor(Context context, int defaultColor) {
        return ResourceUtil.getIntColor(context, dialogConfigErrTitleColor, defaultColor);
    }

    public void setDialogConfigErrTitleColor(String dialogConfigErrTitleColor) {
        this.dialogConfigErrTitleColor = dialogConfigErrTitleColor;
    }

    public int getDialogConfigErrMsgColor(Context context, int defaultColor) {
        return ResourceUtil.getIntColor(context, dialogConfigErrMsgColor, defaultColor);
    }

    public void setDialogConfigErrMsgColor(String dialogConfigErrMsgColor) {
        this.dialogConfigErrMsgColor = dialogConfigErrMsgColor;
    }

    public int getDialogConfigErrConfirmColor(Context context, int defaultColor) {
        return ResourceUtil.getIntColor(context, dialogConfigErrConfirmColor, defaultColor);
    }

    public void setDialogConfigErrConfirmColor(String dialogConfigErrConfirmColor) {
        this.dialogConfigErrConfirmColor = dialogConfigErrConfirmColor;
    }

    /**
     * Reads the reading-page title color. It is separate from configTitleColor, so the form and
     * reading pages can have different title colors.
     */
    public int getReadTitleColor(Context context, int defaultColor) {
        return ResourceUtil.getIntColor(context, readTitleColor, defaultColor);
    }

    public void setReadTitleColor(String readTitleColor) {
        this.readTitleColor = readTitleColor;
    }

    /**
     * Returns the reading page's exit icon path. It does not fall back to the form page's exit
     * icon when this field is null.
     */
    public String getReadExitIconPath() {
        return readExitIconPath;
    }

    public void setReadExitIconPath(String readExitIconPath) {
        this.readExitIconPath = readExitIconPath;
    }

    public String getReadBackIconPath() {
        return readBackIconPath;
    }

    public void setReadBackIconPath(String readBackIconPath) {
        this.readBackIconPath = readBackIconPath;
    }

    public String getReadBackIconBase64() {
        return readBackIconBase64;
    }

    public void setReadBackIconBase64(String readBackIconBase64) {
        this.readBackIconBase64 = readBackIconBase64;
    }

    public String getReadExitIconBase64() {
        return readExitIconBase64;
    }

    public void setReadExitIconBase64(String readExitIconBase64) {
        this.readExitIconBase64 = readExitIconBase64;
    }

    public int getReadHintColor(Context context, int defaultColor) {
        return ResourceUtil.getIntColor(context, readHintColor, defaultColor);
    }

    public void setReadHintColor(String readHintColor) {
        this.readHintColor = readHintColor;
    }

    public int getReadBtnTxtColor(Context context, int defaultColor) {
        return ResourceUtil.getIntColor(context, readBtnTxtColor, defaultColor);
    }

    public void setReadBtnTxtColor(String readBtnTxtColor) {
        this.readBtnTxtColor = readBtnTxtColor;
    }

    public int getReadBtnBgColor(Context context, int defaultColor) {
        return ResourceUtil.getIntColor(context, readBtnBgColor, defaultColor);
    }

    public void setReadBtnBgColor(String readBtnBgColor) {
        this.readBtnBgColor = readBtnBgColor;
    }

    /**
     * This is the first of the reading dialog getters. Each one converts its own field on demand,
     * with the default supplied by the caller.
     */
    public int getReadDialogTitleColor(Context context, int defaultColor) {
        return ResourceUtil.getIntColor(context, readDialogTitleColor, defaultColor);
    }

    public void setReadDialogTitleColor(String readDialogTitleColor) {
        this.readDialogTitleColor = readDialogTitleColor;
    }

    public int getReadDialogBgColor(Context context, int defaultColor) {
        return ResourceUtil.getIntColor(context, readDialogBgColor, defaultColor);
    }

    public void setReadDialogBgColor(String readDialogBgColor) {
        this.readDialogBgColor = readDialogBgColor;
    }

    public int getReadDialogBtnTxtColor(Context context, int defaultColor) {
        return ResourceUtil.getIntColor(context, readDialogBtnTxtColor, defaultColor);
    }

    public void setReadDialogBtnTxtColor(String readDialogBtnTxtColor) {
        this.readDialogBtnTxtColor = readDialogBtnTxtColor;
    }

    public int getReadDialogBtnBgColor(Context context, int defaultColor) {
        return ResourceUtil.getIntColor(context, readDialogBtnBgColor, defaultColor);
    }

    public void setReadDialogBtnBgColor(String readDialogBtnBgColor) {
        this.readDialogBtnBgColor = readDialogBtnBgColor;
    }

    public int getReadDialogHintColor(Context context, int defaultColor) {
        return ResourceUtil.getIntColor(context, readDialogHintColor, defaultColor);
    }

    public void setReadDialogHintColor(String readDialogHintColor) {
        this.readDialogHintColor = readDialogHintColor;
    }

    public int getReadDialogMsgColor(Context context, int defaultColor) {
        return ResourceUtil.getIntColor(context, readDialogMsgColor, defaultColor);
    }

    public void setReadDialogMsgColor(String readDialogMsgColor) {
        this.readDialogMsgColor = readDialogMsgColor;
    }

    public int getReadDialogReadingMsgColor(Context context, int defaultColor) {
        return ResourceUtil.getIntColor(context, readDialogReadingMsgColor, defaultColor);
    }

    public void setReadDialogReadingMsgColor(String readDialogReadingMsgColor) {
        this.readDialogReadingMsgColor = readDialogReadingMsgColor;
    }

    public int getReadDialogSuccessMsgColor(Context context, int defaultColor) {
        return ResourceUtil.getIntColor(context, readDialogSuccessMsgColor, defaultColor);
    }

    public void setReadDialogSuccessMsgColor(String readDialogSuccessMsgColor) {
        this.readDialogSuccessMsgColor = readDialogSuccessMsgColor;
    }

    /**
     * Returns the error icon path raw. Nothing checks whether the path points at an existing file.
     */
    public String getReadDialogErrIconPath() {
        return readDialogErrIconPath;
    }

    public void setReadDialogErrIconPath(String readDialogErrIconPath) {
        this.readDialogErrIconPath = readDialogErrIconPath;
    }

    public String getReadDialogErrIconBase64() {
        return readDialogErrIconBase64;
    }

    public void setReadDialogErrIconBase64(String readDialogErrIconBase64) {
        this.readDialogErrIconBase64 = readDialogErrIconBase64;
    }

    /**
     * Returns the background image path for the reading animation, which may be null when only the
     * Base64 form was set.
     */
    public String getReadingAnimBgPath() {
        return readingAnimBgPath;
    }

    public void setReadingAnimBgPath(String readingAnimBgPath) {
        this.readingAnimBgPath = readingAnimBgPath;
    }

    public String getReadingAnimBgBase64() {
        return readingAnimBgBase64;
    }

    public void setReadingAnimBgBase64(String readingAnimBgBase64) {
        this.readingAnimBgBase64 = readingAnimBgBase64;
    }

    /**
     * Converts the light sign color on each call. A caller that wants a light and dark pair must
     * call both getters.
     */
    public int getAnimSignLightColor(Context context, int defaultColor) {
        return ResourceUtil.getIntColor(context, animSignLightColor, defaultColor);
    }

    public void setAnimSignLightColor(String animSignLightColor) {
        this.animSignLightColor = animSignLightColor;
    }

    public int getAnimSignDarkColor(Context context, int defaultColor) {
        return ResourceUtil.getIntColor(context, animSignDarkColor, defaultColor);
    }

    public void setAnimSignDarkColor(String animSignDarkColor) {
        this.animSignDarkColor = animSignDarkColor;
    }

    /**
     * This is the first of the animation image getters. Each returns its stored string unchanged.
     */
    public String getAnimIDCardPath() {
        return animIDCardPath;
    }

    public void setAnimIDCardPath(String animIDCardPath) {
        this.animIDCardPath = animIDCardPath;
    }

    public String getAnimIDCardBase64() {
        return animIDCardBase64;
    }

    public void setAnimIDCardBase64(String animIDCardBase64) {
        this.animIDCardBase64 = animIDCardBase64;
    }

    public String getAnimPassportPath() {
        return animPassportPath;
    }

    public void setAnimPassportPath(String animPassportPath) {
        this.animPassportPath = animPassportPath;
    }

    public String getAnimPassportBase64() {
        return animPassportBase64;
    }

    public void setAnimPassportBase64(String animPassportBase64) {
        this.animPassportBase64 = animPassportBase64;
    }

    public String getAnimFingerPath() {
        return animFingerPath;
    }

    public void setAnimFingerPath(String animFingerPath) {
        this.animFingerPath = animFingerPath;
    }

    public String getAnimFingerBase64() {
        return animFingerBase64;
    }

    public void setAnimFingerBase64(String animFingerBase64) {
        this.animFingerBase64 = animFingerBase64;
    }

    /**
     * The phone frame and phone background colors are separate fields with separate defaults from
     * the caller.
     */
    public int getPhoneFrameColor(Context context, int defaultColor) {
        return ResourceUtil.getIntColor(context, phoneFrameColor, defaultColor);
    }

    public void setPhoneFrameColor(String phoneFrameColor) {
        this.phoneFrameColor = phoneFrameColor;
    }

    public int getPhoneBgColor(Context context, int defaultColor) {
        return ResourceUtil.getIntColor(context, phoneBgColor, defaultColor);
    }

    public void setPhoneBgColor(String phoneBgColor) {
        this.phoneBgColor = phoneBgColor;
    }

    /**
     * Returns the success icon path. It is listed after the phone colors, but it belongs with the
     * reading dialog fields.
     */
    public String getReadDialogSuccessIconPath() {
        return readDialogSuccessIconPath;
    }

    public void setReadDialogSuccessIconPath(String readDialogSuccessIconPath) {
        this.readDialogSuccessIconPath = readDialogSuccessIconPath;
    }

    public String getReadDialogSuccessIconBase64() {
        return readDialogSuccessIconBase64;
    }

    public void setReadDialogSuccessIconBase64(String readDialogSuccessIconBase64) {
        this.readDialogSuccessIconBase64 = readDialogSuccessIconBase64;
    }

    /**
     * Returns the verifying image path raw, and it may be null.
     */
    public String getVerifyLoadingPath() {
        return verifyLoadingPath;
    }

    public void setVerifyLoadingPath(String verifyLoadingPath) {
        this.verifyLoadingPath = verifyLoadingPath;
    }

    public String getVerifyLoadingBase64() {
        return verifyLoadingBase64;
    }

    public void setVerifyLoadingBase64(String verifyLoadingBase64) {
        this.verifyLoadingBase64 = verifyLoadingBase64;
    }

    /**
     * Converts the verifying text color with the same getIntColor delegation as the other text
     * colors.
     */
    public int getLoadingTxtColor(Context context, int defaultColor) {
        return ResourceUtil.getIntColor(context, loadingTxtColor, defaultColor);
    }

    public void setLoadingTxtColor(String loadingTxtColor) {
        this.loadingTxtColor = loadingTxtColor;
    }

    /**
     * This is the first of the permission dialog getters. All four read fields that the
     * read-dialog getters below do not share.
     */
    public int getDialogNFCPermissionTitleColor(Context context, int defaultColor) {
        return ResourceUtil.getIntColor(context, dialogNFCPermissionTitleColor, defaultColor);
    }

    public void setDialogNFCPermissionTitleColor(String dialogNFCPermissionTitleColor) {
        this.dialogNFCPermissionTitleColor = dialogNFCPermissionTitleColor;
    }

    public int getDialogNFCPermissionMsgColor(Context context, int defaultColor) {
        return ResourceUtil.getIntColor(context, dialogNFCPermissionMsgColor, defaultColor);
    }

    public void setDialogNFCPermissionMsgColor(String dialogNFCPermissionMsgColor) {
        this.dialogNFCPermissionMsgColor = dialogNFCPermissionMsgColor;
    }

    public int getDialogNFCPermissionCancelColor(Context context, int defaultColor) {
        return ResourceUtil.getIntColor(context, dialogNFCPermissionCancelColor, defaultColor);
    }

    public void setDialogNFCPermissionCancelColor(String dialogNFCPermissionCancelColor) {
        this.dialogNFCPermissionCancelColor = dialogNFCPermissionCancelColor;
    }

    public int getDialogNFCPermissionConfirmColor(Context context, int defaultColor) {
        return ResourceUtil.getIntColor(context, dialogNFCPermissionConfirmColor, defaultColor);
    }

    public void setDialogNFCPermissionConfirmColor(String dialogNFCPermissionConfirmColor) {
        this.dialogNFCPermissionConfirmColor = dialogNFCPermissionConfirmColor;
    }

    /**
     * The read dialog has its own title, message, cancel and confirm colors, independent of the
     * permission dialog above.
     */
    public int getDialogNFCReadPermissionTitleColor(Context context, int defaultColor) {
        return ResourceUtil.getIntColor(context, dialogNFCReadPermissionTitleColor, defaultColor);
    }

    public void setDialogNFCReadPermissionTitleColor(String dialogNFCReadPermissionTitleColor) {
        this.dialogNFCReadPermissionTitleColor = dialogNFCReadPermissionTitleColor;
    }

    public int getDialogNFCReadPermissionMsgColor(Context context, int defaultColor) {
        return ResourceUtil.getIntColor(context, dialogNFCReadPermissionMsgColor, defaultColor);
    }

    public void setDialogNFCReadPermissionMsgColor(String dialogNFCReadPermissionMsgColor) {
        this.dialogNFCReadPermissionMsgColor = dialogNFCReadPermissionMsgColor;
    }

    public int getDialogNFCReadPermissionCancelColor(Context context, int defaultColor) {
        return ResourceUtil.getIntColor(context, dialogNFCReadPermissionCancelColor, defaultColor);
    }

    public void setDialogNFCReadPermissionCancelColor(String dialogNFCReadPermissionCancelColor) {
        this.dialogNFCReadPermissionCancelColor = dialogNFCReadPermissionCancelColor;
    }

    public int getDialogNFCReadPermissionConfirmColor(Context context, int defaultColor) {
        return ResourceUtil.getIntColor(context, dialogNFCReadPermissionConfirmColor, defaultColor);
    }

    public void setDialogNFCReadPermissionConfirmColor(String dialogNFCReadPermissionConfirmColor) {
        this.dialogNFCReadPermissionConfirmColor = dialogNFCReadPermissionConfirmColor;
    }

    /**
     * Returns the closing hint icon path unchanged.
     */
    public String getClosePositionHintIconPath() {
        return closePositionHintIconPath;
    }

    public void setClosePositionHintIconPath(String closePositionHintIconPath) {
        this.closePositionHintIconPath = closePositionHintIconPath;
    }

    public String getClosePositionHintIconBase64() {
        return closePositionHintIconBase64;
    }

    public void setClosePositionHintIconBase64(String closePositionHintIconBase64) {
        this.closePositionHintIconBase64 = closePositionHintIconBase64;
    }

    /**
     * The Base64 entry image and its path are read separately, and neither getter checks the
     * other.
     */
    public String getPositionEntryBase64() {
        return positionEntryBase64;
    }

    public void setPositionEntryBase64(String positionEntryBase64) {
        this.positionEntryBase64 = positionEntryBase64;
    }

    public String getPositionEntryPath() {
        return positionEntryPath;
    }

    public void setPositionEntryPath(String positionEntryPath) {
        this.positionEntryPath = positionEntryPath;
    }

    /**
     * Converts the placement hint text color. It is distinct from getPositionCheckHintColor, which
     * reads a different field.
     */
    public int getPositionHintColor(Context context, int defaultColor) {
        return ResourceUtil.getIntColor(context, positionHintColor, defaultColor);
    }

    public void setPositionHintColor(String positionHintColor) {
        this.positionHintColor = positionHintColor;
    }

    public int getPositionCheckHintColor(Context context, int defaultColor) {
        return ResourceUtil.getIntColor(context, positionCheckHintColor, defaultColor);
    }

    public void setPositionCheckHintColor(String positionCheckHintColor) {
        this.positionCheckHintColor = positionCheckHintColor;
    }

    /**
     * Converts the protocol text color through the usual delegation.
     */
    public int getProtocolTxtColor(Context context, int defaultColor) {
        return ResourceUtil.getIntColor(context, protocolTxtColor, defaultColor);
    }

    public void setProtocolTxtColor(String protocolTxtColor) {
        this.protocolTxtColor = protocolTxtColor;
    }

    /**
     * Converts the hint color for the protocol area, also through the usual delegation.
     */
    public int getProtocolHintColor(Context context, int defaultColor) {
        return ResourceUtil.getIntColor(context, protocolHintColor, defaultColor);
    }

    public void setProtocolHintColor(String protocolHintColor) {
        this.protocolHintColor = protocolHintColor;
    }

    /**
     * Builds the protocol background color. A configured value is parsed here with
     * Color.parseColor and returned with whatever alpha it spells out, so the low-alpha step below
     * never touches it. Unlike in the other getters, defaultColor is not returned as given: it
     * goes through ResourceUtil.getColor, and the result then has its alpha replaced.
     */
    public int getProtocolBgColor(Context context, int defaultColor) {
        // TextUtils.isEmpty is true for both null and the empty string, so an unset field never
        // reaches the parser and goes straight to the fallback.
        if (!TextUtils.isEmpty(protocolBgColor)) {
            try {
                // Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB and throws
                // IllegalArgumentException on anything else. For example, "#336699" gives
                // 0xFF336699 with full alpha, while "#80336699" keeps its 0x80 alpha.
                return Color.parseColor(protocolBgColor);
            } catch (Throwable e) {
            }
        }
        // 未配置或解析失败时，使用主题色并替换为低透明度
        int colorBg = ResourceUtil.getColor(context, defaultColor);
        // Because & binds tighter than |, the low 24 RGB bits are kept and the alpha byte is
        // forced to 0x0D, which is 13 out of 255, about 5 percent. For example, 0xFF336699 becomes
        // 0x0D336699. Any alpha in the source color is discarded. This path also runs after a
        // parse failure, so a malformed configured string silently produces this tint.
        return colorBg & 0xFFFFFF | 0x0D000000;
    }

    /**
     * Stores the value raw. An invalid value is never reported, because getProtocolBgColor catches
     * the parse failure and falls back to the tint.
     */
    public void setProtocolBgColor(String protocolBgColor) {
        this.protocolBgColor = protocolBgColor;
    }

    /**
     * The border uses the usual getIntColor path, so it does not get the low-alpha treatment that
     * the background gets, even when both are unset.
     */
    public int getProtocolBorderColor(Context context, int defaultColor) {
        return ResourceUtil.getIntColor(context, protocolBorderColor, defaultColor);
    }

    public void setProtocolBorderColor(String protocolBorderColor) {
        this.protocolBorderColor = protocolBorderColor;
    }

    /**
     * Returns the protocol icon path unchanged, independent of its Base64 partner.
     */
    public String getProtocolIconPath() {
        return protocolIconPath;
    }

    public void setProtocolIconPath(String protocolIconPath) {
        this.protocolIconPath = protocolIconPath;
    }

    /**
     * Returns the protocol icon Base64 text without decoding it, and it may be null.
     */
    public String getProtocolIconBase64() {
        return protocolIconBase64;
    }

    public void setProtocolIconBase64(String protocolIconBase64) {
        this.protocolIconBase64 = protocolIconBase64;
    }
}
