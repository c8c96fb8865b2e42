// Stand-in for the Bluetooth "magic wand", a device that can't be had here (plain stand-in, test
// scope). It plays the wand's side of the app's protocol over the RFCOMM socket that Robolectric's
// Bluetooth shadows hand the app: one text line a frame, the bytes cmd, payload and sum (the low byte
// of the sum of cmd and payload) as hex pairs split by spaces, ended by CR LF. It holds what a wand
// holds: the bound teacher, its clock, the red flowers it has cached, a battery level, a volume and
// the IC card held to it.
package wand;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Deque;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

public final class Wand {
    public static final int RED = 249, GOLD = 248;
    private static final UUID SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public final BluetoothDevice device;
    private final List<byte[]> cache = new ArrayList<>();
    private final Deque<byte[]> sent = new ArrayDeque<>();
    private final Queue<byte[]> outbox = new ConcurrentLinkedQueue<>();
    private final long born = System.currentTimeMillis();
    private final Thread thread;
    private volatile int teacherId, volume, battery = 400, card;
    private volatile boolean on = true, answering = true, running = true, connected, ready;
    private volatile Calendar clock;
    private volatile long clockSetAt;

    /** A wand within reach of the phone, under this address and Bluetooth name. */
    public Wand(String mac, String name) throws IOException {
        device = ShadowBluetoothDevice.newInstance(mac);
        ((ShadowBluetoothDevice) Shadow.extract(device)).setName(name);
        BluetoothSocket first = fresh();
        thread = new Thread(() -> run(first), "wand " + mac);
        thread.setDaemon(true);
        thread.start();
    }

    public int teacherId() { return teacherId; }

    public int volume() { return volume; }

    /** The student id written on the card held to the wand (0: a blank card). */
    public int card() { return card; }

    public void holdCard(int studentId) { card = studentId; }

    /** The battery voltage, in 10 mV. */
    public void setBattery(int voltage) { battery = voltage; }

    /** Off (or out of reach), a wand takes no connection and drops the one it has. */
    public void setOn(boolean on) { this.on = on; }

    /** A wand that has hung takes a connection but answers no command. */
    public void setAnswering(boolean answering) { this.answering = answering; }

    /** The wand's clock, "yyyy-MM-dd HH:mm", or null while it was never set. */
    public String time() {
        return clock == null ? null : String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM", now());
    }

    /** A wand that a teacher bound before, which set its clock. */
    public void boundTo(int teacherId) {
        this.teacherId = teacherId;
        clockSetAt = System.currentTimeMillis();
        clock = Calendar.getInstance();
    }

    /** Waiting for a phone to link: false while it serves or drops a link, and while it is off. */
    public boolean ready() { return ready; }

    public int cached() {
        synchronized (cache) { return cache.size(); }
    }

