/*
 * Runs one NFC document read and then its server check. onCreate reads the doc config, builds the
 * shared reader in NFCConst.eid through initEid, and styles the screen. Each start-read click
 * counts an attempt in NFCConst.REAL_TRY_TIME and starts a countdown, then either reads a
 * remembered tag or turns on reader mode; onResume and onPause also turn reader mode on and off.
 * mResultListener receives the read result: success goes to doVerify, which signs the request id
 * and sends it through BizRequestProxy, while a failure or timeout shows a message and ends the
 * flow once attempts pass retryTime.
 */
package com.veldavan.face.nfc.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavan.face.ToygerConfig;
import com.veldavan.face.camera.utils.DisplayUtil;
import com.veldavan.face.config.AndroidDocConfig;
import com.veldavan.face.config.Coll;
import com.veldavan.face.log.MemoryService;
import com.veldavan.face.log.RecordService;
import com.veldavan.face.network.APICallback;
import com.veldavan.face.network.BizRequestProxy;
import com.veldavan.face.network.callback.ZimValidateCallback;
import com.veldavan.face.network.model.NfcInfo;
import com.veldavan.face.network.request.ValidateParams;
import com.veldavan.face.nfc.DTFNfcManager;
import com.veldavan.face.nfc.MurmurHash3;
import com.veldavan.face.nfc.NFCConst;
import com.veldavan.face.nfc.R;
import com.veldavan.face.nfc.factory.VIVO;
import com.veldavan.face.nfc.network.NFCPackRequest;
import com.veldavan.face.nfc.ui.anim.NfcReadOperationView;
import com.veldavan.face.nfc.ui.dialog.NfcReadStatusDialog;
import com.veldavan.face.nfc.ui.widget.DtfCenteredImageSpan;
import com.veldavan.face.nfc.ui.widget.NfcStageView;
import com.veldavan.face.ui.FaceBaseActivity;
import com.veldavan.face.ui.UICustomParams;
import com.veldavan.face.ui.ZimActivityLifeCircle;
import com.veldavan.face.ui.overlay.CommAlertOverlay;
import com.veldavan.face.ui.widget.ToygerWebView;
import com.veldavan.face.utils.CountdownUpdater;
import com.veldavan.face.utils.MiscUtil;
import com.veldavan.face.utils.MultiLangUtils;
import com.veldavan.face.utils.ResourceUtil;
import com.veltefen.idocr.sdk.VelteFenSEFactory;
import com.veltefen.idocr.sdk.bean.VeltefenInitParams;
import com.veltefen.idocr.sdk.bean.VeltefenResult;
import com.veltefen.idocr.sdk.listener.OnGetResultListener;

import java.util.Map;

public class NfcReadActivity extends FaceBaseActivity {

    /**
     * Read from intent extras in onCreate and passed to readTravel only; identity-card reads do
     * not use them.
     */
    private String passportNum;
    private String birth;

    private String validity;

    /**
     * Taken from Coll; the value "00000003" sets isPassPort, which picks readTravel over
     * readIDCard and changes the status dialog's init value.
     */
    private String docType;

    /**
     * "manual" together with a passport makes back press and the back icon behave as a plain
     * return; "manual" on its own makes a -53001 failure finish instead of reporting Z3005.
     */
    private String docInputMode = "";
    /**
     * Set on every start click and used as the base for the timeout, cancel and nfc_listen_cost
     * durations.
     */
    private long startListenTime = 0L;
    private NfcAdapter mNfcAdapter;

    /**
     * Replaced on every start click; clearCountDown stops it once a read begins, so the timeout
     * cannot fire during a read already in progress.
     */
    protected CountdownUpdater mCountDown;

    private CommAlertOverlay nfcSettingDialog;
    private Button btnStartRead;

    private FrameLayout flBack;


    /**
     * Attempts allowed before exit: outOfTimeCheck exits when NFCConst.REAL_TRY_TIME is greater
     * than this. With 3, the first three failures or timeouts allow a retry, and the one after the
     * fourth click exits.
     */
    public int retryTime = 3;
    /**
     * Passed to CountdownUpdater.startCountDown on each click and overwritten by coll.time when a
     * Coll is present.
     */
    public int countDownTime = 20;
    /**
     * Filled by Boolean.parseBoolean(coll.readImg), so any value other than a case-insensitive
     * "true", null included, gives false; forwarded to readTravel.
     */
    public boolean readImg = false;

    private NfcReadStatusDialog nfcReadStatusDialog;
    /**
     * Recomputed in onCreate only when a doc config exists; without one it keeps this default
     * while the flow exits with Z3004.
     */
    private boolean isPassPort = true;
    private long onCreateTime = 0L;

    /**
     * Last tag reported by the reader callback. A later start click reads it at once instead of
     * waiting for a new tap. onStart and onFailed clear it so a tag that was already used is not
     * read again.
     */
    private Tag preTag;

    /**
     * Set in onCreate from an exact, case-sensitive Build.BRAND match. When set, the result
     * listener turns reader mode off after each result and turns it back on 3 s after a failure.
     */
    public boolean DEVICE_SM = false;

