package com.ixneren.vc.android.common.sharing;

/**
 * Exception for situation which we have an invalid auth token.
 */
public class InvalidTokenException extends Exception{}
