package cn.zalvotec.camera;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the phone camera's QR scanner (component_camera), a device that can't be had.
 * camera_capture answers the code that the run put in the app's files dir as scan_code.txt, or an
 * error when there is none.
 */
public class ComponentCamera implements IComponent {
    @Override
    public String getName() {
        return "component_camera";
    }

    @Override
    public boolean onCall(CC cc) {
        File file = new File(cc.getContext().getFilesDir(), "scan_code.txt");
        CCResult result;
        try {
            String code = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
            result = CCResult.success("camera_key_scan_code_value", code);
        } catch (IOException e) {
            result = CCResult.error("nothing scanned");
        }
        CC.sendCCResult(cc.getCallId(), result);
        return false;
    }
}