    /**
     * Builds the shared reader from the config's appid, ip, port2 and envCode. port2 and envCode
     * go through Integer.parseInt, so a non-numeric value throws and lands in the catch. A null
     * config, a null reader or any exception logs a level-4 event and calls
     * exitFlowVerify("Z3004"). The method then returns normally, so callers carry on and
     * NFCConst.eid may still be null.
     */
    public static void initEid(final Context context, AndroidDocConfig.Veltefen veltefen) {
        if (null == veltefen) {
            RecordService.getInstance().recordEvent(
                    4,
                    "Veltefen init Error", new String[]{"errMsg", "veltefen is null"}
            );
            ToygerConfig.getInstance().exitFlowVerify("Z3004", "");
            return;
        }
        try {
            NFCConst.eid = VelteFenSEFactory.getVelteFenSE(
                    new VeltefenInitParams(context, veltefen.getAppid(), veltefen.getIp(),
                            Integer.parseInt(veltefen.getPort2()), Integer.parseInt(veltefen.getEnvCode())), null);
            if (null != NFCConst.eid) {
                return;
            }
            RecordService.getInstance().recordEvent(
                    4,
                    "eid is null", new String[]{"position", "onCreate"}
            );
            ToygerConfig.getInstance().exitFlowVerify("Z3004", "");
        } catch (Exception e) {
            RecordService.getInstance().recordEvent(
                    4,
                    "Veltefen init Error",
                    new String[]{"errMsg", RecordService.getStackTraceString(e)}
            );
            ToygerConfig.getInstance().exitFlowVerify("Z3004", "");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToygerConfig.getInstance().setFlowCode("nfcRead");
        String deviceBrand = Build.BRAND;
        if (deviceBrand.equals("samsung")) {
            DEVICE_SM = true;
        }
        onCreateTime = System.currentTimeMillis();
        setContentView(R.layout.dtf_activity_nfc_read);
        // Must be found before applyCustomUI runs, because applyCustomUI wires the protocol click
        // only when this container is non-null.
        flPositionHint = (FrameLayout) findViewById(R.id.fl_nfc_position_hint_container);
        applyCustomUI();

        RecordService.getInstance().recordEvent( 2, "NfcReadActivityOnCreate");
        fixImmersiveStyle();
        AndroidDocConfig androidDocConfig = ToygerConfig.getInstance().getAndroidDocConfig();
        // With no doc config the flow exits, but the rest of onCreate still runs with default
        // field values and without initEid.
        if (null == androidDocConfig) {
            RecordService.getInstance().recordEvent(
                    4,
                    "androidDocConfig_err", new String[]{"errMsg", "androidDocConfig is null"}
            );
            ToygerConfig.getInstance().exitFlowVerify("Z3004", "");
        } else {
            initEid(this, androidDocConfig.getVeltefen());
            Coll coll = androidDocConfig.getColl();
            // Coll values overwrite the defaults only when a Coll is present; retry and time are
            // copied as they are, with no range check.
            if (null != coll) {
                docType = coll.docType;
                docInputMode = coll.docInputMode;
                retryTime = coll.retry;
                readImg = Boolean.parseBoolean(coll.readImg);
                countDownTime = coll.time;
            }
            isPassPort = "00000003".equals(docType);
            // Passport reads also get an HTTP travel port from the same port2 string; a failure
            // here is only logged and does not exit.
            if (isPassPort) {
                try {
                    NFCConst.eid.setHttpReadTravelPort(Integer.parseInt(androidDocConfig.getVeltefen().getPort2()));
                } catch (Exception e) {
                    RecordService.getInstance().recordEvent(
                            4,
                            "Veltefen init Error", new String[]{"errMsg", RecordService.getStackTraceString(e)}
                    );
                }
            }

            NfcReadOperationView nfcReadOperationView = findViewById(R.id.fl_animation);
            if (null != nfcReadOperationView) {
                nfcReadOperationView.setIsPassport(isPassPort);
            }
        }
        // A no-argument Handler binds to the thread it is created on, here the main thread, so
        // runnables posted later by SDK or countdown callbacks run on the main thread.
        handler = new Handler();

        btnStartRead = (Button) findViewById(R.id.btn_start_read);
        if (null != btnStartRead) {
            btnStartRead.setText(MultiLangUtils.getNFCLanguageValue(NfcReadActivity.this,
                    "beginRead", R.string.dtf_nfc_begin_read));
            btnStartRead.setTextColor(NFCCustomConfigUtil.getNFCConfig().getReadBtnTxtColor(ToygerConfig.getInstance().getContext(),
                    R.color.dtf_nfc_color_white));
            Drawable background = btnStartRead.getBackground();
            if (background instanceof GradientDrawable) {
                GradientDrawable gradientDrawable = (GradientDrawable) background;
                gradientDrawable.setColor(NFCCustomConfigUtil.getNFCConfig().
                        getReadBtnBgColor(NfcReadActivity.this, ResourceUtil.getColorResourceID("dtf_color_nfc_main_color")));
            }
            // Start-read flow: count the attempt, check NFC is on and the VIVO reader switch,
            // start the timeout, show the status dialog, then read a remembered tag or arm reader
            // mode.
            btnStartRead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startListenTime = System.currentTimeMillis();
                    btnStartRead.setEnabled(false);
                    // The attempt counter is stored on NFCConst rather than in this activity, and
                    // it increases before any check. A click that ends at the NFC-off overlay
                    // still uses up an attempt.
                    NFCConst.REAL_TRY_TIME++;
                    ToygerConfig.getInstance().setNfcReadCount(String.valueOf(NFCConst.REAL_TRY_TIME));
                    if (nfcPermissionCheck()) {
                        if (!nfcReadCheck()) {
                            showNfcReadPermissionDialog();
                            return;
                        }
                        if (null != nfcSettingDialog) {
                            nfcSettingDialog.setVisibility(View.GONE);
                        }
                        // On timeout the dialog shows status 4 with one of two texts. With
                        // retryTime 3, the fourth click's timeout gives 4 > 3, shows the
                        // out-of-limit text, and the outOfTimeCheck that dismissDialog runs 3 s
                        // later exits.
                        mCountDown = CountdownUpdater.startCountDown(countDownTime,new CountdownUpdater.Callback() {

                            @Override
                            public void onCountDownUpdate(int second) {
                            }

                            @Override
                            public void onCountdownCompleted() {
                                NfcReadActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        RecordService.getInstance().recordEvent( 2, "WaitTimeOut", "cost", String.valueOf((System.currentTimeMillis() - startListenTime)) );
                                        String text = NFCConst.REAL_TRY_TIME > retryTime ?
                                                MultiLangUtils.getNFCLanguageValue(NfcReadActivity.this, "readDialogOutOfLimit", R.string.dtf_nfc_read_time_out_exit) :
                                                MultiLangUtils.getNFCLanguageValue(NfcReadActivity.this, "readDialogTimeOut", R.string.dtf_nfc_read_time_out);
                                        // 4: timeout status
                                        setDialogStatus(4, text);
                                    }
                                });
                                // Called outside runOnUiThread; it only posts to handler, so the
                                // hide and limit check still run on the main thread.
                                dismissDialog(false);
                            }
                        });
                        nfcReadStatusDialog = getNfcReadStatusDialog();
                        // The button is enabled again only when this click makes the dialog
                        // visible. If the dialog was already showing, the button stays disabled
                        // until outOfTimeCheck enables it.
                        if (null != nfcReadStatusDialog && nfcReadStatusDialog.getVisibility() != View.VISIBLE) {
                            btnStartRead.setEnabled(true);
                            nfcReadStatusDialog.setVisibility(View.VISIBLE);
                            nfcReadStatusDialog.setDialogStatus(0);
                        }
                        // A tag seen before the click is read at once; otherwise reader mode is
                        // armed and onTagDiscovered starts the read.
                        if (null != preTag) {
                            readCard(preTag);
                        } else {
                            enableReadModel();
                        }
                    } else {
                        // NFC is off or missing: the overlay is shown and both start and back are
                        // disabled until the overlay's confirm enables them again.
                        nfcSettingDialog = getNfcSettingDialog();
                        nfcSettingDialog.setMessageText(MultiLangUtils.getNFCLanguageValue(NfcReadActivity.this,
                                "openNFCAndRetry", R.string.dtf_nfc_open_nfc_and_retry));
                        nfcSettingDialog.setVisibility(View.VISIBLE);
                        btnStartRead.setEnabled(false);
                        flBack.setEnabled(false);
                    }
                }
            });
        }

        Intent intent = getIntent();
        passportNum = intent.getStringExtra("intent_param_key_passportnum");
        birth = intent.getStringExtra("intent_param_key_birthday");
        validity = intent.getStringExtra("intent_param_key_validity");
        // Assigned here, after the start-button listener that uses it; any click runs after
        // onCreate returns, so flBack is set by then.
        flBack = getFlBack();
        if (null != flBack) {
            flBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        if (null != ivBack) {
            // Manual-input passports get the back icon; every other case gets the exit icon.
            Drawable back = isPassPort && "manual".equals(docInputMode) ?
                    NFCCustomConfigUtil.getReadBackIconBitmap() : NFCCustomConfigUtil.getReadExitIconBitmap();
            ivBack.setImageDrawable(back);
        }
        // The help-page address gets query parameters for the language (zh-CN or en) and the
        // device model before it is loaded into the web view.
        final String positionHintUrl = "https://render.example/p/yuyan/180020010001208736/nfcLocationExample.html";
        Uri uri = Uri.parse(positionHintUrl);
        Uri.Builder uriBuilder = uri.buildUpon();
        String lan = MultiLangUtils.needSimpleChinese() ? "zh-CN" : "en";
        uriBuilder.appendQueryParameter("lan", lan);
        uriBuilder.appendQueryParameter("phoneModel", Build.MODEL);
        final String url = uriBuilder.toString();
        // Any failure while building the hint text or close button is recorded and swallowed, so
        // the screen still opens without the hint link.
        try {
            TextView txtPositionCheckHint = (TextView) findViewById(R.id.txt_position_check_hint);
            if (null != txtPositionCheckHint) {
                String dtfNfcPositionCheckHint = MultiLangUtils.getNFCLanguageValue(this, "positionCheckHint", R.string.dtf_nfc_position_check_hint);
                // A space and a trailing "." are appended so one character can carry the icon and
                // click spans. For a hint of "Tap", the message is "Tap ." of length 5, and the
                // spans cover index 4 to 5.
                String message = dtfNfcPositionCheckHint + " ";
                message += ".";
                SpannableString spannableString = new SpannableString(message);
                int startChar = spannableString.length() - 1;
                int endChar = startChar + 1;
                Drawable entryDrawable = NFCCustomConfigUtil.getPositionEntryDrawable();
                if (entryDrawable != null) {
                    // The icon is sized to 17 dp; if no icon drawable is configured, the "." stays
                    // as text but is still clickable.
                    int hintIconSize = DisplayUtil.dip2px(this, 17);
                    entryDrawable.setBounds(0, 0, hintIconSize, hintIconSize);
                    DtfCenteredImageSpan imageSpan = new DtfCenteredImageSpan(entryDrawable);
                    spannableString.setSpan(imageSpan, startChar, endChar, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (null != flPositionHint) {
                            flPositionHint.setVisibility(View.VISIBLE);
                        }
                        loadUrl(url, "nfcPositionClick");
                    }
                };
                spannableString.setSpan(clickableSpan, startChar, endChar, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                txtPositionCheckHint.setText(spannableString);
                // LinkMovementMethod is needed for the ClickableSpan to get taps; the transparent
                // highlight stops the tapped character from being tinted.
                txtPositionCheckHint.setHighlightColor(Color.TRANSPARENT);
                txtPositionCheckHint.setMovementMethod(LinkMovementMethod.getInstance());
            }
            FrameLayout btnClosePositionHint = findViewById(R.id.close_webview);
            if (null != btnClosePositionHint) {
                btnClosePositionHint.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != flPositionHint) {
                            flPositionHint.setVisibility(View.GONE);
                        }
                    }
                });
            }
        } catch (Throwable t) {
            RecordService.getInstance().recordException(t);
        }
        webViewNfc = (ToygerWebView) findViewById(R.id.webView_nfc_position_hint);
        // Web view timers are resumed only when OPEN_WEBVIEW_RENDER is set; onResume repeats this.
        if (UICustomParams.OPEN_WEBVIEW_RENDER && null != webViewNfc) {
            webViewNfc.resumeTimers();
        }
    }

    /**
     * 应用自定义UI配置数据
     */
    private void applyCustomUI() {
        TextView txtTitle = findViewById(R.id.txt_title);
        if (null != txtTitle) {
            txtTitle.setText(MultiLangUtils.getNFCLanguageValue(this, "readTitle", R.string.dtf_nfc_read_title));
            txtTitle.setTextColor(NFCCustomConfigUtil.getNFCConfig().getReadTitleColor(ToygerConfig.getInstance().getContext(), R.color.dtf_nfc_26));
        }
        NfcStageView nfcStageView = findViewById(R.id.nfc_stage_layout);
        if (null != nfcStageView) {
            // The stage view configures itself; this method only triggers it.
            nfcStageView.setup();
        }
        TextView txtReadHint = findViewById(R.id.txt_hint);
        if (null != txtReadHint) {
            txtReadHint.setText(MultiLangUtils.getNFCLanguageValue(this, "readHint", R.string.dtf_nfc_read_hint));
            txtReadHint.setTextColor(NFCCustomConfigUtil.getNFCConfig().getReadHintColor(ToygerConfig.getInstance().getContext(), R.color.dtf_nfc_3D));
        }
        TextView txtPositionHint = findViewById(R.id.txt_position_hint);
        if (null != txtPositionHint) {
            txtPositionHint.setText(MultiLangUtils.getNFCLanguageValue(this, "positionHint", R.string.dtf_nfc_position_hint));
            txtPositionHint.setTextColor(NFCCustomConfigUtil.getNFCConfig().getPositionHintColor(ToygerConfig.getInstance().getContext(), R.color.dtf_nfc_position_hint));
        }
        TextView txtPositionCheckHint = findViewById(R.id.txt_position_check_hint);
        if (null != txtPositionCheckHint) {
            txtPositionCheckHint.setTextColor(NFCCustomConfigUtil.getNFCConfig().getPositionCheckHintColor(ToygerConfig.getInstance().getContext(), R.color.dtf_nfc_position_hint));
        }
        ImageView ivClosePositionHint = findViewById(R.id.iv_close_webview);
        if (null != ivClosePositionHint) {
            Drawable positionCloseIconDrawable = NFCCustomConfigUtil.getPositionCloseIconDrawable(R.mipmap.dtf_face_black_close);
            ivClosePositionHint.setImageDrawable(positionCloseIconDrawable);
        }
        TextView clickAgreeServiceProtocol = findViewById(R.id.click_agree_service_protocol);
        if (null != clickAgreeServiceProtocol) {
            clickAgreeServiceProtocol.setText(MultiLangUtils.getNFCLanguageValue(this, "protocolHint", R.string.dtf_nfc_protocol_hint));
            clickAgreeServiceProtocol.setTextColor(NFCCustomConfigUtil.getNFCConfig().getProtocolHintColor(ToygerConfig.getInstance().getContext(), R.color.dtf_nfc_protocol_hint_color));
        }

        LinearLayout llProtocol = findViewById(R.id.ll_protocol);
        if (null != llProtocol) {
            Drawable protocolBgDrawable = llProtocol.getBackground();
            if (protocolBgDrawable instanceof GradientDrawable) {
                GradientDrawable protocolGradientDrawable = (GradientDrawable) protocolBgDrawable;
                protocolGradientDrawable.setColor(NFCCustomConfigUtil.getNFCConfig().
                        getProtocolBgColor(this, ResourceUtil.getColorResourceID("dtf_color_nfc_main_color")));
                // 描边宽度由 dp 转为 px
                int width = DisplayUtil.dip2px(this, 1);
                protocolGradientDrawable.setStroke(width, NFCCustomConfigUtil.getNFCConfig()
                        .getProtocolBorderColor(this, ResourceUtil.getColorResourceID("dtf_color_nfc_main_color")));
            }
        }
        ImageView ivProtocol = findViewById(R.id.iv_protocol);
        if (null != ivProtocol) {
            ivProtocol.setImageDrawable(NFCCustomConfigUtil.getProtocolIconBitmap());
        }
        TextView verifyServiceProtocol = findViewById(R.id.verify_service_protocol);
        if (null != verifyServiceProtocol) {
            verifyServiceProtocol.setText(MultiLangUtils.getNFCLanguageValue(this, "serviceProtocol", R.string.dtf_nfc_protocol));
            verifyServiceProtocol.setTextColor(NFCCustomConfigUtil.getNFCConfig().getProtocolTxtColor(ToygerConfig.getInstance().getContext(),
                    ResourceUtil.getColorResourceID("dtf_color_nfc_main_color")));
        }

        AndroidDocConfig docConfig = ToygerConfig.getInstance().getAndroidDocConfig();
        // With no config or an empty protocol link, both the protocol hint and its entry are
        // hidden.
        if (null == docConfig || TextUtils.isEmpty(docConfig.getProtocolLink())) {
            if (null != clickAgreeServiceProtocol) {
                clickAgreeServiceProtocol.setVisibility(View.GONE);
            }
            if (null != llProtocol) {
                llProtocol.setVisibility(View.GONE);
            }
        }

        // The listener is attached even when the entry is hidden. webViewNfc is still null during
        // this call but is assigned at the end of onCreate, before any click.
        if (null != llProtocol && null != flPositionHint) {
            llProtocol.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flPositionHint.setVisibility(View.VISIBLE);
                    if (null != webViewNfc) {
                        String protocolLink = "";
                        // An empty link is logged and still passed to loadUrl as "".
                        if (null == docConfig || TextUtils.isEmpty(docConfig.getProtocolLink())) {
                            RecordService.getInstance().recordEvent( 2, "nfcProtocolLinkEmpty");
                        } else {
                            protocolLink = docConfig.getProtocolLink();
                        }
                        loadUrl(protocolLink,"nfcProtocol");
                    }
                }
            });
        }
    }

    private Handler handler;

    /**
     * Called from onResume, from a start click with no remembered tag, and 3 s after a failure
     * when DEVICE_SM is set. API 19 and above use reader mode with a callback; older versions use
     * foreground dispatch.
     */
    private void enableReadModel() {
        if (null == handler) {
            handler = new Handler();
        }
        // One second later, NFC is checked again and the settings overlay is shown if it has been
        // turned off.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!nfcPermissionCheck()) {
                    nfcSettingDialog = getNfcSettingDialog();
                    if (null != nfcSettingDialog) {
                        nfcSettingDialog.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, 1000);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mNfcAdapter = DTFNfcManager.enableReaderMode(NfcReadActivity.this, new NfcAdapter.ReaderCallback() {
                            @Override
                            public void onTagDiscovered(final Tag tag) {
                                preTag = tag;
                                // A tag is read at once only while the status dialog is visible,
                                // which means after a start click. Otherwise it is only remembered
                                // in preTag for the next click.
                                if (null != nfcReadStatusDialog && nfcReadStatusDialog.getVisibility() == View.VISIBLE) {
                                    readCard(tag);
                                }
                            }
                        });
        } else {
            mNfcAdapter = DTFNfcManager.enableForegroundDispatch(NfcReadActivity.this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (UICustomParams.OPEN_WEBVIEW_RENDER && null != webViewNfc) {
            webViewNfc.resumeTimers();
        }
        enableReadModel();
    }

    /**
     * Looks up the close button once and caches it in flBack.
     */
    public FrameLayout getFlBack() {
        if (null == flBack) {
            flBack = findViewById(R.id.close_nfc_btn);
        }
        return flBack;
    }

    /**
     * Status values used in this class: 0 when the dialog first shows, 1 when a read starts, 2 on
     * success, 3 on failure with a message, 4 on timeout.
     */
    public void setDialogStatus(int status) {
        NfcReadStatusDialog dialog = getNfcReadStatusDialog();
        if (null != dialog) {
            dialog.setDialogStatus(status, "");
        }
    }

    public void setDialogStatus(int status, String text) {
        NfcReadStatusDialog dialog = getNfcReadStatusDialog();
        if (null != dialog) {
            dialog.setDialogStatus(status, text);
        }
    }

    /**
     * Stops the timeout, enables the button again and applies the retry limit, then logs how long
     * the user listened.
     */
    public void readCancel() {
        clearCountDown();
        outOfTimeCheck();
        long cost = System.currentTimeMillis() - startListenTime;
        RecordService.getInstance().recordEvent( 2, "nfcReadCancel", "cost", String.valueOf(cost));
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes an open hint or protocol page.
        if (null != flPositionHint && flPositionHint.getVisibility() == View.VISIBLE) {
            flPositionHint.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
            //通行证手输证件号和有效期取消nfc直接结束验证
            if(isPassPort && "manual".equals(docInputMode)){
                finish();
            }else {
                // Any other case logs the exit and reports Z1008 after super.onBackPressed has
                // already started closing the activity.
                RecordService.getInstance().recordEvent(2,
                        "UserActivelyExits");
                sendErrorCode("Z1008");
            }
        }
    }

    private FrameLayout flPositionHint;
    private ToygerWebView webViewNfc;

    private String currentWebUrl;

    /**
     * A URL equal to the one last loaded is skipped, so reopening the same page keeps it as it
     * was. currentWebUrl is not cleared when the page is closed, so only switching between the
     * hint and protocol pages reloads.
     */
    private void loadUrl(final String url, String event) {
        if (null == webViewNfc) {
            RecordService.getInstance().recordEvent( 2, "loadUrlNullWebView", "url", url);
            return;
        }
        if (TextUtils.equals(url, currentWebUrl)) {
            return;
        }
        webViewNfc.stopLoading();
        webViewNfc.clearView();
        webViewNfc.setVisibility(View.VISIBLE);
        webViewNfc.loadUrl(url);
        currentWebUrl = url;
        if (!TextUtils.isEmpty(event)) {
            RecordService.getInstance().recordEvent( 2, event);
        }
    }

    /**
     * A null adapter, as on a device without NFC, counts the same as NFC switched off.
     */
    private boolean nfcPermissionCheck() {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        return null != nfcAdapter && nfcAdapter.isEnabled();
    }

    //vivo 机型读卡开关检查
    private boolean nfcReadCheck(){
        return VIVO.isReaderModeEnabled();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hiding the status dialog also means pending dismissDialog runnables do nothing, since
        // they act only on a visible dialog, and onTagDiscovered only remembers tags.
        if(nfcReadStatusDialog != null){
            nfcReadStatusDialog.setVisibility(View.INVISIBLE);
        }

        // The settings overlay is hidden only while hasVerifyActivity reports true.
        boolean hasActivity = ZimActivityLifeCircle.getInstance().hasVerifyActivity();
        if (hasActivity) {
            nfcSettingDialog = getNfcSettingDialog();
            if (null != nfcSettingDialog) {
                nfcSettingDialog.setVisibility(View.GONE);
            }
        }
        // Paired with enableReadModel in onResume, so reader mode is active only while this screen
        // is in the foreground.
        disableReaderMode();
    }

    /**
     * Uses the same API-level split as enableReadModel to undo whichever mode was turned on.
     */
    private void disableReaderMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            DTFNfcManager.disableReaderMode(this, mNfcAdapter);
        } else {
            DTFNfcManager.disableForegroundDispatch(this, mNfcAdapter);
        }
    }

    /**
     * The view is looked up once but init runs on every call, including each setDialogStatus, with
     * 10 for passports and 3 otherwise.
     */
    public NfcReadStatusDialog getNfcReadStatusDialog() {
        if (null == nfcReadStatusDialog) {
            nfcReadStatusDialog = (NfcReadStatusDialog) findViewById(R.id.dialog_read_status);
        }
        nfcReadStatusDialog.init(this, isPassPort ? 10 : 3);
        return nfcReadStatusDialog;
    }

    /**
     * A null reader ends the flow with Z3004. Passports read with the intent's number, birth date,
     * validity and readImg; ID cards set a read count of 1 first. Both report to mResultListener.
     */
    private void readCard(Tag tag) {
        if (NFCConst.eid == null) {
            RecordService.getInstance().recordEvent( 4, "eid is null","position","readCard");
            sendErrorCode("Z3004");
            return;
        }
        if (isPassPort) {
            NFCConst.eid.readTravel(tag, passportNum, birth, validity, readImg, mResultListener);
        } else {
            NFCConst.eid.setReadCount(1);
            NFCConst.eid.readIDCard(tag, mResultListener);
        }
    }

    @Override
    public void onDestroy() {
        // Logs the screen's total lifetime, then releases the shared reader.
        long cost = System.currentTimeMillis() - onCreateTime;
        RecordService.getInstance().recordEvent( 2, "NfcReadActivityOnDestroy", "cost", String.valueOf(cost));
        if (null != NFCConst.eid) {
            NFCConst.eid.release();
        }
        if (null != handler) {
            // A null token removes every pending runnable, including the 1 s NFC check, delayed
            // dismissals and failure re-arms, so none of them runs after destroy.
            handler.removeCallbacksAndMessages(null);
            handler.removeMessages(0);
        }
        NFCCustomConfigUtil.getInstance().release();
        super.onDestroy();
    }

    /**
     * Uses -1 as the code, which is never -53001, so a failed dismissal takes the retry-limit
     * branch.
     */
    private void dismissDialog(final boolean isSuccess) {
        dismissDialog(isSuccess, -1);
    }

    /**
     * Hides the dialog after 2 s on success or 3 s on failure. A success only hides it. A failure
     * with -53001 finishes in manual mode or otherwise reports Z3005; any other failure goes to
     * outOfTimeCheck. Nothing happens if the dialog is no longer visible.
     */
    private void dismissDialog(final boolean isSuccess, int code) {
        long delayTime = isSuccess ? 2000 : 3000;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != nfcReadStatusDialog && nfcReadStatusDialog.getVisibility() == View.VISIBLE) {
                    nfcReadStatusDialog.setVisibility(View.INVISIBLE);
                    if (!isSuccess) {
                        if (code == -53001) {
                            if("manual".equals(docInputMode)){
                                finish();
                            }else {
                                sendResponseAndExit("Z3005");
                            }
                        }else{
                            NfcReadActivity.this.outOfTimeCheck();
                        }
                    }
                }
            }
        }, delayTime);
    }

    /**
     * Always enables the start button again; the flow ends with Z3001 only when the attempt count
     * has passed retryTime.
     */
    public void outOfTimeCheck() {
        btnStartRead.setEnabled(true);
        // 超过重试次数上限则退出
        if (NFCConst.REAL_TRY_TIME > retryTime) {
            RecordService.getInstance().recordEvent( 2, "MaximumRetryLimit" );
            sendResponseAndExit("Z3001");
        }
    }

    /**
     * Each server outcome first runs expiredCheck with the zimId and the time elapsed since the
     * send; if that returns true, the callback stops there. Otherwise the flow ends with one code:
     * Z5120 on success, "VerifyError|" plus the sub-code on validation failure, the server's code
     * on server error, the numeric code on onNextVerify, and Z1028 or Z1027 on other errors.
     */
    public void doVerify(VeltefenResult result) {
        final long startTime = System.currentTimeMillis();
        ValidateParams params = generateVerifyContent(result);
        final String zimId = params.getZimId();
        Map<String, Object> nfcCallBackParams = NFCPackRequest.packageNfcVerify(params, new ZimValidateCallback() {
            @Override
            public void onSuccess() {
                if (ToygerConfig.getInstance().expiredCheck(zimId, "nfcVerify", System.currentTimeMillis() - startTime)) {
                    return;
                }
                RecordService.getInstance().recordEvent( 2,
                        "netVerifyRes", "status", "success", "verify", "success");
                NfcReadActivity.this.sendResponseAndExit("Z5120");
            }

            @Override
            public void onValidateFail(String retCodeSub, String retMessageSub, String srvRes) {
                RecordService.getInstance().recordEvent( 2,
                        "netVerifyRes", "status", "success", "verify", "false", "msg",
                        "Nfc onValidateFail, retCodeSub=" + retCodeSub + " retMessageSub=" + retMessageSub + " srvRes=" + srvRes);
                if (ToygerConfig.getInstance().expiredCheck(zimId, "nfcVerify", System.currentTimeMillis() - startTime)) {
                    return;
                }
                NfcReadActivity.this.sendResponseAndExit("VerifyError|" + retCodeSub);
            }

            @Override
            public void onServerError(String retCode, String errMsg) {
                RecordService.getInstance().recordEvent( 4,
                        "netVerifyRes", "status", "fail", "msg", "Server Internal onError, code=" + retCode + " errMsg=" + errMsg);
                if (ToygerConfig.getInstance().expiredCheck(zimId, "nfcVerify", System.currentTimeMillis() - startTime)) {
                    return;
                }
                NfcReadActivity.this.sendResponseAndExit(retCode);
            }

            public void onNextVerify(int code, String message) {
                if (ToygerConfig.getInstance().expiredCheck(zimId, "nfcVerify", System.currentTimeMillis() - startTime)) {
                    return;
                }
                NfcReadActivity.this.sendResponseAndExit(code + "");
            }

            @Override
            public void onError(String retCode, String errMsg) {
                RecordService.getInstance().recordEvent( 4,
                        "netVerifyRes", "status", "fail", "msg", "Nfc onError, code=" + retCode + " errMsg=" + errMsg);
                if (ToygerConfig.getInstance().expiredCheck(zimId, "nfcVerify", System.currentTimeMillis() - startTime)) {
                    return;
                }
                // Only Z1028 is passed through; every other error code is reported as Z1027.
                if ("Z1028".equals(retCode)) {
                    NfcReadActivity.this.sendResponseAndExit("Z1028");
                } else {
                    NfcReadActivity.this.sendResponseAndExit("Z1027");
                }
            }
        });

        // The request is packed, memory tracking is triggered, and the map is sent with the
        // APICallback read back from its "callback" entry.
        NFCPackRequest.packageValidate(nfcCallBackParams);
        MemoryService.getInstance().trigger("nfcVerify");
        BizRequestProxy.getInstance().zimNfcVerify(nfcCallBackParams,
                (APICallback)nfcCallBackParams.get("callback"));
    }

    private void sendErrorCode(String errCode) {
        ToygerConfig.getInstance().exitFlowVerify(errCode, "");
    }

    /**
     * Puts the read's request id and a signature into NfcInfo, then adds the zimId, public key,
     * meta info, protocol content, retry count and device token.
     */
    protected ValidateParams generateVerifyContent(VeltefenResult result) {
        String zimId = ToygerConfig.getInstance().getZimId();
        RecordService.getInstance().recordEvent( 2, "startNFCNetVerify", "status", "start net verify");
        NfcInfo nfcInfo = new NfcInfo();
        nfcInfo.reqId = result.getReqId();
        // The signed text is the protocol token followed by the reqId, hashed with MurmurHash3 and
        // sent as a decimal string. The third argument is the byte length and the fourth is the
        // character count; these match for ASCII text, for example 7 and 7 for "abcde" plus "r1".
        final String needSign = ToygerConfig.getInstance().getClientProtocolContent().token + result.getReqId();
        byte[] data = needSign.getBytes();
        int hash = MurmurHash3.murmurhash3x8632(data, 0, data.length, needSign.length());
        nfcInfo.sign = Integer.toString(hash);
        ValidateParams validateParams = new ValidateParams();
        validateParams.setZimId(zimId).setNfcInfo(nfcInfo)
                .setContext(this)
                .setPubKey(getPublicKey())
                .setMetaInfo(ToygerConfig.getInstance().getMetaInfo(true))
                .setProtocolContent(ToygerConfig.getInstance().getClientProtocolContent())
                .setRetry(NFCConst.REAL_TRY_TIME - 1)
                .setAppidToken(ToygerConfig.getInstance().getApdidDeviceToken());

        return validateParams;
    }

    /**
     * Reads the asset file on every call; doVerify calls it once per verification.
     */
    public String getPublicKey() {
        return MiscUtil.readAssetsFile(ToygerConfig.getInstance().getContext(), "bid-log-key-public.key");
    }

    /**
     * startReadTime lives on this single listener, so it always holds the start time of the latest
     * read.
     */
    private final OnGetResultListener mResultListener = new OnGetResultListener() {
        long startReadTime;

        @Override
        public void onStart() {
            super.onStart();
            // Once a read starts the tag is used up, the timeout stops and the dialog moves to
            // status 1.
            preTag = null;
            NfcReadActivity.this.clearCountDown();
            setDialogStatus(1);

            RecordService.getInstance().recordEvent( 2, "NFCSDKStartCalled", "docType", docType );
            startReadTime = System.currentTimeMillis();
        }

        @Override
        public void onSuccess(VeltefenResult result) {
            // With DEVICE_SM set, reader mode stays off after a success, so no further tags are
            // picked up.
            if (DEVICE_SM) {
                disableReaderMode();
            }
            LinearLayout toygerFaceEyeLoadingPage = findViewById(R.id.toyger_face_eye_loading_page);
            if (null != toygerFaceEyeLoadingPage) {
                toygerFaceEyeLoadingPage.setVisibility(View.VISIBLE);
                TextView processLoadingText = findViewById(R.id.process_loading_text);
                if (null != processLoadingText) {
                    processLoadingText.setText(
                            MultiLangUtils.getNFCLanguageValue(NfcReadActivity.this, "verifyLoading",
                                    R.string.dtf_face_processing));
                    processLoadingText.setTextColor(NFCCustomConfigUtil.getNFCConfig().getLoadingTxtColor(ToygerConfig.getInstance().getContext(),
                            R.color.dtf_face_submit_txt_color));
                }
                ImageView ivCustomIcon = findViewById(R.id.iv_custom_icon);
                if (null != ivCustomIcon) {
                    // A custom loading icon, when configured, replaces the default loading view.
                    Drawable loadingIconBitmap = NFCCustomConfigUtil.getLoadingIconBitmap();
                    if (null != loadingIconBitmap) {
                        View loadingView = findViewById(R.id.loading_view);
                        if (null != loadingView) {
                            loadingView.setVisibility(View.GONE);
                        }
                        ivCustomIcon.setVisibility(View.VISIBLE);
                        ivCustomIcon.setImageDrawable(loadingIconBitmap);
                    }
                }
            }
            long listenCost = System.currentTimeMillis() - startListenTime;
            long readCost = System.currentTimeMillis() - startReadTime;
            RecordService.getInstance().recordEvent( 2, "NFCSDKSuccessfullyCalled",
                    "docType", docType, "reqId", result.getReqId(), "nfc_listen_cost", String.valueOf(listenCost), "nfc_read_cost", String.valueOf(readCost));
            // Verification is sent before the dialog shows success; dismissDialog(true) only hides
            // the dialog 2 s later.
            doVerify(result);
            setDialogStatus(2);
            dismissDialog(true);
        }

        @Override
        public void onFailed(int code, String msg, String bizId) {
            preTag = null;
            // With DEVICE_SM set, reader mode is turned off and turned back on 3 s later, at the
            // same moment the failure dialog is dismissed.
            if (DEVICE_SM) {
                disableReaderMode();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        enableReadModel();
                    }
                }, 3000);
            }
            long listenCost = System.currentTimeMillis() - startListenTime;
            long readCost = System.currentTimeMillis() - startReadTime;
            // The dialog shows the mapped message at once; dismissDialog then decides 3 s later
            // whether to finish, exit or allow a retry.
            setDialogStatus(3, codeToMsg(code));
            dismissDialog(false, code);
            RecordService.getInstance().recordEvent( 2, "NFCSDKFailedCalled",
                    "code", Integer.toString(code), "msg", msg, "docType", docType, "biz_id", bizId,
                    "nfc_listen_cost", String.valueOf(listenCost), "nfc_read_cost", String.valueOf(readCost));
        }
    };

    public void clearCountDown() {
        if (null != mCountDown) {
            mCountDown.cleanup();
        }
    }

    /**
     * Turns SDK failure codes into localized dialog text; codes not listed fall to the same retry
     * message as the first retry group. -53001 gets the config-error text and is also the one code
     * dismissDialog treats as a forced exit.
     */
    private String codeToMsg(int code) {
        switch (code) {
            case -990011:
            case -99010:
            case -99008:
                return MultiLangUtils.getNFCLanguageValue(this, "readDialogNFCServiceError", R.string.dtf_nfc_read_error);

            case -99098:
            case -99002:
            case -99001:
            case -93006:
            case -91006:
            case -91001:
            case -54003:
            case -35001:
            case -31006:
            case -13012:
                return MultiLangUtils.getNFCLanguageValue(this, "readDialogErrorAndRetry", R.string.dtf_nfc_read_error_and_retry);

            case -99016:
                return MultiLangUtils.getNFCLanguageValue(this, "readDialogDocNotSupported", R.string.dtf_nfc_doc_not_supported);

            // NFC 未开启
            case -93009:
                return MultiLangUtils.getNFCLanguageValue(this, "readDialogNFCDisable", R.string.dtf_nfc_not_open);

            case -93008:
                return MultiLangUtils.getNFCLanguageValue(this, "readDialogDeviceNotSupported", R.string.dtf_nfc_unsurpported);

            // 手机网络不佳，重试
            case -93005:
            case -91007:
            case -91005:
            case -31001:
            case -22003:
            case -20005:
            case -20004:
            case -20003:
            case -20002:
            case -20001:
                return MultiLangUtils.getNFCLanguageValue(this, "readDialogCheckNetworkAndRetry", R.string.dtf_nfc_check_network_and_retry);

            // 请勿移动证件
            case -93003:
            case -93001:
            case -1:
                return MultiLangUtils.getNFCLanguageValue(this, "readDialogCardMove", R.string.dtf_nfc_do_not_move_and_retry);

            case -93002:
                return MultiLangUtils.getNFCLanguageValue(this, "readDialogWrongDoc", R.string.dtf_nfc_doc_type_is_wrong);
            case -53002:
                return MultiLangUtils.getNFCLanguageValue(this, "readDialogDeviceNFCError", R.string.dtf_nfc_reset_and_retry);

            case -53001:
                return MultiLangUtils.getNFCLanguageValue(this, "readDialogDocConfigError", R.string.dtf_nfc_error_info);

            default:
                return MultiLangUtils.getNFCLanguageValue(this, "readDialogErrorAndRetry", R.string.dtf_nfc_read_error_and_retry);
        }
    }

    /**
     * Uses the shared overlay and rewrites its title, message, button texts and colors on every
     * call, so it overrides whatever showNfcReadPermissionDialog set before.
     */
    public CommAlertOverlay getNfcSettingDialog() {
        nfcSettingDialog = getCommAlertOverlay();
        nfcSettingDialog.setTitleText(
                MultiLangUtils.getNFCLanguageValue(NfcReadActivity.this, "dialogNFCPermissionTitle", R.string.dtf_nfc_is_close));
        nfcSettingDialog.setMessageText(
                MultiLangUtils.getNFCLanguageValue(NfcReadActivity.this, "dialogNFCPermissionMsg", R.string.dtf_nfc_open_nfc_and_retry));
        nfcSettingDialog.setConfirmText(MultiLangUtils.getNFCLanguageValue(NfcReadActivity.this, "dialogNFCPermissionConfirm", R.string.dtf_nfc_sure));
        nfcSettingDialog.setCancelText(MultiLangUtils.getNFCLanguageValue(NfcReadActivity.this, "dialogNFCPermissionCancel", R.string.dtf_nfc_cancel));
        nfcSettingDialog.setTitleColor(NFCCustomConfigUtil.getNFCConfig().
                getDialogNFCPermissionTitleColor(ToygerConfig.getInstance().getContext(), R.color.dtf_dialog_title_color));
        nfcSettingDialog.setMessageColor(NFCCustomConfigUtil.getNFCConfig().
                getDialogNFCPermissionMsgColor(ToygerConfig.getInstance().getContext(), R.color.dtf_dialog_msg_color));
        nfcSettingDialog.setCancelColor(NFCCustomConfigUtil.getNFCConfig().
                getDialogNFCPermissionCancelColor(ToygerConfig.getInstance().getContext(), R.color.dtf_dialog_cancel_color));
        nfcSettingDialog.setConfirmColor(NFCCustomConfigUtil.getNFCConfig().
                getDialogNFCPermissionConfirmColor(ToygerConfig.getInstance().getContext(), R.color.dtf_dialog_confirm_color));

        return nfcSettingDialog;
    }

    /**
     * 展示 vivo 读卡开关未开启的提示
     */
    public void showNfcReadPermissionDialog() {
        nfcSettingDialog = getCommAlertOverlay();
        nfcSettingDialog.setMessageText(
                MultiLangUtils.getNFCLanguageValue(NfcReadActivity.this, "dialogVivoReadCardMsg", R.string.dtf_nfc_vivo_read_card_not_open));
        nfcSettingDialog.setTitleColor(NFCCustomConfigUtil.getNFCConfig().
                getDialogNFCReadPermissionTitleColor(ToygerConfig.getInstance().getContext(), R.color.dtf_dialog_title_color));
        nfcSettingDialog.setMessageColor(NFCCustomConfigUtil.getNFCConfig().
                getDialogNFCReadPermissionMsgColor(ToygerConfig.getInstance().getContext(), R.color.dtf_dialog_msg_color));
        nfcSettingDialog.setCancelColor(NFCCustomConfigUtil.getNFCConfig().
                getDialogNFCReadPermissionCancelColor(ToygerConfig.getInstance().getContext(), R.color.dtf_dialog_cancel_color));
        nfcSettingDialog.setConfirmColor(NFCCustomConfigUtil.getNFCConfig().
                getDialogNFCReadPermissionConfirmColor(ToygerConfig.getInstance().getContext(), R.color.dtf_dialog_confirm_color));

        nfcSettingDialog.setVisibility(View.VISIBLE);
        btnStartRead.setEnabled(false);
        flBack.setEnabled(false);
    }


    /**
     * The overlay is looked up and given its listener only once, and both NFC dialogs share it.
     * Cancel ends the flow with Z3002. Confirm enables start and back again, then opens the system
     * NFC settings.
     */
    public CommAlertOverlay getCommAlertOverlay(){
        if(nfcSettingDialog == null){
            nfcSettingDialog = findViewById(R.id.message_box_overlay);
            nfcSettingDialog.setCommAlertOverlayListener(new CommAlertOverlay.CommAlertOverlayListener() {
                @Override
                public void onCancel() {
                    NfcReadActivity.this.sendResponseAndExit("Z3002");
                }

                @Override
                public void onConfirm() {
                    btnStartRead.setEnabled(true);
                    flBack = getFlBack();
                    if(null != flBack){
                        flBack.setEnabled(true);
                    }
                    Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
                    startActivity(intent);
                }
            });
        }
        return nfcSettingDialog;
    }

    /**
     * Reports the code first, then sets RESULT_OK and finishes, so the caller gets RESULT_OK
     * whatever the code was.
     */
    public void sendResponseAndExit(String errCode) {
        sendErrorCode(errCode);
        setResult(RESULT_OK);
        NfcReadActivity.this.finish();
    }

    /**
     * 状态栏占位高度适配
     */
    protected void fixImmersiveStyle() {
        View immersiveView = findViewById(R.id.dtf_nfc_immersive);
        if (immersiveView != null) {
            ViewGroup.LayoutParams layoutParams;
            layoutParams = immersiveView.getLayoutParams();
            // The placeholder view's height is set to the status bar height in pixels so the
            // content starts below the status bar.
            layoutParams.height = DisplayUtil.getStatusBarHeightPx(this);
            immersiveView.setLayoutParams(layoutParams);
        }
    }
}
