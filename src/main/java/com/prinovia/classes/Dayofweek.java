package com.prinovia.classes;

/**
 * Days a reservation or discount applies to. Nothing reads its values, so Gson ignores the keys.
 */
public class Dayofweek {
}
