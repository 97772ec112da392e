/*
 * Checks one round trip through DButils: a DeviceBean becomes an EyeDeviceInfo with beanToInfo and
 * comes back with oldInfoToBean.
 */
package common.device;

import static org.junit.Assert.assertEquals;

import com.jaldezo.monitor.interactive.BeanCollections.DeviceBean;

import common.utils.DButils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The signed-out camera list: DButils between its two forms. */
@RunWith(RobolectricTestRunner.class)
public class LocalDeviceStoreTest {

	@Test
	public void aCameraWithNoChannelsIsKeptAsOneChannel() {
		DeviceBean b = new DeviceBean();
		b.devname = "Hall";
		b.gidtype = "1";
		b.devno = "bv00000002";
		b.devuser = "admin";
		b.devpwd = "pw";
		b.chanums = "0";
		b.pushflag = "1";
		// A channel count of "0" must come back as "1" after the round trip.
		EyeDeviceInfo info = DButils.beanToInfo(b);
		assertEquals("1", DButils.oldInfoToBean(info).chanums);
	}
}
