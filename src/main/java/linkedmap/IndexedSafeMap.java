/*
 * Answers findNode with a hash lookup in nodeIndex instead of a list walk, and remove drops the
 * key from that index after unlinking.
 */
package linkedmap;

import java.util.HashMap;

/**
 * Add index
 */
public final class IndexedSafeMap<K, V> extends IterableMap<K, V> {
    public HashMap<K, Node<K, V>> nodeIndex = new HashMap<>();

    @Override
    public final Node<K, V> findNode(K key) {
        return nodeIndex.get(key);
    }

    @Override
    public final V remove(K key) {
        V remove = super.remove(key);
        nodeIndex.remove(key);
        return remove;
    }

}
