/*
 * Stand-in for the Baidu map SDK's status-update factory (com.baidu.mapapi.map.
 * MapStatusUpdateFactory), which no registry serves. The update it makes is the new MapStatus
 * itself, which BaiduMap.animateMapStatus applies.
 */
package com.baidu.mapapi.map;

public class MapStatusUpdateFactory {

    public static MapStatus newMapStatus(MapStatus status) {
        return status;
    }
}
