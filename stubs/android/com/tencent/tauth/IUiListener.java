// Stand-in for the QQ open SDK (not served): QQ is not installed, so nothing is shared.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
