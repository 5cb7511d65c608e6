package com.a.a;

/**
 * Stand-in for the Facebook SDK's dialog error (obfuscated as com.a.a.d); the stand-in's dialogs
 * never fail, so nothing makes one.
 */
public class d extends Throwable {
}
