/*
 * Wraps one LightStopWatch frame and runs each query and click on the Swing event thread through
 * onEdt, which blocks the test thread until the result is back. Components are found by walking
 * the frame's tree by type, and buttons by their text. Static helpers clear the home data folder,
 * read the last saved run on the calling thread, and poll a condition with a time limit.
 */
package com.galtavik.lightstopwatch;

import com.galtavik.lightstopwatch.data.LastLoader;
import com.galtavik.lightstopwatch.entity.Run;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.CellRendererPane;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * Test helper that drives a real LightStopWatch by walking its components on the event dispatch
 * thread.
 */
public class StopWatchWindow {

    /**
     * Package-private, so tests in this package can resize the frame and call its listener and
     * observer methods directly.
     */
    final LightStopWatch frame;

    /**
     * The tables are made before the window starts its own loader, so the two never race.
     */
    public StopWatchWindow() {

        lastRun();

        frame = onEdt(LightStopWatch::new);

    }

    /**
     * Each test class runs in its own JVM, so H2 has not opened the database yet.
     */
    public static void emptyHome() throws IOException {

        Path folder = new File(System.getProperty("user.home"), ".lightstopwatch").toPath();

        if (Files.exists(folder)) {
            try (Stream<Path> paths = Files.walk(folder)) {
                // Reverse order puts each entry before its parent directory, so every directory is
                // already empty by the time it is deleted.
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }

    }

    public static Run lastRun() {

        AtomicReference<Run> result = new AtomicReference<>();

        LastLoader loader = new LastLoader();
        loader.addObserver((o, arg) -> result.set((Run) arg));
        // run is called on this thread, so any observer has fired before it returns. When the load
        // fails, nothing is notified and null comes back, just as when no run is saved.
        loader.run();

        return result.get();

    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {

        // 200 tries, 50 ms apart, give the condition about ten seconds before the test fails.
        for (int i = 0; i < 200; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }

        fail("timed out");

    }

    public static <T> T onEdt(Callable<T> call) {

        FutureTask<T> task = new FutureTask<>(call);

        SwingUtilities.invokeLater(task);

        try {
            // get waits until the event thread has run the task, and an exception from the call
            // comes back wrapped and is rethrown as an AssertionError. Called from the event
            // thread itself, it would wait on itself, which is why labels, button and components
            // are used only inside other onEdt calls.
            return task.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }

    }

    public void dispose() {
        onEdt(() -> {
            frame.dispose();
            return null;
        });
    }

    public void click(String text) {
        onEdt(() -> {
            // doClick goes through the button model, so a disabled button fires no action.
            button(text).doClick();
            return null;
        });
    }

    public List<String> enabled() {
        // The fixed order START, STOP, LAP, CLEAR is the order that the tests' expected lists use.
        return onEdt(() -> Stream.of("START", "STOP", "LAP", "CLEAR")
                .filter(text -> button(text).isEnabled()).collect(Collectors.toList()));
    }

    /**
     * The display and the fraction joined as the lap table shows a time, e.g. "00:00:01.306".
     */
    public String display() {
        return onEdt(() -> labels().get(0).getText() + "." + labels().get(1).getText());
    }

    /**
     * The display label, then the fraction label.
     */
    public List<JLabel> labels() {
        return components(frame, JLabel.class);
    }

    public List<String> rows() {
        return onEdt(() -> {
            JTable table = components(frame, JTable.class).get(0);
            List<String> rows = new ArrayList<>();
            for (int row = 0; row < table.getRowCount(); row++) {
                // Each row reads as number, lap and total joined by single spaces, which the tests
                // split apart.
                rows.add(table.getValueAt(row, 0) + " " + table.getValueAt(row, 1) + " "
                        + table.getValueAt(row, 2));
            }
            return rows;
        });
    }

    public AbstractButton button(String text) {
        return components(frame, AbstractButton.class).stream()
                .filter(button -> text.equals(button.getText())).findFirst().orElseThrow();
    }

    /**
     * Depth first, leaving out the renderers that tables keep as children.
     */
    private static <T> List<T> components(Container parent, Class<T> type) {

        List<T> found = new ArrayList<>();

        for (Component c : parent.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            // Each component is added before its children, so results come in tree order, which
            // labels relies on.
            if (c instanceof Container && !(c instanceof CellRendererPane)) {
                found.addAll(components((Container) c, type));
            }
        }

        return found;

    }

}
