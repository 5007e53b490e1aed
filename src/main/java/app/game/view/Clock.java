package app.game.view;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A point in time, in milliseconds since the epoch.
 */
public class Clock {

    private final long time;

    public Clock() {
        // Captures the current time once; later calls format that same instant.
        this(System.currentTimeMillis());
    }

    public Clock(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    /**
     * The date and time as saved with a party, e.g. "2024/05/01 13:05".
     */
    public String now() {
        // Formatted in the device's default time zone and locale.
        return new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(time));
    }

    /**
     * The time of day shown beside a chat line, e.g. "13:05".
     */
    public String format() {
        return new SimpleDateFormat("HH:mm").format(new Date(time));
    }
}
