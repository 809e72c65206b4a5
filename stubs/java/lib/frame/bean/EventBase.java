// Stands in for the lib.frame framework: event object posted on EventBus.
package lib.frame.bean;

public class EventBase {
    public final int what;
    public final Object[] objs;

    public EventBase(int what, Object... objs) {
        this.what = what;
        this.objs = objs;
    }
}
