/*
 * Drives a fresh window through start, lap, stop and clear, checking the display, the lap rows and
 * the enabled buttons at each step, then resizes the frame to check that the fonts follow. The
 * sleeps give only lower bounds on lap times, and millis turns the shown times back into
 * milliseconds so that lap sums can be compared exactly.
 */
package com.galtavik.lightstopwatch;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JLabel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.galtavik.lightstopwatch.StopWatchWindow.onEdt;
import static com.galtavik.lightstopwatch.StopWatchWindow.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LightStopWatchTest {

    private StopWatchWindow window;

    @BeforeAll
    static void emptyHome() throws Exception {
        StopWatchWindow.emptyHome();
    }

    @AfterEach
    void dispose() {
        window.dispose();
    }

    @Test
    void startLapStopAndClear() throws Exception {

        window = new StopWatchWindow();

        assertEquals("00:00:00.000", window.display());
        assertEquals(List.of(), window.rows());
        assertEquals(List.of("START"), window.enabled());

        window.click("START");
        assertEquals(List.of("STOP", "LAP"), window.enabled());
        // The check below accepts 250 ms for this 300 ms sleep and 150 ms for the 200 ms one.
        Thread.sleep(300);
        window.click("LAP");
        Thread.sleep(200);
        window.click("STOP");

        List<String> rows = window.rows();
        assertEquals(2, rows.size());
        String[] first = rows.get(0).split(" ");
        String[] closing = rows.get(1).split(" ");
        assertEquals("1", first[0]);
        assertEquals("2", closing[0]);
        // The first lap starts at zero, so its duration and its total match.
        assertEquals(first[1], first[2]);
        assertTrue(millis(first[1]) >= 250 && millis(closing[1]) >= 150, rows.toString());
        // For example, a first total of 00:00:00.301 and a closing lap of 00:00:00.205 must give a
        // closing total of 00:00:00.506.
        assertEquals(millis(first[2]) + millis(closing[1]), millis(closing[2]));
        assertEquals(window.display(), closing[2]);
        assertEquals(List.of("CLEAR"), window.enabled());

        // The button is disabled now, so the second STOP goes straight to the listener.
        onEdt(() -> {
            window.frame.actionPerformed(new ActionEvent(window.button("STOP"),
                    ActionEvent.ACTION_PERFORMED, "STOP"));
            return null;
        });
        // An unchanged table shows that the second STOP added no closing row.
        assertEquals(rows, window.rows());

        window.click("CLEAR");
        assertEquals("00:00:00.000", window.display());
        assertEquals(List.of(), window.rows());
        assertEquals(List.of("START"), window.enabled());

    }

    @Test
    void fontsFollowTheWidthAboveAMinimumSize() throws Exception {

        window = new StopWatchWindow();

        // The minimum size is set after construction, so it is polled before being read.
        waitFor(window.frame::isMinimumSizeSet);
        Dimension minimum = window.frame.getMinimumSize();
        int firstFractionSize = onEdt(window::labels).get(1).getFont().getSize();

        resize(1200, 700, 72, 30);
        resize(700, 600, 48, 24);
        // 100 by 100 is below the minimum, so the frame is expected to stay at its minimum size,
        // with display font 36 and the fraction font back at its first size.
        resize(100, 100, 36, firstFractionSize);

        assertEquals(minimum, onEdt(window.frame::getSize));

    }

    private void resize(int width, int height, int displaySize, int fractionSize)
            throws InterruptedException {

        onEdt(() -> {
            window.frame.setSize(width, height);
            return null;
        });

        // Font sizes change some time after the resize, so they are polled rather than checked
        // once.
        waitFor(() -> {
            List<JLabel> labels = onEdt(window::labels);
            return labels.get(0).getFont().getSize() == displaySize
                    && labels.get(1).getFont().getSize() == fractionSize;
        });

    }

    private static long millis(String time) {

        String[] parts = time.split("[:.]");

        // For example, "01:02:03.456" splits into 01, 02, 03 and 456, giving ((1 * 60 + 2) * 60 +
        // 3) * 1000 + 456 = 3723456.
        return ((Long.parseLong(parts[0]) * 60 + Long.parseLong(parts[1])) * 60
                + Long.parseLong(parts[2])) * 1000 + Long.parseLong(parts[3]);

    }

}
