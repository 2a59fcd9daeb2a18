/*
 * Holds only a public log tag; it has no other members.
 */
package com.rennedor.config;

public class AlbumNotifyHelper {
    public static final String TAG = "AlbumNotifyHelper";
}
