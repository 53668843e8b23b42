/*
 * Holds a start and end pair, used by Project.unlockTime; the no-arg constructor lets Jackson
 * build it.
 */
package prilaren.com.pack.bean;

/**
 * A time range in milliseconds, from start to end.
 */
public class RangeLongBean {
    public long start;
    public long end;

    public RangeLongBean() {
    }

    public RangeLongBean(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
