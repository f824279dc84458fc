/*
 * Streams server-sent events from two backend chat endpoints over one shared OkHttp client and
 * hands each data line to a caller's SSEListener. startAiMadeSSE POSTs a JSON body with language
 * and token headers, while startSSE issues a GET with uid, prompt and chat id as query parameters.
 * Both enqueue the call asynchronously and read the same line format: an "event:" line sets the
 * name passed with every following "data:" line. Only the most recently started call is kept, so
 * stopSSE cancels that one alone.
 */
package com.velrivik.module_home.tool;

import com.tb.library_base.common.Constants;
import com.tb.library_base.tool.LanguageUtil;
import com.tb.library_base.tool.MyLog;
import com.tb.library_base.tool.SharedHelper;

import java.io.EOFException;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;

public class SSEHelper {
    /**
     * Overwritten by each start method without cancelling the previous call, so an earlier stream
     * keeps running and stopSSE can no longer reach it.
     */
    private Call currentCall;
    /**
     * A read timeout of zero disables it, so a stream that stays silent between events is not cut
     * off by the client.
     */
    private OkHttpClient client = new OkHttpClient.Builder() .readTimeout(0,
            TimeUnit.SECONDS ) .build();

    public void startAiMadeSSE(String param, SSEListener listener) {
        String deepSeekSSE = Constants.requestHeaderUrl + "deepSeek/chat/stream/model";
        // The caller's string is sent unchanged as the JSON body; nothing here checks that it is
        // valid JSON.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), param);

        MyLog.http("startAiMadeSSE:" + deepSeekSSE);
        MyLog.http("param:" + param);
        Request request = new Request.Builder()
                .url(deepSeekSSE)
                .addHeader("content-language", LanguageUtil.getSystemLanguage())
                .addHeader("access_token", SharedHelper.getInstance().getAccessToken())
                .addHeader("Accept", "text/event-stream")
                .post(requestBody)
                .build();

        // enqueue returns at once; every listener callback below runs on an OkHttp worker thread,
        // not the UI thread.
        currentCall = client.newCall(request);
        currentCall.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // try-with-resources closes the body both when the stream ends and on the early
                // return for an error status.
                try (ResponseBody responseBody = response.body()) {
                    // An error status carries no stream: the listener is told, as for a failed
                    // connection.
                    if (!response.isSuccessful()) {
                        listener.onError(new IOException("HTTP " + response.code()));
                        return;
                    }
                    BufferedSource source = responseBody.source();
                    // Data lines that arrive before any event line are reported with the empty
                    // name.
                    String lastEvent = "";
                    // readUtf8Line strips the line break, and blank separator lines and other
                    // fields are skipped. Example: "event: answer" then "data: hi" calls
                    // onDataReceived("hi", "answer"), and that name stays for later data lines
                    // until the next event line.
                    while (!source.exhausted()) {
                        String line = source.readUtf8Line();
                        MyLog.http("onResponse: " + line);
                        if (null != line && line.startsWith("event:")) {
                            lastEvent = line.substring("event:".length()).trim();
                        }
                        if (null != line && line.startsWith("data:")) {
                            String data = line.substring("data:".length()).trim();
                            // Each data line is delivered on its own; consecutive data lines of
                            // one event are not joined.
                            listener.onDataReceived(data, lastEvent);
                        }

                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // A call cancelled by stopSSE before its response arrives also ends up here with
                // an IOException.
                listener.onError(e);
            }
        });
    }

    /**
     * Unlike startAiMadeSSE, this request sends no content-language header and no body, so OkHttp
     * issues it as a GET.
     */
    public void startSSE(String promptWord, String chatId, SSEListener listener) {
        String deepSeekSSE;
        HttpUrl httpUrl;
        Request.Builder builder = new Request.Builder();

        builder.addHeader("access_token", SharedHelper.getInstance().getAccessToken());
        builder.addHeader("Accept", "text/event-stream");
        deepSeekSSE = Constants.requestHeaderUrl + "deepSeek/chat/stream/helper";
        // The base URL must form a valid http or https URL, since parse returns null otherwise and
        // newBuilder would then fail.
        httpUrl = HttpUrl.parse(deepSeekSSE);
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        // The builder percent-encodes each value, so prompt text with spaces or reserved
        // characters is safe to pass as is.
        urlBuilder.addQueryParameter("uid", SharedHelper.getInstance().getUid());
        urlBuilder.addQueryParameter("promptWord", promptWord);
        urlBuilder.addQueryParameter("chatId", chatId);

        MyLog.http("deepSeekSSE:" + deepSeekSSE);
        builder.url(urlBuilder.build());
        Request request = builder.build();

        currentCall = client.newCall(request);
        currentCall.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody responseBody = response.body()) {
                    // An error status carries no stream: the listener is told, as for a failed
                    // connection.
                    if (!response.isSuccessful()) {
                        listener.onError(new IOException("HTTP " + response.code()));
                        return;
                    }
                    BufferedSource source = responseBody.source();
                    String lastEvent = "";
                    while (!source.exhausted()) {
                        String line = source.readUtf8Line();
                        MyLog.http("onResponse: " + line);
                        if (null != line && line.startsWith("event:")) {
                            lastEvent = line.substring("event:".length()).trim();
                        }
                        if (null != line && line.startsWith("data:")) {
                            String data = line.substring("data:".length()).trim();
                            // The same line parsing as in startAiMadeSSE: the last event name seen
                            // travels with each data line.
                            listener.onDataReceived(data, lastEvent);
                        }

                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                listener.onError(e);
            }
        });
    }

    public void stopSSE() {
        // Cancelling a call that has already finished has no effect; the listener is not called
        // again.
        if (currentCall != null) {
            currentCall.cancel();
        }
    }

    /**
     * Both methods are called from the OkHttp worker thread, so implementations must post to the
     * main thread before touching views.
     */
    public interface SSEListener {
        void onDataReceived(String data, String eventName);
        void onError(Exception e);
    }
}
