package com.solmezo.capemod;

import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Shows one message at a time. Calling show again replaces the text and restarts the 5 second
 * timer.
 */
public class CapeNotification {
    private static String notificationText = null;
    private static long notificationTime = 0;
    private static final long NOTIFICATION_DURATION = 5000; // يظهر لمدة 5 ثوانٍ

    // استدعاء وإظهار الإشعار
    public static void show(String text) {
        notificationText = text;
        notificationTime = System.currentTimeMillis();
    }

    // رسم الإشعار مباشرة في شاشة اللعبة الرئيسية (HUD)
    public static void renderHud(class_332 context, class_327 textRenderer) {
        if (notificationText == null) return;

        long elapsed = System.currentTimeMillis() - notificationTime;
        if (elapsed < NOTIFICATION_DURATION) {
            int notifWidth = 220;
            int notifHeight = 28;
            int x = 10; // موضعه في أقصى اليسار أعلى الشاشة
            int y = 10;

            // تأثير ظهور واختفاء سلس (Fade in / Fade out)
            int alpha = 0xEE;
            // Alpha rises from 0 to 0xEE over the first 300 ms and falls back over the last 500
            // ms. For example, 150 ms gives 119, and so does 4750 ms.
            if (elapsed < 300) {
                alpha = (int) (((double) elapsed / 300) * 0xEE);
            } else if (elapsed > NOTIFICATION_DURATION - 500) {
                alpha = (int) (((double) (NOTIFICATION_DURATION - elapsed) / 500) * 0xEE);
            }
            // Keeps alpha within one byte so that shifting it into the top 8 bits leaves the
            // colour bits untouched.
            alpha = Math.max(0, Math.min(255, alpha));

            // رسم خلفية شفافة
            int bgColor = (alpha << 24) | 0x1E1E1E; // خلفية داكنة جداً
            int borderColor = (alpha << 24) | 0x00E1FF; // لون حدود سماوي جذاب

            // الرسم الهندسي
            context.method_25294(x, y, x + notifWidth, y + notifHeight, bgColor);
            context.method_25294(x, y, x + 3, y + notifHeight, borderColor); // شريط جانبي ملون
            context.method_25294(x, y, x + notifWidth, y + 1, (alpha << 24) | 0x333333); // حدود علوية
            context.method_25294(x, y + notifHeight - 1, x + notifWidth, y + notifHeight, (alpha << 24) | 0x333333); // حدود سفلية
            context.method_25294(x + notifWidth - 1, y, x + notifWidth, y + notifHeight, (alpha << 24) | 0x333333); // حدود يمنية

            // كتابة العنوان والرسالة
            context.method_25303(textRenderer, "§a[Kestrel's Capes]", x + 10, y + 5, 0xFFFFFFFF);
            context.method_25303(textRenderer, notificationText, x + 10, y + 16, 0xFFDDDDDD);
        } else {
            // Clearing the text makes later calls return immediately until show is called again.
            notificationText = null; // مسح الإشعار تلقائياً بعد انتهاء مدته
        }
    }
}
