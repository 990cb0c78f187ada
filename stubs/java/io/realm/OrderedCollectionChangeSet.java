// Stand-in for Realm's OrderedCollectionChangeSet (the real Realm needs its native core): what a
// commit changed in a RealmResults or RealmList.
package io.realm;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Deletions are positions in the collection before the commit; insertions and changes are positions
 * after it. Applying the deletions from the end, then the insertions in ascending order turns the
 * old contents into the new.
 */
public class OrderedCollectionChangeSet {

    /**
     * A run of consecutive positions.
     */
    public static class Range {
        public final int startIndex;
        public final int length;

        public Range(int startIndex, int length) {
            this.startIndex = startIndex;
            this.length = length;
        }
    }

    private final int[] deletions;
    private final int[] insertions;
    private final int[] changes;

    private OrderedCollectionChangeSet(int[] deletions, int[] insertions, int[] changes) {
        this.deletions = deletions;
        this.insertions = insertions;
        this.changes = changes;
    }

    /**
     * Compares the contents before and after a commit by object identity. Objects kept in both keep
     * their relative order (one that moved counts as deleted and inserted); a kept object in
     * {@code changed} is a change.
     */
    static OrderedCollectionChangeSet between(List<?> before, List<?> after, Set<?> changed) {
        Map<Object, Integer> oldIndex = new IdentityHashMap<>();
        for (int i = before.size() - 1; i >= 0; i--) {
            oldIndex.put(before.get(i), i);
        }
        boolean[] kept = new boolean[before.size()];
        List<Integer> insertions = new ArrayList<>();
        List<Integer> changes = new ArrayList<>();
        int lastKept = -1;
        for (int j = 0; j < after.size(); j++) {
            Integer i = oldIndex.get(after.get(j));
            if (i != null && i > lastKept) {
                kept[i] = true;
                lastKept = i;
                if (changed.contains(after.get(j))) {
                    changes.add(j);
                }
            } else {
                insertions.add(j);
            }
        }
        List<Integer> deletions = new ArrayList<>();
        for (int i = 0; i < kept.length; i++) {
            if (!kept[i]) {
                deletions.add(i);
            }
        }
        return new OrderedCollectionChangeSet(toArray(deletions), toArray(insertions), toArray(changes));
    }

    boolean isEmpty() {
        return deletions.length == 0 && insertions.length == 0 && changes.length == 0;
    }

    public Range[] getDeletionRanges() {
        return ranges(deletions);
    }

    public Range[] getInsertionRanges() {
        return ranges(insertions);
    }

    public Range[] getChangeRanges() {
        return ranges(changes);
    }

    private static Range[] ranges(int[] indexes) {
        List<Range> ranges = new ArrayList<>();
        int k = 0;
        while (k < indexes.length) {
            int length = 1;
            while (k + length < indexes.length && indexes[k + length] == indexes[k] + length) {
                length++;
            }
            ranges.add(new Range(indexes[k], length));
            k += length;
        }
        return ranges.toArray(new Range[0]);
    }

    private static int[] toArray(List<Integer> list) {
        int[] array = new int[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }
        return array;
    }
}
