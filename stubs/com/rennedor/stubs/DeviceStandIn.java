package com.rennedor.stubs;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import javax.imageio.ImageIO;

/**
 * Stand-in for the ear camera, not the device itself: it answers the app's UDP commands on
 * 127.0.0.1 from its own state and streams a test card that it renders itself.
 * Run alone with {@code java stubs/com/rennedor/stubs/DeviceStandIn.java}, or start it in-process.
 */
public class DeviceStandIn {
    public static final int PORT = 8030;
    public static final int WIDTH = 640, HEIGHT = 480;
    private static final long STREAM_MILLIS = 2000, FRAME_MILLIS = 100;

    /** Battery percent, and the status bits; a negative status sends none (old equipment). */
    public volatile int battery = 80, status = 0;
    /** The key the next key poll reports: 1 photo, 2 record; cleared once reported. */
    public volatile int key;
    /** Set by the shutdown command; the device is then silent until restarted. */
    public volatile boolean off;

    private DatagramSocket socket;
    private volatile SocketAddress streamTo;
    private volatile long streamUntil;
    private int frames;

    public static void main(String[] args) throws Exception {
        new DeviceStandIn().start();
        System.out.println("device stand-in on 127.0.0.1:" + PORT);
        Thread.currentThread().join();
    }

    public DeviceStandIn start() throws IOException {
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
        off = false;
        Thread commands = new Thread(this::serve, "device-commands");
        Thread stream = new Thread(this::stream, "device-stream");
        commands.setDaemon(true);
        stream.setDaemon(true);
        commands.start();
        stream.start();
        return this;
    }

    public void stop() {
        socket.close();
    }

    private void serve() {
        byte[] buf = new byte[64];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(packet);
                if (off || packet.getLength() < 4) {
                    continue;
                }
                int cmd = ByteBuffer.wrap(buf).getInt();
                switch (cmd) {
                    case 4097: reply(packet, cmd, key); key = 0; break;
                    case 4098: if (status < 0) reply(packet, cmd, battery); else reply(packet, cmd, battery, status); break;
                    case 4099: reply(packet, cmd, 0); off = true; streamUntil = 0; break;
                    case 4100: streamTo = packet.getSocketAddress(); streamUntil = System.currentTimeMillis() + STREAM_MILLIS; break;
                    case 4101: streamUntil = 0; break;
                    default: reply(packet, cmd); break;
                }
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void reply(DatagramPacket request, int cmd, int... values) throws IOException {
        ByteBuffer out = ByteBuffer.allocate(4 + 4 * values.length).putInt(cmd);
        for (int value : values) {
            out.putInt(value);
        }
        socket.send(new DatagramPacket(out.array(), out.position(), request.getSocketAddress()));
    }

    private void stream() {
        while (!socket.isClosed()) {
            try {
                if (System.currentTimeMillis() < streamUntil) {
                    byte[] jpeg = renderFrame(frames++);
                    socket.send(new DatagramPacket(jpeg, jpeg.length, streamTo));
                }
                Thread.sleep(FRAME_MILLIS);
            } catch (IOException | InterruptedException e) {
                // closed by stop()
            }
        }
    }

    /** A test card: colour bands, a bar that moves each frame and the frame number. */
    public static byte[] renderFrame(int n) throws IOException {
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Color[] bands = {Color.WHITE, Color.YELLOW, Color.CYAN, Color.GREEN, Color.MAGENTA, Color.RED, Color.BLUE};
        for (int i = 0; i < bands.length; i++) {
            g.setColor(bands[i]);
            g.fillRect(i * WIDTH / bands.length, 0, WIDTH / bands.length + 1, HEIGHT);
        }
        g.setColor(Color.BLACK);
        g.fillRect((n * 16) % WIDTH, 0, 24, HEIGHT);
        g.fillRect(0, HEIGHT - 80, WIDTH, 80);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 40));
        g.drawString("frame " + n, 20, HEIGHT - 25);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
