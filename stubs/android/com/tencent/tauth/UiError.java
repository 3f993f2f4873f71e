// Stand-in for the QQ open SDK (com.tencent.tauth), not its real code: the SDK is not served by
// any package registry. The error given to IUiListener.onError; LoginActivity reads its fields.
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
