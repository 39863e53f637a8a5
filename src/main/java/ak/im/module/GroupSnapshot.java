/*
 * Public pair of a group list and the long timestamp stored alongside it.
 */
package ak.im.module;

import java.util.List;

public class GroupSnapshot {
    public List<Group> groups;
    public long timestamp;
}
