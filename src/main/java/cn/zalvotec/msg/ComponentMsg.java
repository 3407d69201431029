/*
 * Component "component_msg" on the CC component bus. Its actions start or stop AlarmPollingService
 * or hand back a new MsgFragment. Every call sends its result before onCall returns.
 */
package cn.zalvotec.msg;

import android.content.Context;
import android.content.Intent;

import cn.zalvotec.msg.service.AlarmPollingService;
import cn.zalvotec.msg.ui.MsgFragment;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

public class ComponentMsg implements IComponent {
    @Override
    public String getName() {
        return "component_msg";
    }

    @Override
    public boolean onCall(CC cc) {
        Context context = cc.getContext();
        Intent intent = new Intent(context, AlarmPollingService.class);
        switch (cc.getActionName()) {
            case "msg_start_msg_service":
                context.startService(intent);
                break;
            case "msg_stop_msg_service":
                context.stopService(intent);
                break;
            case "msg_get_msg_fragment":
                CC.sendCCResult(cc.getCallId(), CCResult.success("msg_key_msg_fragment", new MsgFragment()));
                // Returns here so the fragment result is not followed by the plain success below.
                return false;
        }
        // Start, stop and unknown action names all end here with an empty success.
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }
}
