/*
 * Static formatting helpers for durations, play times, byte sizes, resolutions and search
 * highlighting. Durations are split from milliseconds into hours, minutes and seconds by integer
 * division. formatSize scales sizes by 1000 and getFileSize by 1024. getTextWithHighlight
 * HTML-escapes both strings, wraps each case-insensitive match in a colored strong tag through the
 * recursive formatText, and parses the result with Html.fromHtml.
 */
package com.lge.lgsmartshare.utils;

import android.text.Html;
import android.text.TextUtils;

import java.text.NumberFormat;
import java.util.Locale;

import org.apache.commons.lang3.StringEscapeUtils;

public class FormatUtils {
    private FormatUtils() {

    }

    /**
     * Fields are not zero-padded: 3 723 000 ms gives 3723 s, 62 min and 1 h, rendered "1:2:3".
     */
    public static String formatDuration(long durationInMilliseconds) {

        long duration = durationInMilliseconds;

        long hours = (duration / 1000) / 60 / 60;
        long minutes = (duration / 1000) / 60;
        long seconds = (duration / 1000);

        return hours + ":" + (minutes % 60) + ":" + (seconds % 60);
    }

    /**
     * Same split as the long overload, but each field is padded to two digits, so "3723000" gives
     * "01:02:03"; non-numeric input throws NumberFormatException.
     */
    public static String formatDuration(String durationInMilliSeconds) {

        long duration = Long.parseLong(durationInMilliSeconds);

        long hours = (duration / 1000) / 60 / 60;
        long minutes = (duration / 1000) / 60;
        long seconds = (duration / 1000);

        return formatDecimals(hours, 2) + ":" + formatDecimals(minutes % 60, 2) + ":" +
                formatDecimals(seconds % 60, 2);
    }

    /**
     * Pads by adding 10^decimals and dropping the leading digit: 7 with 2 decimals becomes 107,
     * then "07". Numbers at or above 10^decimals are returned unchanged.
     */
    public static String formatDecimals(long number, long decimals) {
        if ((long) Math.pow(10.0, (double) decimals) > number) {
            number += (long) Math.pow(10.0, (double) decimals);
            return Long.toString(number).substring(1);
        } else {
            return Long.toString(number);
        }
    }

    /**
     * Each step uses integer division, which truncates: "1500000" gives 1500 kB, then 1 MB,
     * returning "1MB". Values up to 999 are echoed with a B suffix, and parse failures throw
     * NumberFormatException.
     */
    public String formatSize(String sizeInBytes) {

        long size = Long.parseLong(sizeInBytes);

        if (size > 999) {
            NumberFormat nf = NumberFormat.getInstance();
            nf.setMaximumFractionDigits(1);

            long kb = size / 1000;

            if (kb > 999) {
                long mb = (kb / 1000);

                if (mb > 999) {
                    long gb = (mb / 1000);
                    if (gb > 999) {
                        long tb = (gb / 1000);
                        return nf.format(tb) + "TB";
                    } else {
                        return nf.format(gb) + "GB";
                    }
                } else {
                    return nf.format(mb) + "MB";
                }
            } else {
                return nf.format(kb) + "kB";
            }

        } else {
            return sizeInBytes + "B";
        }


    }

    // play time display
    public static String getTime(long currentTime) {
        // Example 3 725 000 ms: h is 1, the remainder 125 000 gives m 2 and s 5, so "01:02:05".
        // Under one hour the hour field is dropped, so 65 000 gives "01:05".
        long h = (currentTime / 3600000L);
        long t = currentTime - h * 3600000L;
        long m = (t / 60000L);
        long s = (t - m * 60000L) / 1000L;

        String timeStr;
        if (h != 0) {
            timeStr = String.format("%02d:%02d:%02d", h, m, s);
        } else {
            timeStr = String.format("%02d:%02d", m, s);
        }

        return timeStr;
    }

    /** Parse file size */
    public static String getFileSize(long size) {
        // Holds the unit suffix used for sizes below 1024.
        String retStr = "byte";
        if (size >= 1024) {
            double dsize = size / 1024.0;
            retStr = "KB";

            if (dsize >= 1024) {
                dsize = dsize / 1024.0;
                retStr = "MB";

                if (dsize >= 1024) {
                    dsize = dsize / 1024.0;
                    retStr = "GB";

                    if (dsize >= 1024) {
                        dsize = dsize / 1024.0;
                        retStr = "TB";
                    }
                }
            }
            // Locale.ENGLISH fixes the decimal point so the ".00" removal works: 1536 gives
            // "1.50KB", and 2048 gives "2.00KB", then "2KB".
            retStr = String.format(Locale.ENGLISH, "%.2f%s", dsize, retStr).replace(".00", "");
        } else {
            retStr = size + retStr;
        }

        return retStr;
    }

    public static String getResolution(int width, int height) {
        return Integer.toString(width) + "x" + Integer.toString(height);
    }

    public static CharSequence getTextWithHighlight(String text, String highlightedText,
                                                    String hexColor) {
        StringBuilder formattedText = new StringBuilder();
        // Both strings are escaped before matching, so markup typed by the user shows literally,
        // and matching runs on the escaped text.
        formatText(formattedText, StringEscapeUtils.escapeHtml4(text),
                StringEscapeUtils.escapeHtml4(highlightedText), hexColor, true);
        return Html.fromHtml(formattedText.toString());
    }

    // Wraps every case-insensitive match of highlightedText in a colored <strong> tag
    private static void formatText(StringBuilder formattedText, String text, String highlightedText,
                                   String hexColor, boolean isFirst) {
        String newText, formattedHighlightText, preHighlightedText;
        int startIndex;
        // Match positions found in the uppercased copy are applied to the original text, which
        // relies on uppercasing keeping the length unchanged.
        String upperText = text.toUpperCase();
        String upperHighlightedText = highlightedText.toUpperCase();

        startIndex = upperText.indexOf(upperHighlightedText);
        // An empty highlight would match at index 0 on every call and never shorten the text, so
        // it is excluded to end the recursion.
        if (startIndex != -1 && !TextUtils.isEmpty(highlightedText)) {
            preHighlightedText = text.substring(0, startIndex);
            formattedHighlightText = String.format(
                "<font color='" + hexColor + "'>" + "<strong>" + "%s" + "</strong>" + "</font>",
                text.substring(startIndex, startIndex + highlightedText.length()));
            formattedText.append(preHighlightedText).append(formattedHighlightText);
            newText = text.substring(startIndex + highlightedText.length());
            // Recurses on the rest after the match: "abcab" with "AB" wraps "ab", then appends
            // "c", wraps the second "ab", and finally appends the empty remainder.
            formatText(formattedText, newText, highlightedText, hexColor, false);
        } else {
            formattedText.append(text);
        }
    }
}
