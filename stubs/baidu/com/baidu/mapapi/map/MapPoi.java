// Stand-in for the Baidu map SDK class MapPoi (the real map renderer can't be had here): a point of
// interest clicked on the base map.
package com.baidu.mapapi.map;

public class MapPoi {
}
