package com.fenreren.eagleyard.RetrofitProfile;

/**
 * The profile's adapter; Profile only keeps a field of this type.
 */
public class DataAdapter {
}
