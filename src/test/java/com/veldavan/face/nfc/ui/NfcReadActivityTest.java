package com.veldavan.face.nfc.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.veldavan.face.nfc.NFCConst;
import com.veldavan.face.nfc.R;
import com.veldavan.face.ui.overlay.CommAlertOverlay;
import com.veldavan.face.utils.CustomConfigUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import stubs.IdCardStub;
import stubs.PassportStub;

import static com.veldavan.face.nfc.ui.ScreenHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The NFC screen's jobs: a verified read of each document, its error paths and its customisation. */
@RunWith(RobolectricTestRunner.class)
public class NfcReadActivityTest {

    private static final byte[] PHOTO = {1, 2, 3};
    private ScreenHarness flow;

    @After
    public void close() {
        CustomConfigUtil.nfcConfig = null;
        NFCCustomConfigUtil.getInstance().release();
        flow.close();
    }

    private static IdCardStub idCard() {
        return new IdCardStub("张三", "1", "01", "19900307", "北京市东城区景山前街4号", "110101199003076632",
                "北京市公安局东城分局", "20150101", "20350101", PHOTO);
    }

    private static PassportStub passport() {
        return new PassportStub("E12345678", "CHN", "WANG", "WU", "王五", "CHN", "880215", "M", "300101", "", PHOTO);
    }

    private static String statusText(NfcReadActivity screen) {
        return statusView(screen).getText().toString();
    }

    private static TextView statusView(NfcReadActivity screen) {
        return (TextView) ((LinearLayout) ((LinearLayout) screen.findViewById(R.id.dialog_read_status)).getChildAt(0)).getChildAt(1);
    }

    /** A finger's tap where the start button shows, sent through the window as the screen gets it. */
    private void tapStart(NfcReadActivity screen) {
        View start = screen.findViewById(R.id.btn_start_read);
        int[] at = new int[2];
        start.getLocationInWindow(at);
        float x = at[0] + start.getWidth() / 2f;
        float y = at[1] + start.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = screen.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        flow.idle();
    }

    @Test
    public void anIdCardReadIsVerified() throws Exception {
        flow = new ScreenHarness(ID_CARD);
        flow.open(new Intent());
        flow.presentAndStart(idCard().tag());
        assertEquals("Z5120", flow.awaitExit());
    }

    @Test
    public void aPassportReadIsVerified() throws Exception {
        flow = new ScreenHarness(PASSPORT);
        flow.open(passportExtras("E12345678", "880215", "300101"));
        flow.presentAndStart(passport().tag());
        assertEquals("Z5120", flow.awaitExit());
    }

    @Test
    public void aReadWhoseSignTheBackendRejectsFailsVerification() throws Exception {
        flow = new ScreenHarness(ID_CARD);
        flow.open(new Intent());
        flow.backend.issue("zim-1", "another-token");
        flow.presentAndStart(idCard().tag());
        assertEquals("VerifyError|Z5128", flow.awaitExit());
    }

    @Test
    public void anUnreachableBackendIsANetworkError() throws Exception {
        flow = new ScreenHarness(ID_CARD);
        flow.open(new Intent());
        flow.backend.close();
        flow.presentAndStart(idCard().tag());
        assertEquals("Z1027", flow.awaitExit());
    }

    @Test
    public void nfcOffShowsTheSettingsDialogWhoseCancelEndsTheFlow() throws Exception {
        flow = new ScreenHarness(ID_CARD);
        shadowOf(flow.adapter).setEnabled(false);
        NfcReadActivity screen = flow.open(new Intent());
        screen.findViewById(R.id.btn_start_read).performClick();
        CommAlertOverlay dialog = screen.findViewById(R.id.message_box_overlay);
        assertEquals(View.VISIBLE, dialog.getVisibility());
        assertEquals(screen.getString(R.string.dtf_nfc_open_nfc_and_retry), ((TextView) dialog.getChildAt(1)).getText());
        ((LinearLayout) dialog.getChildAt(2)).getChildAt(0).performClick();
        assertEquals("Z3002", flow.exitCode);
    }

    @Test
    public void vivoReaderModeOffShowsAnAlertWhoseButtonsCarryWords() throws Exception {
        flow = new ScreenHarness(ID_CARD);
        ShadowBuild.setManufacturer("vivo");
        Settings.Secure.putInt(flow.app.getContentResolver(), "nfc_reader_mode", 0);
        NfcReadActivity screen = flow.open(new Intent());
        screen.findViewById(R.id.btn_start_read).performClick();
        CommAlertOverlay dialog = screen.findViewById(R.id.message_box_overlay);
        assertEquals(View.VISIBLE, dialog.getVisibility());
        LinearLayout buttons = (LinearLayout) dialog.getChildAt(2);
        assertEquals(screen.getString(R.string.dtf_nfc_cancel), ((Button) buttons.getChildAt(0)).getText().toString());
        assertEquals(screen.getString(R.string.dtf_nfc_sure), ((Button) buttons.getChildAt(1)).getText().toString());
    }

