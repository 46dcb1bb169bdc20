// Stand-in for the Baidu map SDK class MKAddrInfo (the real map search service can't be had here): an address lookup result;
// this stand-in only answers driving searches, so it never carries data.
package com.baidu.mapapi.search;

public class MKAddrInfo {
}
