/*
 * Formats milliseconds as HH:MM:SS: 3723000 gives 01:02:03, and hours above 99 print more digits.
 */
package bc.gn.app.video.ringtones.util;

public final class TimeFormatter {

    public static String formatDuration(int timeInMills) {
        int hours = timeInMills / (1000 * 60 * 60);
        int minutes = (timeInMills % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = ((timeInMills % (1000 * 60 * 60)) % (1000 * 60) / 1000);

        return String.format("%02d:%02d:%02d",
                hours, minutes, seconds);
    }
}
