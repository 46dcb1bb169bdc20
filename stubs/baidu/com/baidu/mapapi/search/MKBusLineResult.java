// Stand-in for the Baidu map SDK class MKBusLineResult (the real map search service can't be had here): a bus line result;
// this stand-in only answers driving searches, so it never carries data.
package com.baidu.mapapi.search;

public class MKBusLineResult {
}
