package com.galtavik.lightstopwatch.data;

import com.galtavik.lightstopwatch.entity.Run;

/**
 * Saves one run with all of its laps. It is meant to run on its own thread; a failure is only
 * printed.
 */
public class Saver implements Runnable {

    private final Run run;

    public Saver(Run run) {
        this.run = run;
    }

    @Override
    public void run() {

        try {

            Database.saveRun(run);

        } catch (Exception e) {

            // Only the message is printed; the thread that started the save is not told of the
            // failure.
            System.err.println(e.getMessage());

        }

    }

}
