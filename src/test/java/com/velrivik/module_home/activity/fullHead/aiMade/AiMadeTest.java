/*
 * Drives the AI-made flow through Robolectric against the fake server: the questionnaire screen,
 * the DeekSeekAiMadeActivity screen that streams a recommendation, and the result screen that
 * writes a mode to the device. The first test carries the picked answers through each started
 * intent. It then checks that starting care writes mode bytes 2 and 0x04, and that the button
 * label changes only after the device reports that mode. The other two tests open the AI screen
 * straight from aiScreen's three answers: one faults the stream path, and one destroys the screen
 * before the stream can end.
 */
package com.velrivik.module_home.activity.fullHead.aiMade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.velrivik.module_home.DeviceAppTest;
import com.velrivik.module_home.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * The tall-screen qualifier gives the RecyclerViews room to bind rows that a normal height would
 * leave unbound and invisible to the lookups.
 */
@Config(qualifiers = "+h2000dp")
public class AiMadeTest extends DeviceAppTest {

    /**
     * The cast is unchecked, so the id must name a TextView inside screen; an id that is not there
     * makes findViewById return null and getText throw.
     */
    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void answeredQuestionsGoToTheAiItsModeShowsAndStartingCareWritesTheProtocol() {
        loginWithDevice("13800000301");
        AiMadeModelActivity form = launch(new Intent(app, AiMadeModelActivity.class));
        // Nineteen option rows must be bound before any tap, because the questionnaire arrives
        // from the server after launch.
        assertTrue(waitUntil(() -> texts(form.findViewById(R.id.recyclerView), R.id.titleTextView).size() == 19));
        View questions = form.findViewById(R.id.recyclerView);
        View next = form.findViewById(R.id.bottom_btn);
        // title_text holds the group headings, while titleTextView holds the option labels tapped
        // below.
        assertEquals(List.of("*1.肤质评估（单选）", "*2.年龄（单选）", "*3.最近最想改善的问题（单选）"), texts(questions, R.id.title_text));
        // each of the three questions needs an answer
        tap(questions, R.id.titleTextView, "油性肌肤");
        tap(questions, R.id.titleTextView, "毛孔粗大");
        // Only two of the three groups are answered at this point, so the button stays off until
        // an age is picked.
        assertFalse(next.isEnabled());
        tap(questions, R.id.titleTextView, "25到30岁");
        assertTrue(next.isEnabled());
        ((TextView) form.findViewById(R.id.edit_text)).setText("鼻翼出油");
        // The note typed into edit_text is optional and comes last in the joined question text.
        next.performClick();

        DeekSeekAiMadeActivity ai = launch(nextStarted());
        View answer = ai.getWindow().getDecorView();
        // The answers are joined in group order (skin, age, concern) and not in tap order, which
        // was skin, concern, age; the note follows them.
        assertEquals("油性肌肤、25到30岁、毛孔粗大、鼻翼出油", text(answer, R.id.question_text));
        // A non-null modelProtocol is taken as the sign that the streamed answer has finished and
        // been parsed.
        assertTrue(waitUntil(() -> ai.modelProtocol != null));
        assertEquals("已深度思考", text(answer, R.id.sikao_text));
        assertTrue(text(answer, R.id.sikaoing_text).startsWith("肤质为油性肌肤，年龄25到30岁\n最想改善的问题是毛孔粗大\n补充说明鼻翼出油"));
        assertEquals("毛孔清洁", text(answer, R.id.recomend_text));
        assertTrue(text(answer, R.id.result_text).startsWith("超声震动配合蓝光，深层清洁毛孔"));
        ai.findViewById(R.id.bottom_btn).performClick();

        AiMadeResultActivity result = launch(nextStarted());
        View care = result.getWindow().getDecorView();
        // Five seconds of main-looper time let the result screen's delayed work run before its
        // texts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("护理时间:10分钟", text(care, R.id.time_text));
        assertEquals("超声震动配合蓝光，深层清洁毛孔，平衡油脂分泌", text(care, R.id.tescription_text));
        assertEquals("开始护理", text(care, R.id.bottom_btn));
        result.findViewById(R.id.bottom_btn).performClick();
        // Bytes 6 and 7 of the written frame carry the same mode pair that deviceReportsMode
        // echoes back below.
        byte[] frame = lastWritten(0x06);
        assertEquals(2, frame[6]);
        assertEquals(0x04, frame[7]);
        // The label is checked after the device's report, because the click alone does not change
        // it.
        deviceReportsMode(2, 0x04);
        assertEquals("结束护理", text(care, R.id.bottom_btn));
    }

    /** The AI screen as the questionnaire opens it, with three answers. */
    private Intent aiScreen() {
        return new Intent(app, DeekSeekAiMadeActivity.class).putExtra("symptomOne", "油性肌肤")
                .putExtra("symptomTwo", "25到30岁").putExtra("symptomThree", "毛孔粗大");
    }

    @Test
    public void aRecommendationThatFailsToStreamIsReported() {
        login("13800000302");
        // The "drop" fault is set on the stream path, and the finally block clears it even when
        // the assertion fails.
        server.fault("robot/deepSeek/chat/stream/model", "drop");
        try {
            launch(aiScreen());
            // The app shows the library's custom toast, so it is matched by the text in its
            // tv_toast_text view.
            assertTrue(waitUntil(() -> ShadowToast.showedCustomToast("服务器异常", com.tb.library_base.R.id.tv_toast_text)));
        } finally {
            server.fault("robot/deepSeek/chat/stream/model", null);
        }
    }

    @Test
    public void closingTheScreenStopsTheStream() {
        login("13800000303");
        // The controller is built directly instead of through launch, so the test can drive the
        // lifecycle on to destroy.
        ActivityController<DeekSeekAiMadeActivity> screen = Robolectric.buildActivity(DeekSeekAiMadeActivity.class, aiScreen()).setup();
        screen.pause().stop().destroy();
        // the whole stream takes well under a second
        long end = System.currentTimeMillis() + 2000;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertNull(screen.get().modelProtocol);
    }
}
