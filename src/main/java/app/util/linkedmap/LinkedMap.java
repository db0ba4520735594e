/*
 * Keeps key-value entries in insertion order in a doubly linked list with a running count, and
 * supports put-if-absent, removal by key and read-only ordered iteration. Lookups scan from the
 * head using equals. Every iterator handed out is registered in a weak map, and remove notifies
 * each one before unlinking the node, so a walk in progress survives removals. Ascending and
 * descending iterators stop at an end node fixed when they are created. The forward iterator
 * follows live links, so it also reaches entries appended later.
 */
package app.util.linkedmap;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class LinkedMap<K, V> implements Iterable<Map.Entry<K, V>> {

    /**
     * The live iterators are the keys. Because a WeakHashMap holds its keys weakly, an iterator
     * that is no longer referenced drops out without being unregistered.
     */
    private WeakHashMap<RemoveListener<K, V>, Boolean> iterators = new WeakHashMap<>();

    /**
     * head and tail are both null when the map is empty. next points toward the tail and prev
     * toward the head.
     */
    Node<K, V> head;
    private Node<K, V> tail;
    private int count = 0;

    /**
     * Linear scan from the head. Because putIfAbsent never adds a key that is already present, at
     * most one node matches.
     */
    protected Node<K, V> findNode(K key) {
        Node<K, V> node = head;
        while (node != null) {
            if (node.key.equals(key)) {
                return node;
            } else {
                node = node.next;
            }
        }
        return null;
    }

    public int size() {
        return count;
    }

    /**
     * Returns the node itself as a read-only entry, or null for an empty map.
     */
    public Map.Entry<K, V> getHead() {
        return head;
    }

    public Map.Entry<K, V> getTail() {
        return tail;
    }

    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        // The walk starts at head and stops after the current tail, so entries added later are
        // skipped. With a,b present, adding c afterwards still yields only a and b.
        AscendingIterator<K, V> iterator = new AscendingIterator<>(head, tail);
        iterators.put(iterator, false);
        return iterator;
    }

    public Iterator<Map.Entry<K, V>> descendingIterator() {
        DescendingIterator<K, V> iterator = new DescendingIterator<>(tail, head);
        iterators.put(iterator, false);
        return iterator;
    }


    public ForwardIterator forwardIterator() {
        ForwardIterator iterator = new ForwardIterator();
        iterators.put(iterator, false);
        return iterator;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        // For two entries the output is [a=1, b=2].
        Iterator<Map.Entry<K, V>> iterator = iterator();
        while (iterator.hasNext()) {
            sb.append(iterator.next().toString());
            if (iterator.hasNext()) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof LinkedMap)) {
            return false;
        }
        LinkedMap<?, ?> r = (LinkedMap<?, ?>) o;
        // Order matters: maps holding the same entries in different orders are unequal, yet their
        // hashCode, a plain sum, still agrees.
        if (size() != r.size()) {
            return false;
        }
        Iterator<Map.Entry<K, V>> iterator1 = iterator();
        Iterator<?> iterator2 = r.iterator();
        while (iterator1.hasNext() && iterator2.hasNext()) {
            Map.Entry<?, ?> next1 = iterator1.next();
            Object next2 = iterator2.next();
            if (!(next1 == null ? next2 == null : next1.equals(next2))) {
                return false;
            }
        }
        return !(iterator1.hasNext() || iterator2.hasNext());
    }

    @Override
    public int hashCode() {
        int h = 0;
        for (Map.Entry<K, V> entry : this) {
            h += entry.hashCode();
        }
        return h;
    }

    /**
     * Appends a new node at the tail and returns null. A key already present keeps its entry as it
     * is, and its stored value is returned.
     */
    public V putIfAbsent(K key, V value) {
        Node<K, V> node = findNode(key);
        if (node != null) {
            return node.value;
        }
        node = new Node<>();
        node.key = key;
        node.value = value;
        // The new node links back to the old tail; on an empty map it also becomes the head.
        node.prev = tail;
        if (tail != null) {
            tail.next = node;
        } else {
            head = node;
        }
        tail = node;
        count++;
        return null;
    }

    public V remove(K key) {
        Node<K, V> node = findNode(key);
        if (node == null) {
            return null;
        }
        count--;
        // Listeners run before unlinking because they read the removed node's next and prev to
        // move their own cursors past it.
        if (!iterators.isEmpty()) {
            for (RemoveListener<K, V> iterator : iterators.keySet()) {
                iterator.onNodeRemoved(node);
            }
        }
        if (node.prev != null) {
            node.prev.next = node.next;
        } else {
            head = node.next;
        }
        if (node.next != null) {
            node.next.prev = node.prev;
        } else {
            tail = node.prev;
        }
        node.prev = node.next = null;
        return node.value;
    }

    /**
     * A list node that doubles as the map entry handed out by the getters and iterators. Equality
     * and hash use key and value together.
     */
    static class Node<K, V> implements Map.Entry<K, V> {

        K key;
        V value;
        Node<K, V> next;
        Node<K, V> prev;

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof Node)) {
                return false;
            }
            Node<?, ?> n = (Node<?, ?>) o;
            return key.equals(n.key) && value.equals(n.value);
        }

        @Override
        public V setValue(V value) {
            // A value changes only by removing the key and adding it again, which moves the entry
            // to the tail.
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public int hashCode() {
            return key.hashCode() ^ value.hashCode();
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public V getValue() {
            return value;
        }

        @Override
        public String toString() {
            return key + "=" + value;
        }
    }

    interface RemoveListener<K, V> {

        void onNodeRemoved(Node<K, V> node);
    }

    static class AscendingIterator<K, V> extends LinkedIterator<K, V> {

        AscendingIterator(Node<K, V> next, Node<K, V> end) {
            super(next, end);
        }

        @Override
        Node<K, V> successor(Node<K, V> node) {
            // Here predecessor is the step toward the tail used to advance. successor is the
            // opposite step, used to pull the end back when the end node is removed.
            return node.prev;
        }

        @Override
        Node<K, V> predecessor(Node<K, V> node) {
            return node.next;
        }
    }

    private static class DescendingIterator<K, V> extends LinkedIterator<K, V> {

        DescendingIterator(Node<K, V> next, Node<K, V> end) {
            super(next, end);
        }

        @Override
        Node<K, V> successor(Node<K, V> node) {
            return node.next;
        }

        @Override
        Node<K, V> predecessor(Node<K, V> node) {
            return node.prev;
        }
    }

    private abstract static class LinkedIterator<K, V> implements Iterator<Map.Entry<K, V>>,
            RemoveListener<K, V> {

        Node<K, V> cursor;
        Node<K, V> end;

        LinkedIterator(Node<K, V> start, Node<K, V> end) {
            this.end = end;
            this.cursor = start;
        }

        abstract Node<K, V> successor(Node<K, V> node);

        abstract Node<K, V> predecessor(Node<K, V> node);

        @Override
        public boolean hasNext() {
            return (cursor != null);
        }

        @Override
        public Map.Entry<K, V> next() {
            Node<K, V> n = cursor;
            cursor = advance();
            return n;
        }

        private Node<K, V> advance() {
            // The walk stops after returning the end node. A null end means nothing remains to
            // visit.
            if (cursor == end || end == null) {
                return null;
            } else {
                return predecessor(cursor);
            }
        }

        @Override
        public void onNodeRemoved(Node<K, V> node) {
            // If the removed node is both cursor and end, nothing is left. Otherwise a removed end
            // steps back and a removed cursor steps forward: for a,b,c with the cursor at b,
            // removing b makes c the next entry.
            if (end == node && node == cursor) {
                cursor = end = null;
            }
            if (end == node) {
                end = successor(end);
            }
            if (cursor == node) {
                cursor = advance();
            }
        }
    }

    /**
     * Tracks the last returned node rather than the next one. first means nothing has been
     * returned yet, so next() starts from whatever head is current.
     */
    private class ForwardIterator implements Iterator<Map.Entry<K, V>>, RemoveListener<K, V> {

        private Node<K, V> cursor;
        private boolean first = true;

        @Override
        public void onNodeRemoved(Node<K, V> node) {
            // Stepping back keeps cursor.next pointing at the right node. If the removed node was
            // the head, first is set again: for a,b,c after returning a, removing a makes the next
            // call return b.
            if (node == cursor) {
                cursor = cursor.prev;
                first = cursor == null;
            }
        }

        @Override
        public Map.Entry<K, V> next() {
            Node<K, V> n;
            if (first) {
                n = head;
                first = false;
            } else {
                n = cursor != null ? cursor.next : null;
            }
            return cursor = n;
        }

        @Override
        public boolean hasNext() {
            // Before the first call, any head counts. After that, only a live next link of the
            // last returned node counts.
            return first ? head != null : (cursor == null || cursor.next == null) ? false : true;
        }
    }
}
