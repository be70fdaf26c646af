/*
 * Stand-in for the link-preview library's result (see TextCrawler).
 */
package com.leocardz.link.preview.library;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SourceContent {
    String title = "";
    String finalUrl = "";
    String cannonicalUrl = "";
    final HashMap<String, String> metaTags = new HashMap<>();
    final List<String> images = new ArrayList<>();

    /**
     * The page's og: meta tags without their prefix ("title", "image", ...).
     */
    public HashMap<String, String> getMetaTags() {
        return metaTags;
    }

    /**
     * Every image of the page, as absolute URLs, in page order.
     */
    public List<String> getImages() {
        return images;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The host of the final URL.
     */
    public String getCannonicalUrl() {
        return cannonicalUrl;
    }

    /**
     * The URL reached after redirects; the requested one when the page could not be read.
     */
    public String getFinalUrl() {
        return finalUrl;
    }
}
