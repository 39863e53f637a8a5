/*
 * Pairs a menu label with an integer operation code. The second constructor only swaps the
 * argument order and delegates, so both build the same item.
 */
package ak.im.module;

/**
 * One action of a message's long-press menu: its text and its operation (see MenuOpObserver).
 */
public class MenuItem {
    private final String name;
    private final int mOpType;

    public MenuItem(String name, int opType) {
        this.name = name;
        this.mOpType = opType;
    }

    public MenuItem(int opType, String name) {
        this(name, opType);
    }

    public String getName() {
        return name;
    }

    public int getmOpType() {
        return mOpType;
    }
}
