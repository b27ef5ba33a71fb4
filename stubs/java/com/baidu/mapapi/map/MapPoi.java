// Stand-in for the Baidu map SDK (not served by any registry here; the real map is a renderer):
// a point of interest of the map, which the stand-in never has.
package com.baidu.mapapi.map;

public class MapPoi {
}