    @Test
    public void failingReadsPastTheRetryLimitEndTheFlow() throws Exception {
        flow = new ScreenHarness(ID_CARD);
        flow.config.coll.retry = 1;
        NfcReadActivity screen = flow.open(new Intent());
        IdCardStub card = idCard();
        card.take();
        String moved = screen.getString(R.string.dtf_nfc_do_not_move_and_retry);
        for (int attempt = 1; attempt <= 2; attempt++) {
            flow.presentAndStart(card.tag());
            flow.awaitUntil(() -> moved.equals(statusText(screen)));
            assertNull(flow.exitCode);
            flow.advance(3);
        }
        assertEquals("Z3001", flow.exitCode);
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void startIsOutOfReachWhileThePanelWaitsSoOneWaitIsOneTry() throws Exception {
        flow = new ScreenHarness(ID_CARD);
        flow.config.coll.retry = 1;
        flow.config.coll.time = 3;
        NfcReadActivity screen = flow.open(new Intent());
        tapStart(screen);
        assertEquals(1, NFCConst.REAL_TRY_TIME);
        tapStart(screen);
        flow.advance(3);
        flow.advance(3);
        assertEquals(1, NFCConst.REAL_TRY_TIME);
        assertNull(flow.exitCode);
    }

    @Test
    public void noCardBeforeTheCountdownEndsShowsTheTimeOut() throws Exception {
        flow = new ScreenHarness(ID_CARD);
        flow.config.coll.retry = 0;
        flow.config.coll.time = 2;
        NfcReadActivity screen = flow.open(new Intent());
        screen.findViewById(R.id.btn_start_read).performClick();
        flow.advance(2);
        assertEquals(screen.getString(R.string.dtf_nfc_read_time_out_exit), statusText(screen));
        flow.advance(3);
        assertEquals("Z3001", flow.exitCode);
    }

    @Test
    public void wrongPassportDataEndsWithZ3005() throws Exception {
        flow = new ScreenHarness(PASSPORT);
        NfcReadActivity screen = flow.open(passportExtras("E12345678", "880216", "300101"));
        flow.presentAndStart(passport().tag());
        flow.awaitUntil(() -> screen.getString(R.string.dtf_nfc_error_info).equals(statusText(screen)));
        flow.advance(3);
        assertEquals("Z3005", flow.exitCode);
    }

    @Test
    public void backEndsTheFlowWithZ1008() throws Exception {
        flow = new ScreenHarness(ID_CARD);
        NfcReadActivity screen = flow.open(new Intent());
        screen.findViewById(R.id.close_nfc_btn).performClick();
        assertEquals("Z1008", flow.exitCode);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theNfcConfigJsonCustomisesColoursAndTexts() throws Exception {
        CustomConfigUtil.nfcConfig = JSON.parseObject("{\"readTitleColor\":\"#FF0000\",\"readBtnTxtColor\":\"#00FF00\","
                + "\"language\":{\"en\":{\"readTitle\":\"Read your document\",\"beginRead\":\"Go\"}}}");
        flow = new ScreenHarness(ID_CARD);
        NfcReadActivity screen = flow.open(new Intent());
        TextView title = screen.findViewById(R.id.txt_title);
        Button start = screen.findViewById(R.id.btn_start_read);
        assertEquals("Read your document", title.getText().toString());
        assertEquals(0xFFFF0000, title.getCurrentTextColor());
        assertEquals("Go", start.getText().toString());
        assertEquals(0xFF00FF00, start.getCurrentTextColor());
        TextView hint = screen.findViewById(R.id.txt_hint);
        assertEquals(screen.getString(R.string.dtf_nfc_read_hint), hint.getText().toString());
        assertEquals(screen.getColor(R.color.dtf_nfc_3D), hint.getCurrentTextColor());
    }

    @Test
    public void theReadStatusPanelTakesItsColoursFromTheNfcConfigJson() throws Exception {
        CustomConfigUtil.nfcConfig = JSON.parseObject("{\"readDialogBgColor\":\"#101010\",\"readDialogMsgColor\":\"#202020\","
                + "\"readDialogReadingMsgColor\":\"#303030\",\"readDialogSuccessMsgColor\":\"#404040\","
                + "\"readDialogBtnTxtColor\":\"#505050\",\"readDialogBtnBgColor\":\"#606060\"}");
        flow = new ScreenHarness(ID_CARD);
        NfcReadActivity screen = flow.open(new Intent());
        screen.findViewById(R.id.btn_start_read).performClick();
        LinearLayout panel = (LinearLayout) ((LinearLayout) screen.findViewById(R.id.dialog_read_status)).getChildAt(0);
        Button cancel = (Button) panel.getChildAt(2);
        assertEquals(0xFF101010, ((ColorDrawable) panel.getBackground()).getColor());
        assertEquals(0xFF202020, statusView(screen).getCurrentTextColor());
        assertEquals(0xFF505050, cancel.getCurrentTextColor());
        assertEquals(0xFF606060, ((ColorDrawable) cancel.getBackground()).getColor());
        screen.setDialogStatus(1);
        assertEquals(0xFF303030, statusView(screen).getCurrentTextColor());
        screen.setDialogStatus(2);
        assertEquals(0xFF404040, statusView(screen).getCurrentTextColor());
    }
}
