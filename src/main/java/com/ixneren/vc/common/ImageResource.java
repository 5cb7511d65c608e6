/*
 * Member-less marker for images that MovieRenderer.createImage produces and caches.
 */
package com.ixneren.vc.common;

public interface ImageResource {

}
