package glnk.client;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GlnkClientStatusTest {

    @Test
    public void addedCamerasReachTheListenerOnlineWhenListed() {
        final Map<String, Integer> seen = new LinkedHashMap<>();
        GlnkClient client = GlnkClient.getInstance();
        client.addGID("bv00000001");
        client.addGID("NOSUCHCAM1");
        client.setOnDeviceStatusChangedListener((gid, status) -> seen.put(gid, status));
        assertEquals(0, seen.size());

        client.start();
        client.addGID("bv00000002");
        assertEquals(Integer.valueOf(1), seen.get("bv00000001"));
        assertEquals(Integer.valueOf(-1), seen.get("NOSUCHCAM1"));
        assertEquals(Integer.valueOf(1), seen.get("bv00000002"));
        client.release();
    }
}
