/*
 * Checks the all-devices tab of a new account: its device count and grouped rows, a refresh after
 * a second device is registered over the socket, and the details screen that tapping that device
 * opens. The second device is built from the current device's MSDT request with its DUID, DIVN and
 * DTYP replaced.
 */
package com.pelbero.remobackup.uiClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelbero.remobackup.AppRun;
import com.pelbero.remobackup.R;
import com.pelbero.remobackup.helper.socket_communication.IWSSCommunicationCallBack;
import com.pelbero.remobackup.helper.socket_communication.SocketHandler;
import com.pelbero.remobackup.util.AppConstant;
import com.pelbero.remobackup.util.AppUtility;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppAllDevicesTest {
    @Before
    public void setUp() throws Exception {
        AppRun.newProcess();
    }

    @Test
    public void listsTheAccountsDevicesAndARefreshShowsANewOne() throws Exception {
        AppDevices home = AppRun.newUser();
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(1);
        View tab = Screen.tab(home, AppAllDevices.class).getView();
        RecyclerView list = tab.findViewById(R.id.rv_all_device);
        assertEquals("1", Screen.text(tab, R.id.tv_all_device_count));
        assertEquals(Arrays.asList("Mobile Devices (1)", Build.MODEL), Screen.rows(list));

        // Another login of this account registers an office computer.
        JSONObject msdt = new JSONObject(new AppUtility(home).getDeviceDetailsJSON());
        // A unique DUID each run makes the count grow by exactly one.
        String pc = "PC-" + System.nanoTime();
        // DTYP 1 is what places the device under the Computers header checked below.
        msdt.getJSONObject("MSDT").put("DUID", pc).put("DIVN", "Office PC").put("DTYP", "1");
        String[] reply = new String[1];
        IWSSCommunicationCallBack callBack = (code, response, error, header) -> reply[0] = response;
        new SocketHandler(msdt.toString(), home, callBack);
        AppRun.waitUntil(() -> reply[0] != null);

        shadowOf(home).clickMenuItem(R.id.item_sync);
        // The refresh reply arrives off the main thread, so the test waits for the count to become
        // 2.
        AppRun.waitUntil(() -> "2".equals(Screen.text(tab, R.id.tv_all_device_count)));
        assertEquals(Arrays.asList("Computers (1)", "Office PC", "Mobile Devices (1)", Build.MODEL), Screen.rows(list));

        Screen.row(list, "Office PC").performClick();
        IndividualDeviceDetails details = AppRun.next(IndividualDeviceDetails.class);
        assertEquals(pc, details.getIntent().getStringExtra("DeviceUniqueId"));
        // Opening a device from this list sets the ALL_DEVICE_PROCESS flag.
        assertTrue(AppConstant.ALL_DEVICE_PROCESS);
    }
}
