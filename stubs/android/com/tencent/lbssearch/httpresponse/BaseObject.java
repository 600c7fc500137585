/*
 * Stand-in for Tencent LBS search's BaseObject, written from this app's calls; not the real
 * library.
 */
package com.tencent.lbssearch.httpresponse;

/** The base type of every search answer. */
public class BaseObject {
}
