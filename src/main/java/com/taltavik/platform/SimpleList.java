/*
 * Wraps an ArrayList with plain add, get, remove, size and contains operations, and hands out its
 * iterator wrapped in an IteratorWrapper. Index errors come straight from ArrayList.
 */
package com.taltavik.platform;

import java.util.ArrayList;

public class SimpleList<T> {
    private ArrayList<T> items;

    public SimpleList(){
        items=new ArrayList<T>();
    }

    public void add(T item){
        items.add(item);
    }

    public T get(final int index){
        return items.get(index);
    }

    /**
     * Removes the first element equal to item. With T as Integer this still removes by value,
     * because the parameter is T, not int. removeAt removes by position.
     */
    public void remove(T item){
        items.remove(item);
    }

    public void removeAt(int index){
        items.remove(index);
    }

    public void clear(){
        items.clear();
    }

    public int size(){
        return items.size();
    }

    public boolean contains(T item){
        return items.contains(item);
    }

    @Override
    public String toString(){
        return items.toString();
    }

    public IteratorWrapper<T> iterator(){
        return new IteratorWrapper<T>(items.iterator());
    }
}
