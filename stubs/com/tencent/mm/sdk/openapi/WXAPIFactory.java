// Stand-in for the WeChat SDK (not on Maven Central). No request can be carried out here: when
// the WeChat app (com.tencent.mm) is not installed sendReq fails; when it is, the request comes
// back at once as cancelled by the user (errCode -2): the app's <package>.wxapi.WXPayEntryActivity
// (pay) or <package>.wxapi.WXEntryActivity (sign-in) is started with it, if declared, and its
// handleIntent hands it on (a sign-in answer as a SendAuth.Resp, with no code). So nobody is ever
// signed in and nothing is ever paid.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {
    private static final String EXTRA_TYPE = "_wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final int ERR_USER_CANCEL = -2;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(context.getApplicationContext());
    }

    private static final class Resp extends BaseResp {
        private final int type;

        Resp(int type) {
            this.type = type;
        }

        @Override
        public int getType() {
            return type;
        }
    }

    private static final class Api implements IWXAPI {
        private final Context context;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return appId != null && appId.length() > 0;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            PackageManager pm = context.getPackageManager();
            try {
                pm.getPackageInfo("com.tencent.mm", 0);
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
            String entry = context.getPackageName() + ".wxapi." + (req.getType() == 5 ? "WXPayEntryActivity" : "WXEntryActivity");
            Intent intent = new Intent().setComponent(new ComponentName(context.getPackageName(), entry))
                    .putExtra(EXTRA_TYPE, req.getType()).putExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (pm.resolveActivity(intent, 0) != null) {
                context.startActivity(intent);
            }
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_TYPE) || handler == null) {
                return false;
            }
            int type = intent.getIntExtra(EXTRA_TYPE, 0);
            BaseResp resp = type == 1 ? new SendAuth.Resp() : new Resp(type);
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL);
            handler.onResp(resp);
            return true;
        }
    }
}
