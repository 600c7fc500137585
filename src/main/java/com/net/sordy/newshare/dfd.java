/*
 * Declares an empty public class with no fields or methods.
 */
package com.net.sordy.newshare;

public class dfd {
}
