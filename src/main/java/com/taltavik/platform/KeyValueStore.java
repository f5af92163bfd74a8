/*
 * Wraps a HashMap and adds snapshots of its keys and values as Object arrays and as a Hashtable.
 * Each snapshot is a new container, so later puts do not appear in it. Iteration order is whatever
 * HashMap gives.
 */
package com.taltavik.platform;

import com.taltavik.core.MathUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

public class KeyValueStore<K, V> {
    private HashMap<K, V> map;

    public KeyValueStore(){
        map = new HashMap<K, V>();
    }

    public V get(K key){
        return map.get(key);
    }

    public void put(K key, V value){
        if(map.containsKey(key)){
            // key already present; its value gets replaced
        }
        map.put(key, value);
    }

    public boolean containsKey(K key){
        return map.containsKey(key);
    }

    public Object[] valuesArray(){
        Iterator<V> iterator = map.values().iterator();
        // The array is sized from map.size() before iterating, and each value fills the next slot.
        Object[] temp = new Object[map.size()];
        int count = 0;
        while(iterator.hasNext()){
            if(count >= temp.length){
                temp = MathUtil.expandArray(temp, 1);
            }
            temp[count++] = iterator.next();
        }

        return temp;
    }
    
    public Object[] keysArray(){
        Iterator<K> iterator = map.keySet().iterator();
        Object[] temp = new Object[map.size()];
        int count = 0;
        while(iterator.hasNext()){
            temp[count++] = iterator.next();
        }
        return temp;
    }
    
    /**
     * Builds the table from keysArray plus a get for each key. Hashtable rejects null keys and
     * values, so a null key or null value stored here makes this throw NullPointerException.
     */
    public Hashtable<Object, Object> toHashtable(){
        Object[] keys = this.keysArray();
        Hashtable<Object, Object> hashTable = new Hashtable<Object, Object>();
        for(int i = 0; i < keys.length; i++){
            Object key = keys[i];
            Object value = this.get((K)key);
            hashTable.put(key, value);
        }
        return hashTable;
    }
    
    @Override
    public String toString(){
        return map.toString();
    }
}
