package com.solvarix.app.libraries;

/** Helpers for the HTML text the server sends. */
public class HtmlUtils {
    /** The text without its tags (a line break for br and block ends); entities are left for Html.fromHtml. */
    public static String stringByRemonvingHtmlTags(String html) {
        if (html == null) return "";
        return html.replaceAll("(?i)<br\\s*/?>|</p>|</div>|</li>", "\n").replaceAll("<[^>]*>", "").trim();
    }
}
