package com.jaldezo.monitor.interactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jaldezo.monitor.interactive.BeanCollections.DeviceBean;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeanCollectionsTest {

    private static DeviceBean device(String did, String devno, String name) {
        DeviceBean b = new DeviceBean();
        b.did = did;
        b.devno = devno;
        b.devname = name;
        return b;
    }

    @Test
    public void deviceListIsAddedEditedAndDeletedByItsKeys() {
        BeanCollections beans = new BeanCollections();
        beans.addDevice(device("1", "bv00000001", "Door"));
        assertNull(beans.dlist);

        beans.dlist = new ArrayList<>();
        beans.addDevice(device("1", "bv00000001", "Door"));
        beans.addDevice(device("2", "bv00000002", "Yard"));
        beans.editDevice(device("2", "bv00000002", "Garden"));
        assertEquals("Garden", beans.dlist.get(1).devname);

        beans.delDevice("bv00000001");
        assertEquals(1, beans.dlist.size());
        assertEquals("bv00000002", beans.dlist.get(0).devno);
    }

    @Test
    public void channelNamesSurviveFormatAndSplit() {
        HashMap<String, String> names = new HashMap<>();
        names.put("1", "Front");
        names.put("2", "Back");
        assertEquals(names, BeanCollections.splitterChName(BeanCollections.formatChName(names)));
        assertEquals(0, BeanCollections.splitterChName(null).size());
    }
}
