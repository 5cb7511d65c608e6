// A stand-in for the AppBrain SDK's banner colours (com.appbrain.ads.AdColors), which can't be had.
// The SDK got them from its ad server; the stand-in starts from a fixed palette of its own, which
// a caller may change field by field.
package com.appbrain.ads;

public class AdColors {
    public int titleColor = 0xff202020;
    public int backgroundTop = 0xfff4f4f4;
    public int backgroundBottom = 0xffd0d0d0;
    public int buttonBorder = 0xff2e7d32;
    public int buttonText = 0xffffffff;
    public int buttonTop = 0xff66bb6a;
    public int buttonBottom = 0xff388e3c;
    public int arcColor = 0x30ffffff;
}
