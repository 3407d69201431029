/*
 * CC component that opens MainActivity for the app_open_main action; any other action name does
 * nothing but is still answered with success.
 */
package com.hz.jrsm.kbzl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.hz.jrsm.kbzl.ui.MainActivity;

public class ComponentApp implements IComponent {
    @Override
    public String getName() {
        return "component_app";
    }

    @Override
    public boolean onCall(CC cc) {
        if ("app_open_main".equals(cc.getActionName())) {
            Context context = cc.getContext();
            Intent intent = new Intent(context, MainActivity.class);
            // NEW_TASK is needed when the caller's context is not an Activity, for example an
            // application context.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        // false tells CC the result was already sent above.
        return false;
    }
}
