/*
 * A process-wide singleton that hands each key/value to every registered handler, in the order
 * they registered.
 */
package app.comm;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the key/values that come back over IPC to the handlers that registered for them.
 */
public class IpcKeyValueHandler implements IpcHandler {
    private static final IpcKeyValueHandler instance = new IpcKeyValueHandler();
    /**
     * Copy-on-write, so a handler may register or unregister during a dispatch, and that dispatch
     * still walks the earlier list.
     */
    private final List<IpcHandler> handlers = new CopyOnWriteArrayList<>();

    public static IpcKeyValueHandler getInstance() {
        return instance;
    }

    public void register(IpcHandler handler) {
        handlers.add(handler);
    }

    public void unregister(IpcHandler handler) {
        handlers.remove(handler);
    }

    @Override
    public void handleKV(String k, String v) {
        for (IpcHandler handler : handlers) handler.handleKV(k, v);
    }
}
