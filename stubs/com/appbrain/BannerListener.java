// A stand-in for the AppBrain SDK's banner listener (com.appbrain.BannerListener), which can't be
// had. BannerController only holds one; it declares no callbacks.
package com.appbrain;

public interface BannerListener {
}
