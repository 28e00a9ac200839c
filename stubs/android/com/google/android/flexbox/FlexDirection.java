// Stand-in for flexbox 1.0 (not served): flex-direction constants.
package com.google.android.flexbox;

public interface FlexDirection {
    int ROW = 0;
}
