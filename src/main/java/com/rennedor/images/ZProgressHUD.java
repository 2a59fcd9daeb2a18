package com.rennedor.images;

/**
 * The homepage only declares a field of this type.
 */
public class ZProgressHUD {
}
