// Stand-in for the QQ open SDK (com.tencent.tauth), not its real code: the SDK is not served by
// any package registry. Listener of the QQ login and user-info calls, as LoginActivity implements it.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
