/*
 * Receives callbacks from the WeChat app: the shared Application.api parses the launching intent
 * and calls back onReq or onResp. On a successful login, the authorization code is stored in the
 * static Application.WechatLoginCode field. The activity closes after any response.
 */
package com.dk.hello.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dk.hello.Application;
import com.dk.hello.R;
import com.dk.hello.util.LogHelper;
import com.dk.hello.util.ToastHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);

        try {
            // Exceptions from parsing the launch intent are printed and swallowed, and the
            // activity stays open with its layout.
            Application.api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls return the new one, then dispatches
        // it as onCreate does.
        setIntent(intent);
        Application.api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Shows the raw request type for every request; the two message commands also show a
        // second, longer toast.
        Toast.makeText(this, "baseReq.getType = " + baseReq.getType(),
                Toast.LENGTH_SHORT).show();
        switch (baseReq.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX: {
                Toast.makeText(this, "ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX", Toast.LENGTH_LONG).show();
            }
            break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX: {
                Toast.makeText(this, "ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX", Toast.LENGTH_LONG).show();

            }
            break;
            default:
                break;

        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        LogHelper.i(getClass(), "wechat errCode = " + baseResp.errCode);
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                LogHelper.i(getClass(), "wechat BaseResp.ErrCode.ERR_AUTH_DENIED");
                break;
            case BaseResp.ErrCode.ERR_OK:  // 微信登录
                // A success code is treated as a login result, and the cast requires the response
                // to be a SendAuth.Resp.
                SendAuth.Resp authResp = (SendAuth.Resp) baseResp;

                Application.WechatLoginCode = authResp.code;
                LogHelper.i(getClass(), "wechat login code received");

                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                LogHelper.i(getClass(), "wechat BaseResp.ErrCode.ERR_USER_CANCEL");
                // The user backed out of the login, so a short cancellation notice is shown.
                ToastHelper.show(this, "已取消");
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                LogHelper.i(getClass(), "wechat BaseResp.ErrCode.ERR_UNSUPPORT");
                break;
            default:
                LogHelper.i(getClass(), "wechat BaseResp.ErrCode = " + baseResp.errCode);
                break;
        }
        // Runs for every error code, so the activity closes after each response.
        finish();
    }

}
