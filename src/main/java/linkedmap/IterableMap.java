/*
 * Keeps entries in a doubly linked list of immutable nodes from head to tail, with iteration that
 * survives removals. Each cursor from iterator() is registered in a weak map. remove notifies
 * every registered listener before unlinking the node, so cursors can step past it while its links
 * are still intact. Lookup, equality, hashing and printing all walk the list in order.
 */
package linkedmap;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class IterableMap<K, V> implements Iterable<Map.Entry<K, V>>{
    /**
     * Key and value are final and setValue always throws; equals and hashCode call methods on
     * both, so neither may be null.
     */
    public static final class Node<K, V> implements Map.Entry<K,V> {

        public final K key;
        public final V value;
        public Node<K, V> next;
        public Node<K, V> prev;

        public Node(K key, V value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public final boolean equals(Object obj) {
            if (obj == this)
                return true;
            if (!(obj instanceof Node))
                return false;
            Node<K, V> entry = (Node<K, V>) obj;
            return this.key.equals(entry.key) && this.value.equals(entry.value);
        }

        public final K getKey() {
            return this.key;
        }

        public final V getValue() {
            return this.value;
        }

        public final int hashCode() {
            return this.key.hashCode() ^ this.value.hashCode();
        }

        public final V setValue(V value) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        public final String toString() {
            return this.key + "=" + this.value;
        }
    }

    public interface RemovalListener<K, V> {
        void onRemoved(Node<K, V> node);
    }

    // Walks from nextNode up to and including lastNode; stays valid when nodes are removed
    public static abstract class ListCursor<K, V> implements Iterator, RemovalListener<K, V> {
        public Node<K, V> lastNode;
        public Node<K, V> nextNode;

        public ListCursor(Node<K, V> nextNode, Node<K, V> lastNode) {
            this.lastNode = lastNode;
            this.nextNode = nextNode;
        }

        /**
         * Keeps the cursor's range valid when an end node is removed: a removed lastNode moves
         * inward and a removed nextNode is skipped. For A,B,C with next A and last C, removing C
         * makes last B, then removing A makes next B; removing B when it is both ends empties the
         * cursor.
         */
        public final void onRemoved(Node<K, V> removed) {
            if (this.lastNode == removed && removed == this.nextNode) {
                this.lastNode = this.nextNode = null;
            } else {
                if (this.lastNode == removed) {
                    this.lastNode = forward(this.lastNode);
                }
                if (this.nextNode == removed) {
                    this.nextNode = this.lastNode == this.nextNode || this.lastNode == null ? null : backward(this.nextNode);
                }
            }
        }

        public final boolean hasNext() {
            return this.nextNode != null;
        }

        public final Object next() {
            Node<K, V> next = this.nextNode;
            // Returns the current node and advances, clearing nextNode once the node just returned
            // was lastNode, so the walk includes lastNode and stops after it.
            this.nextNode = this.lastNode == this.nextNode || this.lastNode == null ? null : backward(this.nextNode);
            return next;
        }

        public abstract Node<K, V> forward(Node<K, V> node);

        public abstract Node<K, V> backward(Node<K, V> node);
    }

    /**
     * Walks head toward tail: backward follows next links and is how next() advances, while
     * forward follows prev links and is how onRemoved pulls lastNode inward.
     */
    public static final class AscendingIterator<K, V> extends ListCursor<K, V> {
        public AscendingIterator(Node<K, V> nextNode, Node<K, V> lastNode) {
            super(nextNode, lastNode);
        }

        public final Node<K, V> forward(Node<K, V> current) {
            return current.prev;
        }

        public final Node<K, V> backward(Node<K, V> current) {
            return current.next;
        }
    }

    /**
     * Mirror of the ascending cursor: it advances along prev links toward lastNode at the head
     * end.
     */
    public static final class DescendingIterator<K, V> extends ListCursor<K, V> {
        public DescendingIterator(Node<K, V> nextNode, Node<K, V> lastNode) {
            super(nextNode, lastNode);
        }

        public final Node<K, V> forward(Node<K, V> current) {
            return current.next;
        }

        public final Node<K, V> backward(Node<K, V> current) {
            return current.prev;
        }
    }

    /**
     * Re-reads current.next on every step; when the current node is removed it falls back to its
     * predecessor, or, with none, sets atStart so the next call starts again from head.
     */
    public final class ForwardIterator implements Iterator, RemovalListener<K, V> {
        public boolean atStart = true;
        public Node<K, V> current;

        public final void onRemoved(Node<K, V> removed) {
            if (removed == this.current)
                this.atStart = (this.current = this.current.prev) == null;
        }

        public final boolean hasNext() {
            if (this.atStart)
                return (head != null);
            return (this.current != null && this.current.next != null);
        }

        public final Object next() {
            Node<K, V> node;
            if (this.atStart) {
                this.atStart = false;
                node = head;
            } else {
                node = (this.current != null) ? this.current.next : null;
            }
            this.current = node;
            return this.current;
        }
    }

    /**
     * Both ends are null when the map is empty, as remove leaves them after unlinking the only
     * node.
     */
    public Node<K, V> head;

    public Node<K, V> tail;

    /**
     * Cursors are weak keys, so ones no longer referenced drop out without explicit removal; only
     * the keys are read.
     */
    public WeakHashMap<RemovalListener<K, V>, Boolean> iterators = new WeakHashMap<>();

    public int size = 0;

    @Override
    public final boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (!(obj instanceof IterableMap))
            return false;
        IterableMap<K, V> map = (IterableMap<K, V>) obj;
        // Sizes are compared first, then entries pairwise in list order, so the same entries in a
        // different order are not equal.
        if (this.size != map.size)
            return false;
        Iterator<Map.Entry<K, V>> iteratorThis = iterator();
        Iterator<Map.Entry<K, V>> iteratorOther = map.iterator();
        while (iteratorThis.hasNext() && iteratorOther.hasNext()) {
            Map.Entry<K, V> entry1 = iteratorThis.next();
            Object entry2 = iteratorOther.next();
            if (entry1 == null && entry2 != null || entry1 != null && !entry1.equals(entry2))
                return false;
        }
        return (!iteratorThis.hasNext() && !iteratorOther.hasNext());
    }

    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        Iterator<Map.Entry<K, V>> iterator = iterator();
        while (iterator.hasNext()) {
            builder.append(((Map.Entry)iterator.next()).toString());
            // The separator is skipped after the last entry, giving for example [a=1, b=2].
            if (!iterator.hasNext())
                continue;
            builder.append(", ");
        }
        return builder.append("]").toString();
    }

    public Node<K, V> findNode(K key) {
        for (Node<K, V> iter = head; iter != null; iter = iter.next)  {
            if (iter.key.equals(key)) {
                return iter;
            }
        }

        return null;
    }

    public V remove(K key) {

        Node<K, V> node = findNode(key);

        if (node == null) return null;

        this.size--;

        // Every iterator() call, including those made by equals, hashCode and toString, adds a
        // listener that is notified here until it is collected.
        if (!iterators.isEmpty()) {
            for (RemovalListener<K, V> listener : iterators.keySet())
                listener.onRemoved(node);
        }

        final Node<K, V> node2 = node.prev;
        final Node<K, V> node3 = node.next;

        // Fixes head and tail when the removed node sits at either end; removing the only node
        // nulls both.
        if (node2 != null) {
            node2.next = node3;
        } else {
            head = node3;
        }

        if (node3 != null) {
            node3.prev = node2;
        } else {
            tail = node2;
        }

        node.next = null;
        node.prev = null;

        return node.value;
    }

    @Override
    public final int hashCode() {
        // Sums key-XOR-value hashes, so the result ignores order even though equals does not.
        int hashCode = 0;
        Iterator<Map.Entry<K, V>> iterator = iterator();
        while (iterator.hasNext())
            hashCode += ((Map.Entry)iterator.next()).hashCode();
        return hashCode;
    }

    public final Iterator<Map.Entry<K, V>> iterator() {
        // The cursor spans head through tail as they are now; remove keeps that range valid
        // afterwards.
        AscendingIterator<K, V> ascendingIteratoror = new AscendingIterator<K, V>(this.head, this.tail);
        this.iterators.put(ascendingIteratoror, Boolean.FALSE);
        return ascendingIteratoror;
    }
}
