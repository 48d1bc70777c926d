package com.galtavik.lightstopwatch.data;

import com.galtavik.lightstopwatch.entity.Run;

import java.util.Observable;

/**
 * Loads the last saved run and hands it to the observers, or null when there is none. It is meant
 * to run on its own thread; a failure is only printed and notifies no one.
 */
public class LastLoader extends Observable implements Runnable {

    @Override
    public void run() {

        try {

            Run run = Database.loadLastRun();

            // Without setChanged, notifyObservers does nothing and no observer would see the run.
            setChanged();

            notifyObservers(run);

        } catch (Exception e) {

            System.err.println(e.getMessage());

        }

    }

}
