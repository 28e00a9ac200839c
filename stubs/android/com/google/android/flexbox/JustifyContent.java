// Stand-in for flexbox 1.0 (not served): justify-content constants.
package com.google.android.flexbox;

public interface JustifyContent {
    int FLEX_START = 0;
}
