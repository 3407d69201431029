/*
 * Checks that DeviceRepository loads a user's devices from the stub server into LiveData and
 * reuses that same LiveData for a second query. load polls the loading flag up to 100 times,
 * sleeping 50 ms and draining the main looper each time so posted values arrive. It then returns
 * whatever value the data holds.
 */
package cn.zalvotec.device.data;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.LiveData;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceRepositoryTest {
    private static List<Device> load(LiveData<List<Device>> data, LiveData<Boolean> loading) throws Exception {
        for (int i = 0; i < 100 && loading.getValue(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        return data.getValue();
    }

    @Test
    public void deviceListOfUserThenOfAgent() throws Exception {
        stubserver.StubServer.start(81, new java.io.File("stubs/sample-data.json"));
        DeviceRepository repository = new DeviceRepository();
        User user = new User("demo", "123456");
        user.UserId = "1001";
        // With 0, the sample data yields two devices; the first is named Van 01, with a fixed
        // latitude and a non-empty locate time.
        LiveData<List<Device>> own = repository.getDeviceList(user, 0);
        List<Device> devices = load(own, repository.getIsLoading());
        assertEquals(2, devices.size());
        assertEquals("Van 01", devices.get(0).TerName);
        assertEquals(30.2802, devices.get(0).BLatitude, 0);
        assertFalse(devices.get(0).LocateTime.isEmpty());

        // A second query with 7 returns the very same LiveData instance, now refilled with the
        // single device whose TerId is 504.
        assertSame(own, repository.getDeviceList(user, 7));
        devices = load(own, repository.getIsLoading());
        assertEquals(1, devices.size());
        assertEquals(504, devices.get(0).TerId);
    }
}