    /** A child's card touches the wand: a flower from the bound teacher is cached, and sent at once while linked. */
    public void tap(int studentId, int type) {
        byte[] r = new byte[16];
        Calendar c = now();
        int[] date = {c.get(Calendar.YEAR) >> 8, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)};
        for (int i = 0; i < 7; i++) r[i] = (byte) date[i];
        put(r, 7, studentId);
        put(r, 11, teacherId);
        r[15] = (byte) type;
        synchronized (cache) {
            cache.add(r);
            if (connected) record(r);
        }
    }

    public void close() throws InterruptedException {
        running = false;
        thread.join();
    }

    private Calendar now() {
        Calendar c = Calendar.getInstance();
        if (clock == null) {
            c.clear();
            c.set(2000, Calendar.JANUARY, 1);
            c.setTimeInMillis(c.getTimeInMillis() + System.currentTimeMillis() - born);
        } else c.setTimeInMillis(clock.getTimeInMillis() + System.currentTimeMillis() - clockSetAt);
        return c;
    }

    /** Waits for the app to connect the socket the shadows hand out, serves it, then offers a new one. */
    private void run(BluetoothSocket s) {
        try {
            boolean closed = false;
            while (running) {
                if (!on && !closed) {
                    s.close();
                    closed = true;
                } else if (on && closed) {
                    s = fresh();
                    closed = false;
                } else if (on && s.isConnected()) {
                    ready = false;
                    serve(s);
                    s = fresh();
                }
                ready = on && !closed;
                Thread.sleep(5);
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private BluetoothSocket fresh() throws IOException {
        ShadowBluetoothDevice.reset();
        return device.createRfcommSocketToServiceRecord(SPP);
    }

    private void serve(BluetoothSocket s) throws IOException, InterruptedException {
        ShadowBluetoothSocket link = Shadow.extract(s);
        InputStream in = link.getOutputStreamSink();
        OutputStream out = link.getInputStreamFeeder();
        StringBuilder line = new StringBuilder();
        connected = true;
        try {
            while (running && on && s.isConnected()) {
                int n = in.available();
                byte[] b = new byte[n];
                if (n > 0 && in.read(b, 0, n) > 0) {
                    for (byte x : b) {
                        if (x != '\n') line.append((char) x);
                        else {
                            command(line.toString().trim());
                            line.setLength(0);
                        }
                    }
                }
                for (byte[] f; (f = outbox.poll()) != null; ) {
                    out.write(f);
                    out.flush();
                }
                if (n == 0) Thread.sleep(5);
            }
        } catch (IOException e) {
            // the phone's end is gone
        }
        synchronized (cache) {
            connected = false;
            sent.clear();
            outbox.clear();
        }
        out.close();
        s.close();
    }

    private void command(String line) {
        String[] hex = line.split(" ");
        byte[] f = new byte[hex.length];
        int sum = 0;
        for (int i = 0; i < f.length; i++) {
            f[i] = (byte) Integer.parseInt(hex[i], 16);
            if (i < f.length - 1) sum += f[i];
        }
        if (!answering || f.length < 2 || (byte) sum != f[f.length - 1]) return;
        int cmd = f[0] & 0xFF;
        synchronized (cache) {
            switch (cmd) {
                case 0x00: cache.remove(sent.poll()); break;
                case 0x02: teacherId = get(f, 1); send(0x00, 0x02); break;
                case 0x03: send(0x03, card >> 24, card >> 16, card >> 8, card); break;
                case 0x04: card = get(f, 1); send(0x00, 0x04); break;
                case 0x05: send(0x05, cache.size() >> 8, cache.size()); break;
                case 0x06:
                    if (cache.isEmpty()) send(0x00, 0x06);
                    else record(cache.get(0));
                    break;
                case 0x08:
                    Calendar c = Calendar.getInstance();
                    c.clear();
                    c.set(((f[1] & 0xFF) << 8) + (f[2] & 0xFF), f[3] - 1, f[4], f[5], f[6], f[7]);
                    clock = c;
                    clockSetAt = System.currentTimeMillis();
                    send(0x00, 0x08);
                    break;
                case 0x09: volume = f[1] & 0xFF; send(0x00, 0x09); break;
                case 0x0A: send(0x0A, battery >> 8, battery); break;
                case 0x10: case 0x12: send(0x00, cmd); break;
            }
        }
    }

    private void record(byte[] r) {
        sent.add(r);
        int[] p = new int[r.length];
        for (int i = 0; i < r.length; i++) p[i] = r[i];
        send(0x06, p);
    }

    private void send(int cmd, int... payload) {
        StringBuilder b = new StringBuilder(String.format("%02X", cmd));
        int sum = cmd;
        for (int x : payload) {
            b.append(String.format(" %02X", x & 0xFF));
            sum += x;
        }
        outbox.add(b.append(String.format(" %02X\r\n", sum & 0xFF)).toString().getBytes(StandardCharsets.US_ASCII));
    }

    private static void put(byte[] b, int at, int v) {
        for (int i = 0; i < 4; i++) b[at + i] = (byte) (v >> (24 - 8 * i));
    }

    private static int get(byte[] b, int at) {
        int v = 0;
        for (int i = 0; i < 4; i++) v = (v << 8) | (b[at + i] & 0xFF);
        return v;
    }
}
