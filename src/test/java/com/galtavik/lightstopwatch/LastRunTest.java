/*
 * Checks that a run stopped in one window comes back in the next window with the same display and
 * lap rows and only CLEAR enabled, and that it can then be cleared and restarted. It ends by
 * handing the window's observer a late load result while a new run is ticking.
 */
package com.galtavik.lightstopwatch;

import com.galtavik.lightstopwatch.data.LastLoader;
import com.galtavik.lightstopwatch.entity.Run;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.galtavik.lightstopwatch.StopWatchWindow.lastRun;
import static com.galtavik.lightstopwatch.StopWatchWindow.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

class LastRunTest {

    @BeforeAll
    static void emptyHome() throws Exception {
        StopWatchWindow.emptyHome();
    }

    @Test
    void theNextWindowShowsTheRunStoppedInTheLastOne() throws Exception {

        StopWatchWindow first = new StopWatchWindow();
        first.click("START");
        Thread.sleep(200);
        first.click("LAP");
        Thread.sleep(200);
        first.click("STOP");
        String display = first.display();
        List<String> rows = first.rows();
        first.dispose();

        // STOP saves on its own thread.
        waitFor(() -> {
            Run run = lastRun();
            // Two laps are expected: the LAP click and the closing row that STOP adds, as the
            // other window test also expects.
            return run != null && run.getLaps().size() == 2;
        });

        StopWatchWindow next = new StopWatchWindow();
        // The new window loads in the background, so its rows are polled rather than read once.
        waitFor(() -> rows.equals(next.rows()));
        assertEquals(display, next.display());
        assertEquals(List.of("CLEAR"), next.enabled());

        next.click("CLEAR");
        assertEquals(List.of(), next.rows());
        next.click("START");
        waitFor(() -> !"00:00:00.000".equals(next.display()));

        // A load that ends only after START leaves the new run running and stoppable.
        next.frame.update(new LastLoader(), lastRun());
        assertEquals(List.of("STOP", "LAP"), next.enabled());
        next.dispose();

    }

}
