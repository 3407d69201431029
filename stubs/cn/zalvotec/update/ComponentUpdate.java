package cn.zalvotec.update;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

/** Stand-in for the app-store update service (component_update), which is not rebuilt: it never finds a newer version. */
public class ComponentUpdate implements IComponent {
    @Override
    public String getName() {
        return "component_update";
    }

    @Override
    public boolean onCall(CC cc) {
        CC.sendCCResult(cc.getCallId(), "update_check_and_update".equals(cc.getActionName())
                ? CCResult.success("update_key_msg", "no newer version") : CCResult.error("unknown action"));
        return false;
    }
}
