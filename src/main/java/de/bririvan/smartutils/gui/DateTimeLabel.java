/*
 * Label that shows the current date and time and refreshes it about once a second from a daemon
 * Timer, handing each update to the Swing event thread. The default constructor uses the locale's
 * short date and time format and swaps its first ", " for " - "; the other constructors use the
 * given pattern or format unchanged.
 */
package de.bririvan.smartutils.gui;

import java.awt.Color;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class DateTimeLabel extends JLabel {

    private final DateFormat dateFormat;
    private boolean replaceSeparator = false;

    public DateTimeLabel() {
        this(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault()));
        replaceSeparator = true;
    }

    public DateTimeLabel(String dateTimePattern) {
        this(new SimpleDateFormat(dateTimePattern));
    }

    public DateTimeLabel(DateFormat format) {
        super.setForeground(new Color(0, 102, 102));
        dateFormat = format;
        // A daemon thread, so the clock does not keep the application running.
        Timer timer = new Timer(true);
        SwingUtilities.invokeLater(() ->
                timer.scheduleAtFixedRate(new TimerTask() {

                    @Override
                    public void run() {
                        // The label is read and set on the event thread.
                        SwingUtilities.invokeLater(() -> {
                            // Hidden labels skip the update, but the timer keeps ticking.
                            if(!DateTimeLabel.this.isVisible()) {
                                return;
                            }
                            String dateString = dateFormat.format(new Date());
                            if(replaceSeparator) {
                                dateString = dateString.replaceFirst(", ", " - ");
                            }
                            // Setting the text only on change avoids a repaint every second when
                            // the format shows no seconds, as the default short format does.
                            if(!DateTimeLabel.this.getText().equals(dateString)) {
                                DateTimeLabel.this.setText(dateString);
                            }
                        });
                    }
                }, 0L, 1000L));
    }
}
