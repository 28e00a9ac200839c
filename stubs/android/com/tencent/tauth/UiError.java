// Stand-in for the QQ open SDK (not served): QQ is not installed, so nothing is shared.
package com.tencent.tauth;

/** The error handed to IUiListener.onError; the app does not read its details. */
public class UiError {
}
