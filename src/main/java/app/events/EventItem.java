package app.events;

import java.util.Comparator;

/**
 * One row of the notification: a calendar event or a birthday, as EventLoader builds it.
 */
public class EventItem
{
    // Orders the loaded list by the adjusted begin (a birthday passes its day's start less 1 ms).
    public static final Comparator<EventItem> COMPARATOR = new Comparator<EventItem>()
    {
        @Override
        public int compare(EventItem first, EventItem second)
        {
            return Long.compare(first.adjustedBegin, second.adjustedBegin);
        }
    };

    public final long id;
    public final long begin;
    public final long end;
    public final long adjustedBegin;
    public final long adjustedEnd;
    public final long color;
    public final String title;
    public final String day;
    public final String time;
    public final String details;
    public final Boolean isBirthday;

    public EventItem(long id, long begin, long end, long adjustedBegin, long adjustedEnd, long color, String title, String day, String time, String details, Boolean isBirthday)
    {
        this.id = id;
        this.begin = begin;
        this.end = end;
        this.adjustedBegin = adjustedBegin;
        this.adjustedEnd = adjustedEnd;
        this.color = color;
        this.title = title;
        this.day = day;
        this.time = time;
        this.details = details;
        this.isBirthday = isBirthday;
    }
}
