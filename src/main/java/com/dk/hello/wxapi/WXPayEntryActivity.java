/*
 * Receives WeChat payment callbacks through the shared Application.api, which parses the intent
 * and calls onReq or onResp. A payment response sets the static Application.WechatPayRequest flag
 * to its outcome and shows a success or failure toast. The activity then closes.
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
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpay_entry);

        try {
            // Parsing errors are printed and swallowed here, unlike in onNewIntent.
            Application.api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so getIntent reflects it, then dispatches it as onCreate does.
        setIntent(intent);
        Application.api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Every request type is toasted; the two message commands add a second toast.
        Toast.makeText(this, "baseReq.getType = " + baseReq.getType(), Toast.LENGTH_SHORT).show();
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
        LogHelper.i(getClass(), "wechat getType = " + baseResp.getType());
        // 5: payment response
        if (baseResp.getType() == 5) {
            // Only errCode 0 counts as success; any nonzero code stores false.
            if (baseResp.errCode == 0) {
                Application.WechatPayRequest = true;
                ToastHelper.show(this, "支付成功");
            }else{
                Application.WechatPayRequest = false;
                ToastHelper.show(this, "支付失败");
            }
        }
        // Non-payment responses leave the flag unchanged, but every response closes the activity.
        finish();
    }
}
