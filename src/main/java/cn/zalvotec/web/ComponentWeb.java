/*
 * CC component for web pages. One action opens WebActivity with the URL and title taken from the
 * call's parameters; another warms up the WebView engine. Every call, including unknown actions,
 * is answered with success.
 */
package cn.zalvotec.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

public class ComponentWeb implements IComponent {
    @Override
    public String getName() {
        return "component_web";
    }

    @Override
    public boolean onCall(CC cc) {
        Context context = cc.getContext();
        switch (cc.getActionName()) {
            case "web_show_url":
                Intent intent = new Intent(context, WebActivity.class);
                // These keys match the extras WebActivity reads.
                intent.putExtra("web_key_url", (String) cc.getParamItem("web_key_url"));
                intent.putExtra("web_key_title", (String) cc.getParamItem("web_key_title"));
                // Starting an activity from a non-Activity context needs NEW_TASK.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                break;
            case "web_init_webview":
                //预先加载 WebView 内核，首次打开网页更快
                new WebView(context).destroy();
                break;
        }
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        // false tells CC the result was already sent synchronously above.
        return false;
    }
}
