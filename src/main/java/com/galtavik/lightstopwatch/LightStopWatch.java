/*
 * Runs a desktop stopwatch window that counts elapsed milliseconds, records laps and keeps the
 * finished run in a database in the background. A Swing Timer fires on the event dispatch thread
 * and updates the display from the fields startTime, time and lastLapTime, which START, LAP, STOP
 * and CLEAR also read and reset. Each lap is appended to the current Run, and the lap table is
 * rebuilt from that Run after every change. STOP records a final lap and hands the Run to a Saver
 * thread. At startup a LastLoader thread reports the last saved run through the Observer callback,
 * and it is shown only if START has not been pressed by then.
 */
package com.galtavik.lightstopwatch;

import com.galtavik.lightstopwatch.data.LastLoader;
import com.galtavik.lightstopwatch.data.Saver;
import com.galtavik.lightstopwatch.entity.Lap;
import com.galtavik.lightstopwatch.entity.Run;
import com.galtavik.lightstopwatch.resource.RLoader;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URI;
import java.text.MessageFormat;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class LightStopWatch extends JFrame implements ActionListener,
        ComponentListener, Observer, WindowListener {

    private static final String TITLE = "LightStopWatch 1.0";

    /**
     * The three display sizes go with pnlDisplay widths of at most 600, 601 to 1000, and over 1000
     * pixels, as chosen in tuneFontSize().
     */
    private static final int DISPLAY_FONT_SIZE_1 = 36;
    private static final int DISPLAY_FONT_SIZE_2 = 48;
    private static final int DISPLAY_FONT_SIZE_3 = 72;

    /**
     * Not final on purpose: 0 means the label's default fraction size is not yet known, and the
     * first tuneFontSize() call stores it here so narrow windows get the original size back.
     */
    private static int FRACTION_FONT_SIZE_1 = 0;
    private static final int FRACTION_FONT_SIZE_2 = 24;
    private static final int FRACTION_FONT_SIZE_3 = 30;

    private JPanel pnlMain;
    private JPanel pnlTop;
    private JPanel pnlBottom;
    private JPanel pnlLeft;
    private JPanel pnlRight;
    private JPanel pnlCenter;
    private JPanel pnlDisplay;
    private JPanel pnlButtons;
    private JPanel pnlTable;
    private JLabel lblDisplay;
    private JLabel lblFraction;
    private JScrollPane scpLaps;
    private JTable tblLaps;
    private JButton btnStart;
    private JButton btnClear;
    private JButton btnStop;
    private JButton btnLap;

    /**
     * The long values are System.currentTimeMillis() readings, so time is the clock at the latest
     * timer tick and not the elapsed time; elapsed values come from subtracting startTime or
     * lastLapTime.
     */
    private Run run;
    private Timer timer;
    private long time;
    private long startTime;
    private long lastLapTime;

    /**
     * The first frame size seen on resize; minimumSizeSet stops the check once that size has
     * become the minimum.
     */
    private Dimension size;
    private boolean minimumSizeSet;

    /**
     * The look and feel is set before any component is created, since Swing components take their
     * UI delegates when they are constructed.
     */
    public LightStopWatch() throws HeadlessException {

        setLookAndFeel();

        setIcon();

        setTitle(TITLE);

        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        createComponents();

        initComponents();

        setVisible(true);

        pack();

    }

    /**
     * Nimbus is used only if it is installed; otherwise the default look and feel stays, and a
     * failure while switching is shown as a warning dialog.
     */
    private void setLookAndFeel() {
        try {

            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }

         } catch (ClassNotFoundException |
                InstantiationException |
                IllegalAccessException |
                UnsupportedLookAndFeelException e) {

            handleWarning(e);

        }
    }

    private void handleWarning(Exception e) {
        JOptionPane.showMessageDialog(this, e.getMessage(), "Warning", JOptionPane.WARNING_MESSAGE);
    }

    /**
     * The layout puts the HH:MM:SS label above the milliseconds label at the top of the centre,
     * the lap table below them, and the button row in the south.
     */
    private void createComponents() {

        pnlMain = new JPanel(new BorderLayout());
        pnlTop = new JPanel(new BorderLayout());
        pnlBottom = new JPanel(new BorderLayout());
        pnlLeft = new JPanel(new BorderLayout());
        pnlRight = new JPanel(new BorderLayout());
        pnlCenter = new JPanel(new BorderLayout());
        pnlTable = new JPanel(new BorderLayout());

        pnlMain.add(pnlTop, BorderLayout.NORTH);
        pnlMain.add(pnlBottom, BorderLayout.SOUTH);
        pnlMain.add(pnlLeft, BorderLayout.WEST);
        pnlMain.add(pnlRight, BorderLayout.EAST);
        pnlMain.add(pnlCenter, BorderLayout.CENTER);

        pnlDisplay = new JPanel(new BorderLayout());
        lblDisplay = new JLabel("", JLabel.CENTER);
        lblFraction = new JLabel("", JLabel.CENTER);

        pnlDisplay.add(lblDisplay, BorderLayout.CENTER);
        pnlDisplay.add(lblFraction, BorderLayout.SOUTH);

        pnlCenter.add(pnlDisplay, BorderLayout.NORTH);

        btnStart = new JButton("START");
        btnStop = new JButton("STOP");
        btnClear = new JButton("CLEAR");
        btnLap = new JButton("LAP");
        pnlButtons = new JPanel(new FlowLayout());
        pnlButtons.add(btnStart);
        pnlButtons.add(btnStop);
        pnlButtons.add(btnLap);
        pnlButtons.add(btnClear);

        // This replaces pnlBottom in the SOUTH slot, because a BorderLayout region holds one
        // component at a time.
        pnlMain.add(pnlButtons, BorderLayout.SOUTH);

        pnlCenter.add(pnlTable, BorderLayout.CENTER);

        getContentPane().add(pnlMain);

    }

    /**
     * Starts a fresh empty Run and zeroes all three clock fields, leaving only START enabled.
     */
    private void clear() {

        run = new Run();

        showTable();

        showTime(0);

        startTime = 0;
        time = 0;
        lastLapTime = 0;

        btnStart.setEnabled(true);
        btnStop.setEnabled(false);
        btnClear.setEnabled(false);
        btnLap.setEnabled(false);

    }

    /**
     * Splits milliseconds into fields, e.g. 3723456 gives fraction 456, then 3723 s gives seconds
     * 3, then 62 min gives minutes 2 and hours 1, shown as "01:02:03" and "456"; hours are not
     * wrapped, so 100 or more shows three digits.
     */
    private void showTime(long time) {

        if (time == 0) {

            lblDisplay.setText(MessageFormat.format(
                    "{0}:{1}:{2}",
                    "00", "00", "00"));

            lblFraction.setText("000");

        } else {

            long fraction = time % 1000;

            time = time / 1000;

            long seconds = time % 60;

            time = time / 60;

            long minutes = time % 60;

            long hours = time / 60;

            lblDisplay.setText(MessageFormat.format(
                    "{0}:{1}:{2}",
                    String.format("%02d", hours),
                    String.format("%02d", minutes),
                    String.format("%02d", seconds)));

            lblFraction.setText(String.format("%03d", fraction));

        }

    }

    /**
     * clear() runs first so run is never null when a lap or stop happens. The last saved run may
     * then replace it, once loaded, if START has not been pressed.
     */
    private void initComponents() {

        clear();

        // Only the main display gets an explicit font here; the fraction label keeps its default
        // until the first resize.
        lblDisplay.setFont(new Font("Arial", Font.BOLD, DISPLAY_FONT_SIZE_1));

        btnStart.addActionListener(this);
        btnStop.addActionListener(this);
        btnClear.addActionListener(this);
        btnLap.addActionListener(this);

        btnClear.setEnabled(false);
        btnStop.setEnabled(false);
        btnLap.setEnabled(false);

        addComponentListener(this);
        addWindowListener(this);

        loadLastRun();

    }

    /**
     * A new Timer with a 1 ms delay is made on each START, and its ticks reach actionPerformed on
     * the event dispatch thread. Once it exists, update() ignores a run that loads late. startTime
     * and lastLapTime get the same instant, so the first lap is measured from the start.
     */
    private void start() {

        timer = new Timer(1, this);
        timer.start();

        startTime = System.currentTimeMillis();
        lastLapTime = startTime;

        btnStart.setEnabled(false);
        btnStop.setEnabled(true);
        btnLap.setEnabled(true);

    }

    /**
     * Events are told apart by source identity, since the frame is the listener for the timer and
     * all four buttons.
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        if (e.getSource() == timer) {

            // Stores the absolute clock reading; lap() and stop() later reuse this last tick value
            // instead of reading the clock again.
            time = System.currentTimeMillis();
            showTime(time - startTime);

        } else if (e.getSource() == btnStart) {

            start();

        } else if (e.getSource() == btnStop) {

            stop();

        } else if (e.getSource() == btnClear) {

            clear();

        } else if (e.getSource() == btnLap) {

            lap();

        }

    }

    /**
     * Returns early if START was never pressed or the timer is already stopped. The final lap and
     * the saved duration both end at the last tick's time, not at the instant of the click.
     */
    private void stop() {

        if (timer == null || !timer.isRunning()) {
            return;
        }

        timer.stop();

        btnClear.setEnabled(true);
        btnStop.setEnabled(false);
        btnLap.setEnabled(false);

        lap();

        // Before any tick time is still 0 from clear(), so time - startTime is negative and the
        // run is not saved.
        if (run == null || (time - startTime) <= 0) {

            return;

        }

        run.setDuration(time - startTime);

        save(run);

    }

    /**
     * Duration is measured from the previous lap and total duration from the start; e.g. start
     * 10000 and laps at ticks 12500 and 15000 give 2500/2500, then 2500/5000.
     */
    private void lap() {

        Lap lap = new Lap();

        lap.setDuration(time - lastLapTime);
        lap.setTotalDuration(time - startTime);

        lastLapTime = time;

        run.getLaps().add(lap);

        showTable();

    }

    /**
     * A new model, table and scroll pane are built from the current run each time; the old
     * children are removed first, and hiding and showing the panel makes it lay out and repaint
     * the new table.
     */
    private void showTable() {

        LapTableModel lapTableModel = new LapTableModel(run);

        tblLaps = new JTable(lapTableModel);

        scpLaps = new JScrollPane(tblLaps);

        while (pnlTable.getComponents().length > 0) {
            pnlTable.remove(0);
        }

        pnlTable.add(scpLaps, BorderLayout.CENTER);

        pnlTable.setVisible(false);
        pnlTable.setVisible(true);
        
    }

    private void setIcon() {

        // icon.png is looked up relative to the RLoader class's package on the classpath.
        Image icon = new ImageIcon(RLoader.class.getResource("icon.png")).getImage();

        setIconImage(icon);

    }

    /**
     * Each save runs on its own new thread, so database work does not block the event dispatch
     * thread.
     */
    private void save(Run run) {

        Saver saver = new Saver(run);

        new Thread(saver).start();

    }

    @Override
    public void componentResized(ComponentEvent e) {

        // Events from other components are ignored; only resizes of the frame itself adjust the
        // minimum size and fonts.
        if (e.getSource() == this) {

            calculateAndSetMinimumSize();
            tuneFontSize();

        }

    }

    @Override
    public void componentMoved(ComponentEvent e) {
    }

    @Override
    public void componentShown(ComponentEvent e) {
    }

    @Override
    public void componentHidden(ComponentEvent e) {
    }

    /**
     * Picks sizes from the display panel's current width, e.g. a width of 800 takes the middle
     * pair, 48 for the time and 24 for the fraction.
     */
    private void tuneFontSize() {

        Dimension size = pnlDisplay.getSize();

        Font font = lblDisplay.getFont();

        Font fractionFont = lblFraction.getFont();

        if (FRACTION_FONT_SIZE_1 == 0) {
            FRACTION_FONT_SIZE_1 = fractionFont.getSize();
        }

        if (size.getWidth() > 1000) {

            lblDisplay.setFont(new Font(font.getFamily(), font.getStyle(),
                    DISPLAY_FONT_SIZE_3));

            lblFraction.setFont(new Font(fractionFont.getFamily(),
                    fractionFont.getStyle(),
                    FRACTION_FONT_SIZE_3));

        } else if (size.getWidth() > 600) {

            lblDisplay.setFont(new Font(font.getFamily(), font.getStyle(),
                    LightStopWatch.DISPLAY_FONT_SIZE_2));

            lblFraction.setFont(new Font(fractionFont.getFamily(),
                    fractionFont.getStyle(),
                    FRACTION_FONT_SIZE_2));

        } else {

            lblDisplay.setFont(new Font(font.getFamily(), font.getStyle(),
                    LightStopWatch.DISPLAY_FONT_SIZE_1));

            lblFraction.setFont(new Font(fractionFont.getFamily(),
                    fractionFont.getStyle(),
                    FRACTION_FONT_SIZE_1));

        }

    }

    /**
     * The first resize records the frame size; a later resize reporting exactly the same width and
     * height makes it the minimum, e.g. 400x300 seen twice. A different size leaves the recorded
     * one in place and the check continues.
     */
    private void calculateAndSetMinimumSize() {

        if (!minimumSizeSet) {

            if (size == null) {

                size = getSize();

            } else {

                Dimension currentSize = getSize();

                if (currentSize.getHeight() == size.getHeight()
                        && currentSize.getWidth() == size.getWidth()) {

                    setMinimumSize(size);

                    minimumSizeSet = true;

                }

            }

        }

    }

    /**
     * The result arrives later through update(), called from the loader's thread.
     */
    private void loadLastRun() {

        LastLoader lastLoader = new LastLoader();
        lastLoader.addObserver(this);
        new Thread(lastLoader).start();

    }

    /**
     * This is called on the loader's thread, so the run is shown on the event dispatch thread, and
     * only if START has not been pressed yet. A loaded run is shown as finished: only CLEAR is
     * enabled, so START needs a CLEAR first.
     */
    @Override
    public void update(Observable o, Object arg) {
        
        if (o instanceof LastLoader) {
            
            if (arg != null && arg instanceof Run) {
                
                SwingUtilities.invokeLater(() -> {

                    // A non-null timer means START was pressed, even if the run has since been
                    // stopped, so the loaded run must not replace the run the user made.
                    if (timer != null) {
                        return;
                    }

                    run = (Run) arg;

                    showRun();

                    btnClear.setEnabled(true);
                    btnStop.setEnabled(false);
                    btnStart.setEnabled(false);
                    btnLap.setEnabled(false);

                    showTable();

                });
                
            }
            
        }
        
    }

    private void showRun() {

        showTime(run.getDuration());

    }

    @Override
    public void windowOpened(WindowEvent e) {
    }

    /**
     * Window listeners run before the frame's EXIT_ON_CLOSE handling ends the program.
     */
    @Override
    public void windowClosing(WindowEvent e) {
        
        openHomepage();
        
    }

    @Override
    public void windowClosed(WindowEvent e) {
    }

    @Override
    public void windowIconified(WindowEvent e) {
    }

    @Override
    public void windowDeiconified(WindowEvent e) {
    }

    @Override
    public void windowActivated(WindowEvent e) {
    }

    @Override
    public void windowDeactivated(WindowEvent e) {
    }

    /**
     * The page opens only if nextBoolean() is true and a second draw from 0 to 99 is above 50,
     * which holds for 49 of the 100 values.
     */
    private void openHomepage() {
        
        Random random = new Random(System.currentTimeMillis());
        if (random.nextBoolean()) {
            random = new Random(System.currentTimeMillis());
            if (random.nextInt(100) > 50) {
                openURL("http://timer-homepage.example/");
            }
        }
        
    }
    
    /**
     * If the desktop or its browse action is unsupported it returns without opening anything; any
     * failure while parsing or browsing is printed to standard error.
     */
    public static void openURL(String url) {
        
        if (!Desktop.isDesktopSupported()) {
            System.out.println("not");
            return;
        }

        Desktop desktop = Desktop.getDesktop();
        if (!desktop.isSupported(Desktop.Action.BROWSE)) {
            return;
        }
        
        try {

            URI uri = new URI(url);
            desktop.browse(uri);
            
        } catch (Exception e) {
            
            System.err.println(e.getMessage());
            
        }
        
    }

}
