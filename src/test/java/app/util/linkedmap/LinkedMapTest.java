/*
 * Tests LinkedMap through putIfAbsent, remove, its ascending, descending and forward iterators,
 * equality and hashCode. map() builds fixtures whose value is the key's first letter minus 'a' (so
 * "a"→0, "d"→3), and keys() drains an iterator into a list of keys for comparison.
 */
package app.util.linkedmap;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

public class LinkedMapTest {

    static LinkedMap<String, Integer> map(String... keys) {
        LinkedMap<String, Integer> map = new LinkedMap<>();
        for (String key : keys) {
            // putIfAbsent keeps the first value, so a repeated key passed to map() changes
            // nothing.
            map.putIfAbsent(key, key.charAt(0) - 'a');
        }
        return map;
    }

    static List<String> keys(Iterator<Map.Entry<String, Integer>> iterator) {
        List<String> keys = new ArrayList<>();
        iterator.forEachRemaining(entry -> keys.add(entry.getKey()));
        return keys;
    }

    @Test
    public void putIfAbsentAppendsAndEachIteratorWalksItsWay() {
        LinkedMap<String, Integer> map = map("a", "b", "c");
        assertNull(map.putIfAbsent("d", 3));
        // "b" keeps 1 and returns it; 9 is dropped, so the size stays 4.
        assertEquals(Integer.valueOf(1), map.putIfAbsent("b", 9));
        assertEquals(4, map.size());
        assertEquals("[a=0, b=1, c=2, d=3]", map.toString());
        assertEquals(List.of("a", "b", "c", "d"), keys(map.forwardIterator()));
        assertEquals(List.of("d", "c", "b", "a"), keys(map.descendingIterator()));
        assertEquals("a", map.getHead().getKey());
        assertEquals("d", map.getTail().getKey());
    }

    @Test
    public void iteratorsSurviveRemovalDuringIteration() {
        LinkedMap<String, Integer> map = map("a", "b", "c", "d");
        Iterator<Map.Entry<String, Integer>> ascending = map.iterator();
        Iterator<Map.Entry<String, Integer>> descending = map.descendingIterator();
        Iterator<Map.Entry<String, Integer>> forward = map.forwardIterator();
        assertEquals("a", ascending.next().getKey());
        assertEquals("d", descending.next().getKey());
        assertEquals("a", forward.next().getKey());

        // The ascending iterator's next node and the descending one's end go; the forward
        // iterator's last returned node goes, so it restarts at the new head.
        assertEquals(Integer.valueOf(1), map.remove("b"));
        map.remove("a");
        assertEquals(List.of("c", "d"), keys(ascending));
        // d was already returned and a, its end, is removed, so only c is left to return.
        assertEquals(List.of("c"), keys(descending));
        assertEquals(List.of("c", "d"), keys(forward));

        // Entries added after an ascending iterator was made lie past its end.
        Iterator<Map.Entry<String, Integer>> before = map.iterator();
        map.putIfAbsent("e", 4);
        assertEquals(List.of("c", "d"), keys(before));
        // Removing an absent key gives null and leaves the map unchanged.
        assertNull(map.remove("x"));
        map.remove("c");
        map.remove("d");
        map.remove("e");
        assertEquals(0, map.size());
        assertFalse(map.iterator().hasNext());
    }

    @Test
    public void equalityFollowsOrderWhileTheHashDoesNot() {
        assertEquals(map("a", "b"), map("a", "b"));
        // The hash sums one value per entry, so order cannot change it, while equals compares
        // entries in order.
        assertEquals(map("a", "b").hashCode(), map("b", "a").hashCode());
        assertNotEquals(map("a", "b"), map("b", "a"));
        assertNotEquals(map("a", "b"), map("a"));
        // Each entry adds its key's hash XOR its value; for a=0 and b=1 this gives the sum on the
        // left.
        assertEquals(("a".hashCode() ^ 0) + ("b".hashCode() ^ 1), map("a", "b").hashCode());
    }
}
