/*
 * A cloud-drive folder bean whose setters return this, so a folder can be built in one chain, as
 * in new ClassifyItem().setDirectoryId(3).setName(n).
 */
package ak.im.module;

/**
 * A folder ("classify") of the cloud drive: its id, parent, name and number of files. Setters chain.
 */
public class ClassifyItem {
    private long directoryId;
    private long parentId;
    private long count;
    private String name;

    public long getDirectoryId() {
        return directoryId;
    }

    /**
     * Returns this instead of void so calls can chain; all four setters do the same.
     */
    public ClassifyItem setDirectoryId(long directoryId) {
        this.directoryId = directoryId;
        return this;
    }

    public ClassifyItem setParentId(long parentId) {
        this.parentId = parentId;
        return this;
    }

    public long getCount() {
        return count;
    }

    public ClassifyItem setCount(long count) {
        this.count = count;
        return this;
    }

    public String getName() {
        return name;
    }

    public ClassifyItem setName(String name) {
        this.name = name;
        return this;
    }
}
