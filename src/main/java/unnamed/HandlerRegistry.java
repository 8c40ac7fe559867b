package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The registered channel entries. The list is swapped for a new one on every change, never edited.
 */
public final class HandlerRegistry {
    public static final Object lock = new Object();
    public static List handlers = new ArrayList();

    public static Handle register(HandlerEntry entry) {
        synchronized (lock) {
            ArrayList itemCopy = new ArrayList(handlers);
            itemCopy.add(entry);
            handlers = itemCopy;
        }
        return new ChannelHandler(entry, (byte) 2);
    }
}
