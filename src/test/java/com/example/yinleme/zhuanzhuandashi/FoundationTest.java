/*
 * Opens the agreement viewer with only a title extra and checks that its title view shows that
 * title and its content view shows the zhengce string.
 */
package com.example.yinleme.zhuanzhuandashi;

import android.content.Intent;

import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.LookTextActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class FoundationTest extends AppTest {
    @Test
    public void lookTextShowsTheAgreementItWasOpenedFor() {
        // The intent carries no content extra, so the shown text must come from the title alone.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LookTextActivity.class).putExtra("title", "隐私政策");
        LookTextActivity activity = start(LookTextActivity.class, intent);
        assertEquals("隐私政策", text(activity, R.id.acitvity_look_text_title));
        assertEquals(activity.getString(R.string.zhengce), text(activity, R.id.acitvity_look_text_content));
    }
}
