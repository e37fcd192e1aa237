/*
 * Holds a list of event and exception records. Its methods lock the collection itself, so adds,
 * size checks and JSON conversion from different threads do not interleave. It is Serializable, so
 * a whole collection is written to a file and read back as one object. Merging in another
 * collection copies that collection's list under its lock, then appends the copy under this lock.
 */
package com.jl.common.event;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 该类封装了{@link FiledTools}数组，并根据需要提供功能函数
 * 提供:
 * 1. {@link EventCollection#add(FiledTools)}, 添加一个Event或者Exception
 * 2. {@link EventCollection#isEmpty()}, 判断内部是否有Event或者Exception
 * 3. {@link EventCollection#size()}, 获取Event或者Exception的数量
 * 4. {@link EventCollection#toJsonArray()}, 把内部所有Event Exception转Json string.
 * 5. {@link EventCollection#add(List)}, 把另一个Event或者Exception集合添加进来
 * 6. {@link EventCollection#add(EventCollection)}, 把另一个EventCollection添加进来
 */
public final class EventCollection implements Serializable {
    /**
     * Set explicitly so that reading a stored file does not depend on a computed version id;
     * changing it makes files written earlier unreadable.
     */
    public static final long serialVersionUID = 20190926021L;
    /**
     * Code that iterates this list directly, as the queue's flush does, is not covered by this
     * object's lock.
     */
    public final List<FiledTools> eventsList = new ArrayList<>();

    /**
     * 添加一个Event或Exception
     */
    public synchronized void add(FiledTools event) {
        eventsList.add(event);
    }

    /**
     * Event或Exception数组是否为空
     */
    public synchronized boolean isEmpty() {
        return (eventsList.size() == 0);
    }

    /**
     * 返回Event或者Exception数组的大小
     */
    public synchronized int size() {
        return eventsList.size();
    }

    /**
     * 上报到服务器的事件是Json Array String 这里把集合转换为对应的JSONArray
     */
    public synchronized JSONArray toJsonArray() {
        JSONArray eventArray = new JSONArray();
        for (int i = 0; i < eventsList.size(); i++) {
            // Each record converts itself to JSON, and the array keeps insertion order.
            JSONObject eventObject = eventsList.get(i).toJsonObject();
            eventArray.put(eventObject);
        }
        return eventArray;
    }

    /**
     * 把一个Event或Exception列表添加到当前对象
     */
    public synchronized void add(List<FiledTools> event) {
        // An empty list leaves the collection unchanged; a null list throws here.
        if (!event.isEmpty()) {
            eventsList.addAll(event);
        }
    }

    /**
     * 把另一个EventCollection对象的数组添加到当前对象
     */
    public void add(EventCollection event) {
        List<FiledTools> copy;
        // The other collection's lock is released before this one is taken, so the two locks are
        // never held together. Merging a into b while b is merged into a cannot deadlock. Merging
        // a collection into itself duplicates its items.
        synchronized (event) {
            copy = new ArrayList<>(event.eventsList);
        }
        synchronized (this) {
            if (!copy.isEmpty()) {
                eventsList.addAll(copy);
            }
        }
    }
}
