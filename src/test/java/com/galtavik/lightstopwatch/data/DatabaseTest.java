/*
 * Saves two runs through Saver and reads the last one back through LastLoader, each on its own
 * thread that is joined before going on. It then checks that only the later run returns, with its
 * laps in order, and that no other database session stays open.
 */
package com.galtavik.lightstopwatch.data;

import com.galtavik.lightstopwatch.StopWatchWindow;
import com.galtavik.lightstopwatch.entity.Lap;
import com.galtavik.lightstopwatch.entity.Run;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class DatabaseTest {

    @BeforeAll
    static void emptyHome() throws Exception {
        StopWatchWindow.emptyHome();
    }

    @Test
    void loadsTheLastSavedRunWithItsLaps() throws Exception {

        // With nothing saved, the observer is handed null.
        assertEquals(List.of("null"), load());

        save(run(1000, 300, 700));
        save(run(5000, 2000, 3000));

        // The later run: its duration, then each lap as its duration and running total.
        assertEquals(List.of("5000", "2000 2000", "3000 5000"), load());

        // Every save and load closes its connections, so this one is the only session.
        try (Connection conn = Database.openConnection();
                ResultSet sessions = conn.createStatement().executeQuery(
                        "SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS")) {
            sessions.next();
            assertEquals(1, sessions.getInt(1));
        }

    }

    private static Run run(long duration, long... lapDurations) {

        Run run = new Run();
        run.setDuration(duration);

        long total = 0;

        for (long lapDuration : lapDurations) {
            // Totals are a running sum, so laps of 2000 and 3000 get totals of 2000 and 5000.
            total += lapDuration;
            Lap lap = new Lap();
            lap.setDuration(lapDuration);
            lap.setTotalDuration(total);
            run.getLaps().add(lap);
        }

        return run;

    }

    private static void save(Run run) throws InterruptedException {

        Thread thread = new Thread(new Saver(run));
        thread.start();
        // Saver only prints a failure, so a failed save shows up in the next load's result, not
        // here.
        thread.join();

    }

    /**
     * What the observer is handed: "null", or the run's duration and then each lap's durations.
     */
    private static List<String> load() throws InterruptedException {

        List<String> seen = new ArrayList<>();

        LastLoader loader = new LastLoader();
        loader.addObserver((o, arg) -> {
            Run run = (Run) arg;
            seen.add(run == null ? "null" : String.valueOf(run.getDuration()));
            if (run != null) {
                run.getLaps().forEach(lap -> seen.add(lap.getDuration() + " " + lap.getTotalDuration()));
            }
        });

        Thread thread = new Thread(loader);
        thread.start();
        // join also makes the observer's additions from the loader thread visible here.
        thread.join();

        return seen;

    }

}
