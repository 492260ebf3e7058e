/*
 * Keeps one shared in-memory map of YkItem entries keyed by id. Every mutator changes that map and
 * returns the live map itself, so callers see later changes through it. Only getInstance is
 * synchronized.
 */
package com.garvilor.dyapp.data;

import android.util.ArrayMap;

import java.util.ArrayList;
import java.util.Map;

public class GroupManager {
    private static GroupManager groupManager;
    private ArrayMap<String, YkItem> mMLGroup = new ArrayMap<String, YkItem>();

    private GroupManager() {
    }

    /**
     * Creates the instance lazily on the first call; being synchronized, concurrent first calls
     * still get one instance.
     */
    public static synchronized GroupManager getInstance() {
        if (groupManager == null) {
            groupManager = new GroupManager();
        }
        return groupManager;
    }

    public Map<String, YkItem> putCustomer(YkItem user) {
        mMLGroup.put(user.mId, user);
        return mMLGroup;
    }

    /**
     * Replaces the whole content: entries absent from userList are dropped, and on a repeated mId
     * the later item wins.
     */
    public ArrayMap<String, YkItem> putAllCustomer(ArrayList<YkItem> userList) {

        mMLGroup.clear();

        for (YkItem user : userList) {
            mMLGroup.put(user.mId, user);
        }

        return mMLGroup;
    }

    public ArrayList<YkItem> getYkEntryList() {
        // Builds a new list of the values, so adding to or removing from it leaves the map
        // unchanged.
        ArrayList<YkItem> ykItems = new ArrayList<YkItem>();
        for (Map.Entry<String, YkItem> ykItemEntry : mMLGroup.entrySet()){
            ykItems.add(ykItemEntry.getValue());
        }

        if(ykItems == null || ykItems.size() != mMLGroup.size()){
            ykItems = null;
        }
        return ykItems;
    }

    public YkItem getYkEntry(String id) {

        return mMLGroup.get(id);
    }

    /**
     * Keys by the given id, not by ykItem.mId, so the two can differ.
     */
    public ArrayMap<String, YkItem> updateYkEntry(String id, YkItem ykItem) {

        mMLGroup.put(id, ykItem);

        return mMLGroup;
    }

    public Map<String, YkItem> delYkEntry(String id) {

        mMLGroup.remove(id);

        return mMLGroup;
    }
}
