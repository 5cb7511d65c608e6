package com.ixneren.common.android;

/**
 * A plain pair of integer coordinates.
 */
public class IntPair{
	int originX;
	int originY;
}
