/*
 * Empty class with no fields or methods.
 */
package com.dalrira.dazen.uac.utils;

public class CountryCodeUtils {

}
