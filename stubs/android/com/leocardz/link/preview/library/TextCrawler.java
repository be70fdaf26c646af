/*
 * Stand-in for the link-preview library (com.leocardz:link-preview), which no registry serves.
 * It fetches the page for real off the main thread with jsoup, follows redirects, reads the title,
 * the og: meta tags and the images, and hands the result to the callback on the main thread.
 */
package com.leocardz.link.preview.library;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class TextCrawler {
    private volatile boolean mCancelled;

    public void makePreview(final LinkPreviewCallback callback, final String url) {
        mCancelled = false;
        callback.onPre();
        new Thread(() -> {
            SourceContent content = crawl(url);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!mCancelled) callback.onPos(content, content.title.isEmpty() && content.metaTags.isEmpty());
            });
        }, "TextCrawler").start();
    }

    public void cancel() {
        mCancelled = true;
    }

    static SourceContent crawl(String url) {
        SourceContent content = new SourceContent();
        content.finalUrl = url;
        try {
            Connection.Response response = Jsoup.connect(url).followRedirects(true).timeout(15000).execute();
            Document doc = response.parse();
            content.finalUrl = response.url().toString();
            content.title = doc.title();
            for (Element meta : doc.select("meta[property^=og:]")) {
                content.metaTags.put(meta.attr("property").substring(3), meta.attr("content"));
            }
            for (Element img : doc.select("img[src]")) {
                content.images.add(img.absUrl("src"));
            }
        } catch (Exception e) {
            // the page could not be read: the result keeps the requested URL and nothing else
        }
        String host = Uri.parse(content.finalUrl).getHost();
        content.cannonicalUrl = host == null ? "" : host;
        return content;
    }
}
