/*
 * Tests the question screen and the answer screen that streams the server's reply. The first test
 * types a question, follows the started intent into the result screen and waits for the streamed
 * answer and the thinking text to fill in. The second makes the server drop the stream and expects
 * an error toast.
 */
package com.velrivik.module_home.activity.deepseek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.velrivik.beautyapparatus_android.AppTest;
import com.velrivik.module_home.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DeepSeekTest extends AppTest {

    @Test
    public void questionStreamsItsAnswerIntoTheResultScreen() {
        login("13800000401");
        DeepSeekSearchActivity search = launch(new Intent(app, DeepSeekSearchActivity.class));
        // With no text the send button is disabled.
        assertFalse(search.bottomBtn.isEnabled());
        search.editText.setText("毛孔粗大怎么护理");
        // The question has 8 characters, so the counter reads 8 of the 100 allowed.
        assertEquals("8/100", search.numberText.getText().toString());
        assertTrue(search.bottomBtn.isEnabled());
        search.bottomBtn.performClick();

        DeepSeekResultActivity result = launch(nextStarted());
        assertEquals("毛孔粗大怎么护理", result.questionText.getText().toString());
        // The answer arrives in pieces, so the test waits for its last line before checking the
        // rest.
        assertTrue(waitUntil(() -> result.resultText.getText().toString().endsWith("坚持4周后观察变化\n")));
        assertEquals("已深度思考", result.sikaoText.getText().toString());
        assertTrue(result.sikaoingText.getText().toString().startsWith("用户的问题是「毛孔粗大怎么护理」\n"));
        assertTrue(result.resultText.getText().toString().startsWith(
                "关于「毛孔粗大怎么护理」，建议这样护理\n1、选择「毛孔清洁」模式，10分钟，"));
    }

    @Test
    public void anAnswerThatFailsToStreamIsReported() {
        login("13800000402");
        // The fault lasts until cleared, so finally clears it with null even when the assertion
        // fails, leaving later tests unaffected.
        server.fault("robot/deepSeek/chat/stream/helper", "drop");
        try {
            launch(new Intent(app, DeepSeekResultActivity.class).putExtra("searchText", "毛孔粗大怎么护理"));
            assertTrue(waitUntil(() -> ShadowToast.showedCustomToast("服务器异常", com.tb.library_base.R.id.tv_toast_text)));
        } finally {
            server.fault("robot/deepSeek/chat/stream/helper", null);
        }
    }
}
