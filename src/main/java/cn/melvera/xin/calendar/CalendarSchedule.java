/*
 * Holds one calendar instance read by CalendarQuery: event id, title, and start and end times in
 * milliseconds. Equality and hash code use only the id, so CalendarQuery's HashSet keeps one entry
 * per event even when several instances share that id.
 */
package cn.melvera.xin.calendar;

public class CalendarSchedule {

    private int id;
    private String title;
    private long start;
    /**
     * 0 when the provider has no end; CalendarQuery then treats the start as the end.
     */
    private long end;

    public CalendarSchedule() {
    }

    public CalendarSchedule(int id , String title, long start, long end) {
        this.id = id;
        this.title = title;
        this.start = start;
        this.end = end;
    }

    public String getTitle() {
        return title;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public int getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CalendarSchedule event = (CalendarSchedule) o;

        return id == event.id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return "CalendarSchedule{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", start=" + start +
                ", end=" + end +
                '}';
    }
}
