/*
 * Small helpers shared by the screens: sharing, blurring a picture, number and day formatting,
 * and the earliest day a range may start at.
 */
package com.dorrarex.fof.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public final class Utils {
    /**
     * How far back the statistics reach.
     */
    private static final int PAST_YEARS = 1;

    private Utils() {
    }

    /**
     * Offers the text and link to the apps that can send plain text; does nothing when none can.
     */
    public static void shareTextOrLinkIfAppCan(Activity activity, String chooserTitle, String link, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text + " " + link);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(Intent.createChooser(intent, chooserTitle));
        }
    }

    /**
     * Box blur, one horizontal and one vertical pass; returns a new bitmap.
     */
    public static Bitmap fastblur(Bitmap source, int radius) {
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        blur(pixels, w, h, 1, w, radius);
        blur(pixels, h, w, w, 1, radius);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Averages each pixel with its neighbours within radius along lines of the given length.
     */
    private static void blur(int[] pixels, int length, int lines, int step, int lineStep, int radius) {
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            int start = l * lineStep;
            for (int i = 0; i < length; i++) {
                line[i] = pixels[start + i * step];
            }
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0;
                int from = Math.max(0, i - radius);
                int to = Math.min(length - 1, i + radius);
                for (int k = from; k <= to; k++) {
                    int p = line[k];
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                }
                int n = to - from + 1;
                pixels[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    public static String intToStr(Integer value) {
        return value == null ? "..." : String.valueOf(value);
    }

    public static int getDaysFromMilliseconds(long milliseconds) {
        return (int) TimeUnit.MILLISECONDS.toDays(milliseconds);
    }

    /**
     * Midnight of the same day PAST_YEARS ago: the earliest day a range can start at.
     */
    public static Calendar getPastCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -PAST_YEARS);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
