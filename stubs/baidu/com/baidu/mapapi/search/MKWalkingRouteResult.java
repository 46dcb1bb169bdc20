// Stand-in for the Baidu map SDK class MKWalkingRouteResult (the real map search service can't be had here): a walking route result;
// this stand-in only answers driving searches, so it never carries data.
package com.baidu.mapapi.search;

public class MKWalkingRouteResult {
}
