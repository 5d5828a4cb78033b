// Stand-in for Google's Play licensing library (com.google.android.vending.licensing), which no package registry serves.
package com.google.android.vending.licensing;

/**
 * The signed details of a server answer. The stand-in server sends none.
 */
public class ResponseData {
}
