// Stand-in for Fast Android Networking, written for this project: only what the app calls.
package com.androidnetworking.common;

/** Accepted for compatibility; requests run in the order they are started. */
public enum Priority {
    LOW,
    MEDIUM,
    HIGH,
    IMMEDIATE
}
