package common.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import com.jaldezo.monitor.interactive.BeanCollections.DeviceBean;

import common.utils.DButils;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The signed-out camera list: EyeDeviceManager over SqlHelper, and DButils between its two forms. */
@RunWith(RobolectricTestRunner.class)
public class LocalDeviceStoreTest {

    private static DeviceBean bean(String name, String gidtype, String devno, String chanums) {
        DeviceBean b = new DeviceBean();
        b.devname = name;
        b.gidtype = gidtype;
        b.devno = devno;
        b.devuser = "admin";
        b.devpwd = "pw";
        b.chanums = chanums;
        b.pushflag = "1";
        return b;
    }

    private static EyeDeviceManager reload() {
        EyeDeviceManager m = new EyeDeviceManager();
        m.setContext(RuntimeEnvironment.getApplication());
        m.loadStoreAll();
        return m;
    }

    @Test
    public void savedCamerasAreReadBackAfterAReloadAndRemovedOnes() {
        EyeDeviceManager m = reload();
        m.findAllAtList().add(DButils.beanToInfo(bean("Door", "1", "bv00000001", "4")));
        m.saveStore("Door");
        m.findAllAtList().add(DButils.beanToInfo(bean("Yard", "2", "10.0.0.7:6001", "2")));
        m.saveStore("Yard");
        m.getDeviceInfo("Door").setPassword("changed");
        m.saveStore("Door");
        m.close();

        ArrayList<DeviceBean> back = DButils.oldDatasToBean(reload().findAllAtList());
        assertEquals(2, back.size());
        DeviceBean door = back.get(0).devname.equals("Door") ? back.get(0) : back.get(1);
        DeviceBean yard = door == back.get(0) ? back.get(1) : back.get(0);
        assertEquals("1", door.gidtype);
        assertEquals("bv00000001", door.devno);
        assertEquals("changed", door.devpwd);
        assertEquals("4", door.chanums);
        assertEquals("2", yard.gidtype);
        assertEquals("10.0.0.7:6001", yard.devno);

        EyeDeviceManager again = reload();
        again.removeDeviceInfo("Door");
        again.close();
        EyeDeviceManager last = reload();
        assertEquals(1, last.size());
        assertNull(last.getDeviceInfo("Door"));
    }

    @Test
    public void aCameraWithNoChannelsIsKeptAsOneChannel() {
        EyeDeviceInfo info = DButils.beanToInfo(bean("Hall", "1", "bv00000002", "0"));
        assertEquals("1", DButils.oldInfoToBean(info).chanums);
    }
}
