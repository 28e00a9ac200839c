package com.example.yinleme.zhuanzhuandashi;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.LookTextActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class FoundationTest extends AppTest {
    @Test
    public void lookTextShowsTheAgreementItWasOpenedFor() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LookTextActivity.class).putExtra("title", "隐私政策");
        LookTextActivity activity = start(LookTextActivity.class, intent);
        assertEquals("隐私政策", ((TextView) activity.findViewById(R.id.acitvity_look_text_title)).getText().toString());
        assertEquals(activity.getString(R.string.zhengce), ((TextView) activity.findViewById(R.id.acitvity_look_text_content)).getText().toString());
    }

    @Test
    public void loginSheetRefusesAMalformedPhoneBeforeAnyRequest() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LookTextActivity.class);
        LookTextActivity activity = start(LookTextActivity.class, intent);
        activity.showloginDialog();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_login_phonelogin).performClick();
        ((android.widget.CheckBox) dialog.findViewById(R.id.dialog_login_phonelogin_xieyi_ok)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.dialog_login_phonelogin_phone)).setText("23812345678");
        dialog.findViewById(R.id.dialog_login_phonelogin_getcode).performClick();
        waitUntil("a toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals("请输入正确的手机号!", ShadowToast.getTextOfLatestToast());
        assertEquals("发送验证码", ((TextView) dialog.findViewById(R.id.dialog_login_phonelogin_getcode)).getText().toString());
        assertNull(server.TestServer.smsCode("23812345678", "register"));
    }
}
