// Stand-in for the Baidu map SDK class MKPlanNode (the real map search service can't be had here): a
// start or end point of a route search.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPlanNode {

	public GeoPoint pt;
}
