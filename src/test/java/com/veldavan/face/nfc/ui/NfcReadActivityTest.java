package com.veldavan.face.nfc.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.veldavan.face.nfc.R;
import com.veldavan.face.ui.overlay.CommAlertOverlay;
import com.veldavan.face.utils.CustomConfigUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        return ((TextView) ((LinearLayout) screen.findViewById(R.id.dialog_read_status)).getChildAt(1)).getText().toString();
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
}
