/*
 * Implements List by passing every call to a package-private ArrayList, while the AtomicInteger it
 * extends holds the list's size. Each List method that can change the element count writes the new
 * size with lazySet after the ArrayList call. size and isEmpty read that counter instead of asking
 * the ArrayList. Reads, searches, iteration, subList and toArray go straight to the ArrayList.
 */
package com.android.qb.xfsspopularizequestionapp.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * List backed by an ArrayList whose current size is mirrored in the atomic counter.
 */
public final class CountingList<T> extends AtomicInteger implements List<T> {
   /**
    * This list holds the elements, and every List method works on it; the inherited int only
    * mirrors its size.
    */
   final ArrayList<T> items = new ArrayList<>();

   public void add(int index, T element) {
      this.items.add(index, element);
      // lazySet is an ordered store that other threads may see a little later, but on the calling
      // thread size() returns the new value at once.
      this.lazySet(this.items.size());
   }

   public boolean add(T element) {
      boolean added = this.items.add(element);
      this.lazySet(this.items.size());
      return added;
   }

   public boolean addAll(int index, Collection<? extends T> collection) {
      boolean changed = this.items.addAll(index, collection);
      this.lazySet(this.items.size());
      return changed;
   }

   public boolean addAll(Collection<? extends T> collection) {
      boolean changed = this.items.addAll(collection);
      this.lazySet(this.items.size());
      return changed;
   }

   public void clear() {
      this.items.clear();
      // Clearing sets the counter straight to 0 rather than reading the size back.
      this.lazySet(0);
   }

   public boolean contains(Object element) {
      return this.items.contains(element);
   }

   public boolean containsAll(Collection<?> collection) {
      return this.items.containsAll(collection);
   }

   public boolean equals(Object other) {
      // Two CountingLists compare their backing lists; anything else goes to ArrayList.equals, so
      // a plain List with the same elements in the same order also matches.
      return other instanceof CountingList?this.items.equals(((CountingList)other).items):this.items.equals(other);
   }

   public T get(int index) {
      return this.items.get(index);
   }

   public int hashCode() {
      return this.items.hashCode();
   }

   public int indexOf(Object element) {
      return this.items.indexOf(element);
   }

   public boolean isEmpty() {
      // This reads the counter, not the ArrayList, so the list is empty when the last stored size
      // was 0.
      return this.get() == 0;
   }

   public Iterator<T> iterator() {
      return this.items.iterator();
   }

   public int lastIndexOf(Object element) {
      return this.items.lastIndexOf(element);
   }

   public ListIterator<T> listIterator() {
      return this.items.listIterator();
   }

   public ListIterator<T> listIterator(int index) {
      return this.items.listIterator(index);
   }

   public T remove(int index) {
      T removed = this.items.remove(index);
      this.lazySet(this.items.size());
      return removed;
   }

   public boolean remove(Object element) {
      boolean removed = this.items.remove(element);
      this.lazySet(this.items.size());
      return removed;
   }

   public boolean removeAll(Collection<?> collection) {
      boolean changed = this.items.removeAll(collection);
      this.lazySet(this.items.size());
      return changed;
   }

   public boolean retainAll(Collection<?> collection) {
      boolean changed = this.items.retainAll(collection);
      this.lazySet(this.items.size());
      return changed;
   }

   public T set(int index, T element) {
      // Replacing an element keeps the count, so the counter is left alone.
      return this.items.set(index, element);
   }

   public int size() {
      return this.get();
   }

   public List<T> subList(int fromIndex, int toIndex) {
      return this.items.subList(fromIndex, toIndex);
   }

   public Object[] toArray() {
      return this.items.toArray();
   }

   public <E> E[] toArray(E[] array) {
      return this.items.toArray(array);
   }

   public String toString() {
      return this.items.toString();
   }
}
