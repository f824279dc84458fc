// Stand-in for the app's backend: the AI answers, streamed in the event names the app's DeepSeek screens read.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A plain stand-in of the AI: the answer is put together from the request and the server's modes.
 * Each stream opens with one chunk ending in "<br>" (the screens take the text before it as the
 * heading); later text comes in small chunks, "<br>" marking line ends.
 */
final class Ai {
    static final long PAUSE_MS = 20;
    private static final int CHUNK = 6;

    /** deepSeek/chat/stream/helper: thinking as chatStreamHelper, the answer as recommendedHelper. */
    static List<String[]> helper(StubServer s, String question) {
        String q = question == null ? "" : question.trim();
        Map<JsonObject, String> found = new LinkedHashMap<>(); // mode -> what in the question points to it
        for (JsonElement e : s.modes) {
            JsonObject m = e.getAsJsonObject();
            String name = StubServer.str(m, "modelChild");
            if (q.contains(name)) found.put(m, name);
            for (JsonElement suit : m.getAsJsonArray("suits")) {
                if (!found.containsKey(m) && q.contains(suit.getAsString())) found.put(m, suit.getAsString());
            }
        }
        List<String[]> ev = new ArrayList<>();
        ev.add(new String[]{"chatStreamHelper", "已深度思考<br>"});
        StringBuilder think = new StringBuilder("用户的问题是「" + q + "」<br>");
        if (found.isEmpty()) think.append("问题里没有提到具体的肌肤困扰，先给出日常护理建议<br>");
        found.forEach((m, why) -> think.append("问题里提到「").append(why).append("」，与「")
                .append(StubServer.str(m, "modelChild")).append("」模式的护理方向一致<br>"));
        think.append("再结合护理时长和挡位给出建议<br>");
        stream(ev, "chatStreamHelper", think.toString());

        StringBuilder answer = new StringBuilder("关于「" + q + "」，建议这样护理<br>");
        int n = 1;
        for (JsonObject m : found.keySet()) {
            if (n > 2) break;
            answer.append(n++).append("、选择「").append(StubServer.str(m, "modelChild")).append("」模式，")
                    .append(StubServer.str(m, "modelDuration")).append("，").append(StubServer.str(m, "modelDescription")).append("<br>");
        }
        answer.append(n++).append("、护理前清洁面部，涂抹适量凝胶<br>");
        answer.append(n++).append("、从低挡位开始，适应后再逐步提高<br>");
        answer.append(n).append("、每周护理2到3次，坚持4周后观察变化<br>");
        if (found.isEmpty()) answer.append("提问时说明想改善的问题（例如毛孔粗大、面部松弛），可以得到更有针对性的模式推荐<br>");
        stream(ev, "recommendedHelper", answer.toString());
        return ev;
    }

    /** deepSeek/chat/stream/model: the questionnaire answers in, one of the server's modes out. */
    static List<String[]> model(StubServer s, JsonObject request) {
        Map<String, String> answers = new LinkedHashMap<>();
        if (request.has("aiCustomizeModeParams")) {
            for (JsonElement e : request.getAsJsonArray("aiCustomizeModeParams")) {
                JsonObject p = e.getAsJsonObject();
                List<String> chosen = new ArrayList<>();
                if (p.has("modelChildList")) for (JsonElement c : p.getAsJsonArray("modelChildList")) if (!c.isJsonNull()) chosen.add(c.getAsString());
                answers.put(StubServer.str(p, "modelPattern"), String.join("、", chosen));
            }
        }
        String skin = answers.getOrDefault("皮肤评估", ""), age = answers.getOrDefault("年龄", answers.getOrDefault("年龄定制", ""));
        String issue = answers.getOrDefault("最近最想改善的问题", ""), extra = answers.getOrDefault("问题补充", "");
        JsonObject mode = null, fallback = null;
        for (String text : new String[]{issue, extra}) { // the chosen problem first, then the user's own words
            for (JsonElement e : s.modes) {
                JsonObject m = e.getAsJsonObject();
                if (m.getAsJsonArray("suits").isEmpty()) continue; // the custom mode is never recommended
                if (fallback == null) fallback = m;
                for (JsonElement suit : m.getAsJsonArray("suits")) {
                    if (mode == null && !text.isEmpty() && text.contains(suit.getAsString())) mode = m;
                }
            }
        }
        boolean matched = mode != null;
        if (!matched) mode = fallback;
        String name = StubServer.str(mode, "modelChild"), duration = StubServer.str(mode, "modelDuration");

        List<String[]> ev = new ArrayList<>();
        ev.add(new String[]{"chatStreamModel", "已深度思考<br>"});
        StringBuilder think = new StringBuilder("肤质为" + skin + "，年龄" + age + "<br>最想改善的问题是" + issue + "<br>");
        if (!extra.isEmpty()) think.append("补充说明").append(extra).append("<br>");
        think.append(matched ? "「" + issue + "」正是「" + name + "」模式主要改善的方向<br>"
                : "没有与问题完全对应的模式，选择适合大多数肤质的「" + name + "」模式<br>");
        think.append(skin.contains("敏感") ? "敏感性肌肤建议从1挡开始<br>" : "建议从低挡位开始，适应后再提高<br>");
        stream(ev, "chatStreamModel", think.toString());
        ev.add(new String[]{"recommendedModel", name});
        stream(ev, "recommendedDescription", StubServer.str(mode, "modelDescription") + "<br>护理时长" + duration + "，每周2到3次");
        for (String field : new String[]{"modelChild", "modelDescription", "modelDuration", "modelLogic", "modelTechnology", "modelProtocol"}) {
            ev.add(new String[]{field, StubServer.str(mode, field)});
        }
        return ev;
    }

    /** Cuts text into chunks of a few characters; each "<br>" stays whole at the end of its line's last chunk. */
    private static void stream(List<String[]> ev, String event, String text) {
        for (String line : text.split("(?<=<br>)")) {
            boolean br = line.endsWith("<br>");
            String body = br ? line.substring(0, line.length() - 4) : line;
            for (int i = 0; i < body.length(); i += CHUNK) {
                String chunk = body.substring(i, Math.min(body.length(), i + CHUNK));
                ev.add(new String[]{event, br && i + CHUNK >= body.length() ? chunk + "<br>" : chunk});
            }
            if (br && body.isEmpty()) ev.add(new String[]{event, "<br>"});
        }
    }
}
