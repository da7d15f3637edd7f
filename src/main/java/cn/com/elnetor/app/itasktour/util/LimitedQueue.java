/*
 * A queue that wraps a LinkedList and forwards every Queue method to it. Only offer enforces the
 * capacity: when the list is full, it drops the head before appending.
 */
package cn.com.elnetor.app.itasktour.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class LimitedQueue<E> implements Queue<E> {

    private int capacity;
    /**
     * The backing list is reachable from the package and through getQueue, and changes made there
     * skip the capacity check.
     */
    Queue<E> queue = new LinkedList<>();

    /**
     * The capacity is fixed at construction and checked only in offer.
     */
    public LimitedQueue(int capacity) {
        this.capacity = capacity;
    }

    public Queue<E> getQueue() {
        return queue;
    }

    @Override
    public boolean add(E e) {
        // add and addAll append without eviction, so through them the size can grow past capacity.
        return queue.add(e);
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        return queue.addAll(c);
    }

    @Override
    public void clear() {
        queue.clear();
    }

    @Override
    public boolean contains(Object o) {
        return queue.contains(o);
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        return queue.containsAll(c);
    }

    @Override
    public E element() {
        return queue.element();
    }

    @Override
    public boolean isEmpty() {
        return queue.size() == 0;
    }

    @Override
    public Iterator<E> iterator() {
        return queue.iterator();
    }

    @Override
    public boolean offer(E e) {
        // Example with capacity 3: offering a, b, c, d leaves b, c, d. With capacity 0 the poll on
        // an empty list does nothing, and the queue then holds the single new element.
        if (queue.size() >= capacity) {
            queue.poll();
        }
        return queue.offer(e);
    }

    @Override
    public E peek() {
        return queue.peek();
    }

    @Override
    public E poll() {
        return queue.poll();
    }

    @Override
    public E remove() {
        return queue.remove();
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        return queue.removeAll(c);
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        return queue.retainAll(c);
    }

    @Override
    public int size() {
        return queue.size();
    }

    @Override
    public Object[] toArray() {
        return queue.toArray();
    }

    @Override
    public <T> T[] toArray(T[] a) {
        return queue.toArray(a);
    }

    @Override
    public boolean remove(Object o) {
        return queue.remove(o);
    }
}
