/*
 * Runs the app inside Robolectric as one JUnit test and mirrors it, about thirty frames a second,
 * into a Swing window that also accepts input. Swing listeners only enqueue input: a Point for a
 * click, an Integer Android key code, or a String of typed text. The show loop drains that queue
 * into the app's windows, advances the paused main looper, draws every shown window into an
 * Android bitmap, and copies the pixels into a BufferedImage that the Swing painter reads under
 * the same lock. The loop ends when the Swing window closes or the host reports the app closed;
 * main() exits with 2 when there is no display, 1 on failure and 0 on success.
 */
package com.lornerel.tools;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.lornerel.host.AppHost;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The app's start: Robolectric hosts the app as Android would (the manifest's Application, then
 * its MAIN/LAUNCHER activity) and a desktop window shows it. Clicks become touches, typed keys key
 * events (Escape is Back), each activity the app starts is followed, and requested syncs run
 * through {@link SyncHost}. Not a surefire test (the name doesn't match); main() runs it through
 * JUnitCore so that it gets the Robolectric sandbox.
 *
 * <p>With -Dlive.selftest=DIR it taps the view named by -Dlive.tap (an id name, default
 * login_btn) itself, saves screen captures before and after in DIR, and exits. With
 * -Dlive.wifi=NAME the phone is on that Wi-Fi network (the start puts it on the pad stand-in's).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class LiveView {

    public static void main(String[] args) {
        // RobolectricTestRunner's static initializer sets java.awt.headless=true; AWT reads it once.
        System.setProperty("java.awt.headless", "false");
        if (GraphicsEnvironment.isHeadless()) {
            System.err.println("no display: set DISPLAY (e.g. run under xvfb-run)");
            System.exit(2);
        }
        // Loads the AWT toolkit now, so the false headless value is the one AWT reads before the
        // runner's class initialization sets it again.
        Toolkit.getDefaultToolkit();
        // Going through JUnitCore lets RobolectricTestRunner build the sandbox that show() needs.
        Result result = JUnitCore.runClasses(LiveView.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }


    @Test
    public void show() throws Exception {
        AppHost host = AppHost.launch();
        // An empty value means the Wi-Fi connection info is left unchanged.
        String wifi = System.getProperty("live.wifi", "");
        if (!wifi.isEmpty()) {
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setSSID(wifi);
            shadowOf((WifiManager) host.top().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        }

        // The size is read once from the first activity's decor view; later windows are drawn into
        // a buffer of this size, so anything beyond it is clipped.
        View first = host.top().getWindow().getDecorView();
        int width = first.getWidth();
        int height = first.getHeight();
        // Shared between the Swing paint thread and the loop; every read and write happens inside
        // a synchronized block on this image.
        BufferedImage frame = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        ConcurrentLinkedQueue<Object> input = new ConcurrentLinkedQueue<>();
        // Cleared on the Swing thread by windowClosed and polled by the loop as its exit
        // condition.
        AtomicBoolean open = new AtomicBoolean(true);
        JPanel panel = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                synchronized (frame) {
                    g.drawImage(frame, 0, 0, null);
                }
            }
        };
        panel.setPreferredSize(new Dimension(width, height));
        // The panel must be focusable to receive key events; each click asks for focus again so
        // typing keeps working after a click.
        panel.setFocusable(true);
        panel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Panel coordinates equal bitmap pixels, because the image is drawn at the origin
                // and the panel is sized to it.
                input.add(e.getPoint());
                panel.requestFocusInWindow();
            }
        });
        panel.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent e) {
                // Only keys with no printable character are mapped here; printable ones arrive
                // through keyTyped, and other keys are dropped.
                switch (e.getKeyCode()) {
                    case java.awt.event.KeyEvent.VK_ESCAPE -> input.add(KeyEvent.KEYCODE_BACK);
                    case java.awt.event.KeyEvent.VK_BACK_SPACE -> input.add(KeyEvent.KEYCODE_DEL);
                    case java.awt.event.KeyEvent.VK_ENTER -> input.add(KeyEvent.KEYCODE_ENTER);
                    case java.awt.event.KeyEvent.VK_TAB -> input.add(KeyEvent.KEYCODE_TAB);
                    default -> {
                    }
                }
            }

            @Override
            public void keyTyped(java.awt.event.KeyEvent e) {
                char c = e.getKeyChar();
                // Drops control characters below a space and DEL (127). For example, Enter types
                // character 10, which is skipped here and sent once, as KEYCODE_ENTER, by
                // keyPressed.
                if (c >= ' ' && c != 127) {
                    input.add(String.valueOf(c));
                }
            }
        });
        // A one-element array lets the lambda on the Swing thread hand the frame back;
        // invokeAndWait ensures it is set before the loop reads it.
        JFrame[] window = new JFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            JFrame f = new JFrame("LorneRel (Robolectric)");
            // Disposing on close fires windowClosed, which clears the open flag and ends the loop.
            f.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            f.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent e) {
                    open.set(false);
                }
            });
            f.add(panel);
            f.pack();
            f.setLocation(0, 0);
            f.setVisible(true);
            panel.requestFocusInWindow();
            window[0] = f;
        });

        // Bitmap and pixel array are reused every frame; the array holds one ARGB int per pixel,
        // for instance 518,400 ints for a 540x960 decor view.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[width * height];
        String selfTestDir = System.getProperty("live.selftest", "");
        for (int frameNo = 0; open.get() && !host.isClosed(); frameNo++) {
            // Every queued event is delivered before the clock advances, so its effects show in
            // this frame.
            for (Object event; (event = input.poll()) != null; ) {
                deliver(event);
            }
            // In paused looper mode nothing runs until the clock moves; 33 ms per frame lets
            // timers and animations progress at roughly real speed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
            host.settle();
            // Delivered input or the looper step may have closed the app, so the state is checked
            // again before drawing.
            if (host.isClosed()) {
                break;
            }
            // Clears to white so areas that no window covers do not keep the previous frame.
            bitmap.eraseColor(0xFFFFFFFF);
            Canvas canvas = new Canvas(bitmap);
            // Windows are drawn bottom first, each shifted to its screen position, so dialogs and
            // popups paint over the activity.
            for (View root : windows()) {
                int[] at = new int[2];
                root.getLocationOnScreen(at);
                canvas.save();
                canvas.translate(at[0], at[1]);
                root.draw(canvas);
                canvas.restore();
            }
            // Copying into the image inside the lock keeps paintComponent from seeing a
            // half-written frame.
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            synchronized (frame) {
                frame.setRGB(0, 0, width, height, pixels, 0, width);
            }
            panel.repaint();
            Thread.sleep(33);
            // Runs on every frame, but selfTest acts only on frames 30 and 60.
            if (!selfTestDir.isEmpty()) {
                selfTest(host, selfTestDir, frameNo, panel, window[0]);
            }
        }
        SwingUtilities.invokeLater(window[0]::dispose);
    }

    /** Every window the app shows (activity, dialogs, popups), bottom first. */
    @SuppressWarnings("unchecked")
    private static List<View> windows() throws ReflectiveOperationException {
        // Reads the private mViews list of WindowManagerGlobal through reflection, since it holds
        // every root view added to the window manager.
        Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> shown = new ArrayList<>();
        for (View view : (List<View>) views.get(WindowManagerGlobal.getInstance())) {
            if (view.getVisibility() == View.VISIBLE && view.isAttachedToWindow()) {
                shown.add(view);
            }
        }
        return shown;
    }

    /** A click goes to the topmost window under it; keys go to the top window. */
    private void deliver(Object event) throws ReflectiveOperationException {
        // Recomputed for each event, because an earlier event may have opened or closed a window.
        List<View> shown = windows();
        if (shown.isEmpty()) {
            return;
        }
        View target = shown.get(shown.size() - 1);
        if (event instanceof Point p) {
            // Searches from the topmost window down; a click outside every window is dropped.
            for (int i = shown.size() - 1; i >= 0; i--) {
                View root = shown.get(i);
                int[] at = new int[2];
                root.getLocationOnScreen(at);
                if (new Rectangle(at[0], at[1], root.getWidth(), root.getHeight()).contains(p)) {
                    // Converts to root-local coordinates: a dialog root at (40,300) clicked at
                    // (100,350) receives a tap at (60,50).
                    tap(root, p.x - at[0], p.y - at[1]);
                    return;
                }
            }
            return;
        }
        KeyEvent[] keys;
        if (event instanceof Integer code) {
            long now = SystemClock.uptimeMillis();
            keys = new KeyEvent[] {new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0),
                    new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0)};
        } else {
            // The virtual keyboard map turns each character into its key events, including
            // modifier keys where a character needs them.
            keys = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(((String) event).toCharArray());
        }
        for (KeyEvent key : keys) {
            target.dispatchKeyEvent(key);
        }
    }

    private static void tap(View root, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        // Up follows down after 50 ms at the same point, so views see a short tap at one position.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(down);
        root.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /**
     * On frame 30 it saves a capture, finds the view named by live.tap and clicks its centre with
     * the OS mouse, so the click goes through the Swing listener like a user's. On frame 60 it
     * saves a second capture, prints the top activity's class and closes the window, which ends
     * the loop.
     */
    private static void selfTest(AppHost host, String dir, int frameNo, JPanel panel, JFrame f) throws Exception {
        if (frameNo == 30) {
            capture(new File(dir, "live_view_1_start.png"));
            int id = host.top().getResources().getIdentifier(System.getProperty("live.tap", "login_btn"), "id",
                    host.top().getPackageName());
            View view = host.top().findViewById(id);
            int[] xy = new int[2];
            view.getLocationInWindow(xy);
            Point onScreen = panel.getLocationOnScreen();
            // Screen centre equals panel origin plus the view's window offset plus half its size;
            // for example, panel at (0,28) and a 300x48 view at (30,400) give (180,452).
            int sx = onScreen.x + xy[0] + view.getWidth() / 2;
            int sy = onScreen.y + xy[1] + view.getHeight() / 2;
            // The Robot runs on its own thread, so the loop keeps running and can drain the click
            // once it is queued.
            new Thread(() -> {
                try {
                    Robot robot = new Robot();
                    robot.mouseMove(sx, sy);
                    robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
                    robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
        } else if (frameNo == 60) {
            capture(new File(dir, "live_view_2_after_tap.png"));
            System.err.println("showing: " + host.top().getClass().getName());
            SwingUtilities.invokeLater(f::dispose);
        }
    }

    private static void capture(File file) throws Exception {
        file.getParentFile().mkdirs();
        // Captures the whole screen, not only the panel.
        Rectangle screen = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
        ImageIO.write(new Robot().createScreenCapture(screen), "png", file);
        System.err.println("captured " + file);
    }
}
