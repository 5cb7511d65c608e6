/*
 * Member-less marker for audio that MovieRenderer.createAudio produces and caches.
 */
package com.ixneren.vc.common;

public interface AudioResource {

}
