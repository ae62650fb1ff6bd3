/*
 * Runs TrackingService against a local HTTP server. A made-up scan result is fed to the single LE
 * scan callback the service registers, and each request the server receives is queued as its
 * method plus its body. setUp points Const.API_ATTENDANCE at that server, which answers every
 * request with 200 and the five-byte body saved. record builds the advertisement bytes that
 * BeaconData.parsingBeaconData reads back. Tests wait on the queue with a timeout, so a missing
 * post shows up as null rather than a hang.
 */
package com.lormenix.laravelvue_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.belvivo.util.SeqComUtil;
import com.lormenix.laravelvue_android.util.BeaconData;
import com.lormenix.laravelvue_android.util.PrefUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class TrackingServiceTest {

    private static final String LISTED = "E2C56DB5DFFB48D2B060D0F5A71096E0";
    private static final String OTHER = "11111111222233334444555555555555";

    private final BlockingQueue<String> posts = new LinkedBlockingQueue<>();
    private HttpServer server;
    private Application app;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the attendance URL is
        // built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/admin/attendance", exchange -> {
            posts.add(exchange.getRequestMethod() + " " + read(exchange.getRequestBody()));
            exchange.sendResponseHeaders(200, 5);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("saved".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        Const.INSTANCE.setAPI_ATTENDANCE("http://127.0.0.1:" + server.getAddress().getPort() + "/api/admin/attendance");
        app = RuntimeEnvironment.getApplication();
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // Reads until read returns -1 at the end of the body; a 1024-byte buffer blocks for at
        // least one byte, so 0 does not occur.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** An advertisement in the iBeacon layout: flags, then the Apple header and 0x02 0x15. */
    static byte[] record(String uuid, int major, int minor) {
        byte[] record = new byte[30];
        byte[] head = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, record, 0, head.length);
        for (int i = 0; i < 16; i++) {
            // Each pair of hex digits of the 32-character uuid becomes one byte, at offsets 9 to
            // 24.
            record[9 + i] = (byte) Integer.parseInt(uuid.substring(2 * i, 2 * i + 2), 16);
        }
        // Major and minor are written big-endian, so 258 becomes 0x01 0x02 and 0xFFFE becomes 0xFF
        // 0xFE, which is read back as 65534.
        record[25] = (byte) (major >> 8);
        record[26] = (byte) major;
        record[27] = (byte) (minor >> 8);
        record[28] = (byte) minor;
        // The last byte is read back as txPower, and the parsing test expects -59 from it.
        record[29] = (byte) 0xC5;
        return record;
    }

    private ServiceController<TrackingService> startAsTheReceiverDoes() {
        // create and then one start command, so the scan is registered in onCreate and the
        // foreground notification is posted.
        return Robolectric.buildService(TrackingService.class).create().startCommand(0, 1);
    }

    private void sight(String address, String uuid, int major, int minor) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        // getSingleLeScanCallback takes the one callback the service registered, and every
        // sighting arrives with rssi -60.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -60, record(uuid, major, minor));
    }

    @Test
    public void aListedBeaconIsReportedOnceEveryTwentyMinutes() throws Exception {
        PrefUtil.getInstance(app).put(Const.INSTANCE.getPREF_KEY_LOGIN_TOKEN(), "tok");
        ServiceController<TrackingService> controller = startAsTheReceiverDoes();

        // OTHER is not among the listed UUIDs and sends nothing, so the first post comes from
        // LISTED, with its UUID written in dashed groups.
        sight("00:11:22:33:44:55", OTHER, 1, 1);
        sight("00:11:22:33:44:66", LISTED, 258, 3);
        String post = posts.poll(10, TimeUnit.SECONDS);
        assertNotNull(post);
        List<String> fields = Arrays.asList(post.substring("POST ".length()).split("&"));
        assertTrue(post, post.startsWith("POST "));
        assertTrue(post, fields.containsAll(Arrays.asList(
                "token=tok", "uuid=E2C56DB5-DFFB-48D2-B060-D0F5A71096E0", "major=258", "minor=3")));
        assertTrue(post, fields.stream().anyMatch(field -> field.startsWith("device_uuid")));
        // Waits up to 500 × 10 ms = 5 s for the command queue to drain, so the success log line is
        // written before the log files are read.
        for (int i = 0; i < 500 && SeqComUtil.getInstance().getCommandCount() > 0; i++) {
            Thread.sleep(10);
        }
        String log = "";
        for (File file : new File(app.getExternalFilesDir(null), "log").listFiles()) {
            log += new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        }
        // The log must hold the result state but neither the token value nor the server's response
        // body.
        assertTrue(log, log.contains("attendance SUCCESS") && !log.contains("=tok") && !log.contains("saved"));

        sight("00:11:22:33:44:66", LISTED, 258, 3);
        // A repeat sighting within the interval is not sent; one second without a post is taken to
        // mean none.
        assertNull(posts.poll(1, TimeUnit.SECONDS));

        Field kept = TrackingService.class.getDeclaredField("beacons");
        kept.setAccessible(true);
        // Moving every kept parsingTime back by 1200000 ms makes the next sighting's difference
        // reach REPORT_INTERVAL without waiting twenty minutes. The private set is reached by
        // reflection.
        for (Object beacon : (Set<?>) kept.get(controller.get())) {
            ((BeaconData) beacon).parsingTime -= 20 * 60 * 1000;
        }
        sight("00:11:22:33:44:66", LISTED, 258, 4);
        String again = posts.poll(10, TimeUnit.SECONDS);
        assertNotNull(again);
        assertTrue(again, again.contains("minor=4"));

        controller.destroy();
        // onDestroy stops the scan with the same callback, so none is left on the adapter.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void nothingIsSentWithoutALoginToken() throws Exception {
        PrefUtil.getInstance(app).remove(Const.INSTANCE.getPREF_KEY_LOGIN_TOKEN());
        startAsTheReceiverDoes();
        sight("00:11:22:33:44:77", LISTED, 1, 2);
        // Without a token, sendAttendance returns before queuing anything, so no post arrives.
        assertNull(posts.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void scanRecordsAreReadInTheIBeaconLayout() {
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:88");
        BeaconData beacon = BeaconData.parsingBeaconData(device, -70, record(LISTED, 0xFFFE, 0x0102));
        assertEquals("E2C56DB5-DFFB-48D2-B060-D0F5A71096E0", beacon.uuid);
        assertEquals(65534, beacon.major);
        assertEquals(258, beacon.minor);
        assertEquals(-59, beacon.txPower);
        assertEquals("00:11:22:33:44:88", beacon.address);

        byte[] notBeacon = record(LISTED, 1, 1);
        // Byte 8 is the 0x15 of the header. Changing it, cutting the record to 29 bytes or passing
        // null each makes the parser return null.
        notBeacon[8] = 0x16;
        assertNull(BeaconData.parsingBeaconData(device, -70, notBeacon));
        assertNull(BeaconData.parsingBeaconData(device, -70, Arrays.copyOf(record(LISTED, 1, 1), 29)));
        assertNull(BeaconData.parsingBeaconData(device, -70, null));
    }
}
