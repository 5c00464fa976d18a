/*
 * Declares an empty public class with no fields or methods.
 */
package com.evdaria.chromecastapps;

public class AppnextNativeAds {
}
