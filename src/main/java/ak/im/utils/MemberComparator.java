/*
 * Sorts group members by the transliterated form of their display names, so Han names sort by
 * their Latin spelling among Latin names.
 */
package ak.im.utils;

import ak.im.module.GroupUser;

import java.util.Comparator;

/**
 * Orders group members by the pinyin of the name shown for them.
 */
public class MemberComparator implements Comparator<GroupUser> {
    @Override
    public int compare(GroupUser a, GroupUser b) {
        // A null display name maps to "" and sorts first.
        return PinyinUtil.getPingYin(a.getDisplayName()).compareTo(PinyinUtil.getPingYin(b.getDisplayName()));
    }
}
