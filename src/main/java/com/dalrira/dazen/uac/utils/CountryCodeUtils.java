package com.dalrira.dazen.uac.utils;

/**
 * This class has no fields or methods.
 */
public class CountryCodeUtils {

}
