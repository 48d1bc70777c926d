package com.galtavik.lightstopwatch;

import com.galtavik.lightstopwatch.entity.Lap;
import com.galtavik.lightstopwatch.entity.Run;

import javax.swing.table.AbstractTableModel;

/**
 * Read-only table over the laps of a run: one row a lap, with its number, its duration and its
 * total duration, each shown as H:M:S and a three-digit fraction.
 */
public class LapTableModel extends AbstractTableModel {

    private static final String[] COLUMNS = {"#", "Lap", "Total"};

    private final Run run;

    public LapTableModel(Run run) {
        this.run = run;
    }

    @Override
    public int getRowCount() {
        // Rows are read straight from the run's lap list on each call, so the count follows that
        // list as laps are added or cleared.
        return run.getLaps().size();
    }

    @Override
    public int getColumnCount() {
        return COLUMNS.length;
    }

    @Override
    public String getColumnName(int column) {
        return COLUMNS[column];
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {

        Lap lap = run.getLaps().get(rowIndex);

        if (columnIndex == 0) {
            // Lap numbers count from 1 while rows count from 0.
            return rowIndex + 1;
        }

        // Column 1 is the lap's own duration and column 2 its total from the start.
        return format(columnIndex == 1 ? lap.getDuration() : lap.getTotalDuration());

    }

    /**
     * For example, 3723456 ms gives "01:02:03.456", as the window's display shows it.
     */
    private static String format(long time) {

        // Hours are not wrapped at 24, so 100 hours or more print with three digits.
        return String.format("%02d:%02d:%02d.%03d",
                time / 3600000, time / 60000 % 60, time / 1000 % 60, time % 1000);

    }

}
