/*
 * Collects URL, business type, tag and listener in a builder that getInstance makes for each
 * request, then execute wraps them in an HttpTask and hands it to a thread pool that all builders
 * share. The fields are read at execute time.
 */
package com.veltefen.idocr.comm;

import android.text.TextUtils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Simple builder for HTTP requests (URL / bizType / tag / listener)
 * executed on a dedicated thread pool.
 */
public class HttpRequestBuilder {

    public String url;
    public String bizType;
    public String tag;
    public RequestListener listener;
    // Keeps three core threads and allows up to five, and extra threads end after one idle
    // second. Up to 100 tasks wait in the queue, and extra threads start only once it is full;
    // beyond that the pool's default handler rejects the task.
    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 5, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(100));
    public static HttpRequestBuilder instance;

    /**
     * A new builder for each request, so callers on other threads never share its fields.
     */
    public static HttpRequestBuilder getInstance() {
        instance = new HttpRequestBuilder();
        return instance;
    }

    public HttpRequestBuilder() {
    }

    public HttpRequestBuilder setUrl(String url) {
        this.url = url;
        LogUtil.log("Http URL  " + url, LogUtil.levelDebug);
        return this;
    }

    public HttpRequestBuilder setBizType(String bizType) {
        this.bizType = bizType;
        return this;
    }

    public HttpRequestBuilder setTag(String tag) {
        // A null or empty tag falls back to eidtag.
        if (TextUtils.isEmpty(tag)) {
            tag = "eidtag";
        }
        this.tag = tag;
        return this;
    }

    public HttpRequestBuilder setListener(RequestListener listener) {
        this.listener = listener;
        return this;
    }

    public void execute() {
        // The field values current at this moment are passed to the new task.
        HttpTask task = new HttpTask(url, tag, bizType, listener);
        executor.execute(task);
    }

}
