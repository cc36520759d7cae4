/*
 * Checks how GPCDeviceIdCreator and GPCGuestIdCreator pick a device id and keep it. Each test
 * first builds UnityMainActivity and runs the creators through Worker.call. Afterwards it clears
 * the static advertising id and OAID so they can't leak into the next test. A generated id must
 * survive new creator instances until reset() returns a fresh one. An available advertising id, or
 * an OAID when one is requested, is returned instead of the generated id.
 */
package com.garbelix.wrapper.sdk.deviceid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.garbelix.sdk.unity.UnityMainActivity;
import com.garbelix.testing.Worker;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdTest {

    @Before
    public void start() {
        Robolectric.buildActivity(UnityMainActivity.class).setup();
    }

    @After
    public void forgetIds() {
        // Both sources are static. If they stayed set, later tests would get the advertising id or
        // OAID back instead of the stored generated id.
        AdvertisingIdClient.setDeviceInfo(null);
        MdidSdkHelper.setDeviceOaid(null);
    }

    /**
     * The second create argument asks for the OAID source. The first and third arguments stay
     * false in every test here.
     */
    private static String udid(boolean oaid) {
        return Worker.call(() -> new GPCDeviceIdCreator().create(false, oaid, false));
    }

    @Test
    public void deviceIdIsKeptUntilReset() {
        String first = udid(false);
        assertTrue(first.length() >= 8);
        assertEquals(first, udid(false));
        // A separately constructed creator returns the same value, so the id is not held per
        // instance.
        GPCDeviceIdCreator creator = Worker.call(GPCDeviceIdCreator::new);
        assertEquals(first, Worker.call(() -> creator.create(false, false, false)));

        String reset = Worker.call(creator::reset);
        // After reset, both a new creator and the old one return the new value.
        assertNotEquals(first, reset);
        assertEquals(reset, udid(false));
    }

    @Test
    public void deviceIdIsTheAdvertisingIdWhenThereIsOne() {
        AdvertisingIdClient.setDeviceInfo(new AdvertisingIdClient.Info("38400000-8cf0-11bd-b23e-10b96e40000d", false));
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", udid(false));
    }

    @Test
    public void deviceIdFallsBackToTheOaidWhenSupported() {
        MdidSdkHelper.setDeviceOaid("oaid-0123456789");
        assertEquals("oaid-0123456789", udid(true));
    }

    @Test
    public void guestIdIsTheDeviceIdAndKeptUntilReset() {
        String guest = Worker.call(() -> new GPCGuestIdCreator().create(false, false, false));
        // The guest id starts out equal to the device id. It has its own reset, which is checked
        // below through fresh GPCGuestIdCreator instances.
        assertEquals(udid(false), guest);
        assertEquals(guest, Worker.call(() -> new GPCGuestIdCreator().create(false, false, false)));
        String reset = Worker.call(() -> new GPCGuestIdCreator().reset());
        assertNotEquals(guest, reset);
        assertEquals(reset, Worker.call(() -> new GPCGuestIdCreator().create(false, false, false)));
    }
}
