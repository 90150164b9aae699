package com.baidu.mapapi.map;

/**
 * Stand-in for Baidu map SDK's Overlay: a layer put on a MapView's overlay list.
 */
public abstract class Overlay {
}
