// A stand-in for the AppBrain SDK's banner listener (com.appbrain.BannerListener), which can't be
// had. BannerController holds one and tells it of each click on the banner.
package com.appbrain;

public interface BannerListener {
  void onClick();
}
