/*
 * A Swing form that edits the cleanup settings held by a LoggingCleanUpHelper: a log directory, a
 * backup log directory, two day limits, a zip toggle, and the delay, interval and time unit of the
 * cleanup task. Each constructor first builds the widgets in initComponents and then ties them to
 * the helper in initBindings. Each binding reads its value through this panel's cfg property, so
 * edits flow into the helper and the helper's values flow back. setCfg fires a "cfg" event so the
 * bindings follow a replacement helper. The "..." buttons open a directory chooser that writes a
 * relativized path into the helper and remembers the last selection in user Preferences.
 */
package de.bririvan.smartutils.logging;

import de.bririvan.smartutils.io.file.FileAndPathHelper;

import java.awt.HeadlessException;
import java.io.File;
import java.util.Properties;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;

public class LoggingCleanUpPanel
		extends JPanel
{

	/**
	 * Per-user preference node for this class's package; selectFile keeps one key per directory
	 * button here, holding that button's last chosen directory.
	 */
	private final Preferences prefs = Preferences.userNodeForPackage(LoggingCleanUpPanel.class);
	/**
	 * Every constructor first creates this default helper, which receives this panel; the
	 * constructor that takes a helper then replaces it, so in that case the default is discarded.
	 */
	private LoggingCleanUpHelper cfg = new LoggingCleanUpHelper(this);
	/**
	 * Updated only through setChanged, which also fires the "changed" event.
	 */
	private boolean changed = false;

	// <editor-fold defaultstate="collapsed" desc="Component declaration">
	private javax.swing.JButton backLogDirbtn;
	private javax.swing.JLabel backLogDirlbl;
	private javax.swing.JTextField backLogDirtxt;
	private javax.swing.JLabel cleanupDelaylbl;
	private javax.swing.JSpinner cleanupDelayspinner;
	private javax.swing.JLabel cleanupIntervallbl;
	private javax.swing.JSpinner cleanupIntervalspinner;
	private javax.swing.JComboBox<String> cleanupTimeUnitcmbbox;
	private javax.swing.JLabel cleanupTimeUnitlbl;
	private javax.swing.JLabel cleanuplbl;
	private javax.swing.JButton logDirbtn;
	private javax.swing.JLabel logDirlbl;
	private javax.swing.JTextField logDirtxt;
	private javax.swing.JLabel maxDaysZiplbl;
	private javax.swing.JSpinner maxDaysZipspinner;
	private javax.swing.JLabel maxDayslbl;
	private javax.swing.JSpinner maxDaysspinner;
	private javax.swing.JCheckBox zipOlderFilescheckbox;
	// </editor-fold>

	public LoggingCleanUpPanel ()
	{
		// initComponents must run before initBindings, because the bindings target the widget
		// fields, which stay null until they are created.
		initComponents();
		initBindings();
	}

	public LoggingCleanUpPanel (LoggingCleanUpHelper cfg)
	{
		// The helper is assigned before the bindings exist, so the first bind reads its values
		// directly and no "cfg" event is needed.
		this.cfg = cfg;
		initComponents();
		initBindings();
	}

	public LoggingCleanUpPanel (Properties p)
	{
		// A null Properties leaves the default helper's values in place.
		if (p != null)
		{
			// The values are loaded before any widget exists, so it is the first bind that shows
			// them.
			cfg.load(p);
		}
		initComponents();
		initBindings();
	}

	public LoggingCleanUpHelper getCfg ()
	{
		return cfg;
	}

	public void setCfg (LoggingCleanUpHelper cfg)
	{
		// The event moves the bindings, which watch the path through cfg, to the new helper.
		final LoggingCleanUpHelper oldCfg = this.cfg;
		this.cfg = cfg;
		firePropertyChange("cfg", oldCfg, cfg);
	}

	public void loadFromProperties (Properties p)
	{
		// Loads into the helper that is already bound rather than into a new one, so no "cfg"
		// event fires and the bindings keep the same source object.
		cfg.load(p);
	}

	public void saveInProperties (Properties p)
	{
		// Through the READ_WRITE bindings, edits in the widgets have already been written into the
		// helper, so saving the helper captures them.
		cfg.save(p);
	}

	public boolean isChanged ()
	{
		return changed;
	}

	public void setChanged (boolean changed)
	{
		// Property events are fired only on the event dispatch thread. A call from another thread
		// is queued there, so isChanged may still return the old value right after such a call.
		if (SwingUtilities.isEventDispatchThread())
		{
			final boolean oldChanged = this.changed;
			this.changed = changed;
			// If the old and new values are equal, firePropertyChange sends nothing, so setting
			// the same value repeatedly notifies only once.
			firePropertyChange("changed", oldChanged, changed);
		}
		else
		{
			// The lambda captures the argument and re-enters this method on the event thread,
			// where the first branch runs.
			SwingUtilities.invokeLater(() -> setChanged(changed));
		}
	}

	/**
	 * The source of every binding is this panel with an EL path through cfg. Each binding
	 * therefore reacts both to the "cfg" event from setCfg and to the helper's own property
	 * events. READ_WRITE also copies each widget edit back into the helper.
	 */
	private void initBindings ()
	{
		BindingGroup bindingGroup = new BindingGroup();

		Binding logDirBinding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
				this,
				ELProperty.create("${cfg.logDirString}"),
				logDirtxt,
				BeanProperty.create("text"));
		bindingGroup.addBinding(logDirBinding);
		Binding beanBinding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
				this,
				ELProperty.create("${cfg.backupLogDirString}"),
				backLogDirtxt,
				BeanProperty.create("text"));
		bindingGroup.addBinding(beanBinding);
		beanBinding = Bindings.createAutoBinding(
				AutoBinding.UpdateStrategy.READ_WRITE,
				this,
				ELProperty.create("${cfg.daysInRootDir}"),
				maxDaysspinner,
				BeanProperty.create("value"));
		bindingGroup.addBinding(beanBinding);
		beanBinding = Bindings.createAutoBinding(
				AutoBinding.UpdateStrategy.READ_WRITE,
				this,
				ELProperty.create("${cfg.maxDaysZipOlderFiles}"),
				maxDaysZipspinner,
				BeanProperty.create("value"));
		bindingGroup.addBinding(beanBinding);
		beanBinding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
				this,
				ELProperty.create("${cfg.zipOlderFiles}"),
				zipOlderFilescheckbox,
				BeanProperty.create("selected"));
		bindingGroup.addBinding(beanBinding);
		beanBinding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
				this,
				ELProperty.create("${cfg.delay}"),
				cleanupDelayspinner,
				BeanProperty.create("value"));
		bindingGroup.addBinding(beanBinding);
		beanBinding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
				this,
				ELProperty.create("${cfg.interval}"),
				cleanupIntervalspinner,
				BeanProperty.create("value"));
		bindingGroup.addBinding(beanBinding);
		// The combo items are plain strings, so an edit here passes one of its five names to
		// cfg.timeUnit.
		beanBinding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
				this,
				ELProperty.create("${cfg.timeUnit}"),
				cleanupTimeUnitcmbbox,
				BeanProperty.create("selectedItem"));
		bindingGroup.addBinding(beanBinding);

		// Nothing is synchronised until this call. On bind, each READ_WRITE binding copies the
		// helper's value into its widget, replacing the defaults set in initComponents (for
		// example spinner value 10 or combo index 2).
		bindingGroup.bind();
	}

	/**
	 * preference is the Preferences key that remembers the last directory for this button; backup
	 * chooses whether the result goes to the backup directory or the log directory of the helper.
	 */
	private void selectFile (String preference, boolean backup)
	{
		try
		{
			JFileChooser chooser = new JFileChooser();
			// When the key has never been stored, the chooser opens at ".", the working directory.
			String lastDirectory = prefs.get(preference, ".");
			chooser.setCurrentDirectory(new File(lastDirectory));
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			chooser.setApproveButtonText("Choose directory");
			int result = chooser.showOpenDialog(this);
			// If the dialog is cancelled or closed, neither the helper nor the stored preference
			// changes.
			if (result == JFileChooser.APPROVE_OPTION)
			{
				File selected = chooser.getSelectedFile();
				// The helper receives the path converted by FileAndPathHelper.relativize, while
				// the preference below keeps the unconverted path, so the next chooser opens at
				// exactly that directory.
				String relativePath = FileAndPathHelper.relativize(selected.getPath());
				if (backup)
				{
					cfg.setBackupLogDirString(relativePath);
				}
				else
				{
					cfg.setLogDirString(relativePath);
				}
				// Concatenating with "" yields File.toString, which is the file's path string.
				prefs.put(preference, "" + selected);
			}
		}
		catch (HeadlessException ex)
		{
			JOptionPane.showMessageDialog(null,
					ex.getMessage(),
					"ERROR",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="initComponents">                          
	private void initComponents ()
	{

		logDirlbl = new javax.swing.JLabel();
		logDirtxt = new javax.swing.JTextField();
		logDirbtn = new javax.swing.JButton();
		backLogDirlbl = new javax.swing.JLabel();
		backLogDirtxt = new javax.swing.JTextField();
		backLogDirbtn = new javax.swing.JButton();
		maxDayslbl = new javax.swing.JLabel();
		maxDaysspinner = new javax.swing.JSpinner();
		maxDaysZiplbl = new javax.swing.JLabel();
		maxDaysZipspinner = new javax.swing.JSpinner();
		zipOlderFilescheckbox = new javax.swing.JCheckBox();
		cleanuplbl = new javax.swing.JLabel();
		cleanupDelaylbl = new javax.swing.JLabel();
		cleanupDelayspinner = new javax.swing.JSpinner();
		cleanupIntervallbl = new javax.swing.JLabel();
		cleanupIntervalspinner = new javax.swing.JSpinner();
		cleanupTimeUnitlbl = new javax.swing.JLabel();
		cleanupTimeUnitcmbbox = new javax.swing.JComboBox<>();

		logDirlbl.setText("Log directory: \ud83d\udec8");
		logDirlbl.setToolTipText("Log directory to clean up.");

		logDirbtn.setText("...");
		logDirbtn.addActionListener((java.awt.event.ActionEvent evt) ->
		{
			logDirbtnActionPerformed(evt);
		});

		backLogDirlbl.setText("Backup log directory: \ud83d\udec8");
		backLogDirlbl.setToolTipText("Backup log directory to clean up");

		backLogDirbtn.setText("...");
		backLogDirbtn.addActionListener((java.awt.event.ActionEvent evt) ->
		{
			backLogDirbtnActionPerformed(evt);
		});

		maxDayslbl.setText("Max days in log directory: \ud83d\udec8");
		maxDayslbl.setToolTipText("Log file age limit, before they are zipped.");

		// Start value 10, minimum 0, no maximum, step 1; after bind, the value shown comes from
		// cfg.daysInRootDir instead.
		maxDaysspinner.setModel(new javax.swing.SpinnerNumberModel(10, 0, null, 1));

		maxDaysZiplbl.setText("Max days for zipped logs: \ud83d\udec8");
		maxDaysZiplbl.setToolTipText("Zip file age limit, before they are deleted.");

		// The minimum is 1 here, whereas the log-directory spinner above accepts 0.
		maxDaysZipspinner.setModel(new javax.swing.SpinnerNumberModel(30, 1, null, 1));

		zipOlderFilescheckbox.setText("Zip older files \ud83d\udec8");
		zipOlderFilescheckbox.setToolTipText("Check to zip old log files that exceed max days.");

		cleanuplbl.setText("Cleanup task:");

		cleanupDelaylbl.setText("Delay: \ud83d\udec8");
		cleanupDelaylbl.setToolTipText("Delay before first cleanup");

		// The null minimum and maximum leave the delay unbounded in both directions, unlike the
		// other spinners.
		cleanupDelayspinner.setModel(new javax.swing.SpinnerNumberModel(1, null, null, 1));

		cleanupIntervallbl.setText("Interval: \ud83d\udec8");
		cleanupIntervallbl.setToolTipText("Cleanup task frequency");

		// The minimum of 1 keeps the interval spinner from reaching zero or going negative.
		cleanupIntervalspinner.setModel(new javax.swing.SpinnerNumberModel(30, 1, null, 1));

		cleanupTimeUnitlbl.setText("Time unit: \ud83d\udec8");
		cleanupTimeUnitlbl.setToolTipText("Time unit for delay and interval");

		cleanupTimeUnitcmbbox.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]
		{
			"MILLISECONDS", "SECONDS", "MINUTES", "HOURS", "DAYS"
		}));
		// Index 2 preselects "MINUTES" until bind replaces it with the helper's timeUnit.
		cleanupTimeUnitcmbbox.setSelectedIndex(2);

		// Horizontally, the two text fields stretch with their "..." buttons at the right, the
		// labels and spinners stack on the left, and delay, interval and time unit sit side by
		// side with gaps of 28 and 31 pixels.
		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addGroup(javax.swing.GroupLayout.Alignment.TRAILING,
										layout.createSequentialGroup()
										.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
												.addComponent(backLogDirtxt)
												.addComponent(logDirtxt))
										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
												.addComponent(logDirbtn, javax.swing.GroupLayout.Alignment.TRAILING)
												.addComponent(backLogDirbtn, javax.swing.GroupLayout.Alignment.TRAILING)))
								.addGroup(layout.createSequentialGroup()
										.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
												.addComponent(logDirlbl)
												.addComponent(backLogDirlbl)
												.addComponent(maxDayslbl)
												.addComponent(maxDaysspinner, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
												.addComponent(maxDaysZipspinner, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
												.addComponent(maxDaysZiplbl)
												.addComponent(cleanuplbl)
												.addComponent(zipOlderFilescheckbox)
												.addGroup(layout.createSequentialGroup()
														.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
																.addComponent(cleanupDelayspinner)
																.addComponent(cleanupDelaylbl, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
														.addGap(28, 28, 28)
														.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
																.addComponent(cleanupIntervallbl, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
																.addComponent(cleanupIntervalspinner))
														.addGap(31, 31, 31)
														.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
																.addComponent(cleanupTimeUnitcmbbox, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
																.addComponent(cleanupTimeUnitlbl, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
										)
										.addGap(0, 0, Short.MAX_VALUE)))
						.addContainerGap())
		);
		// Vertically, each label sits above its control, and the three cleanup labels and their
		// three controls each share one baseline row.
		layout.setVerticalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(logDirlbl)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(logDirtxt, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
								.addComponent(logDirbtn))
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(backLogDirlbl)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(backLogDirtxt, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
								.addComponent(backLogDirbtn))
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(maxDayslbl)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(maxDaysspinner, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(maxDaysZiplbl)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(maxDaysZipspinner, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addGap(18, 18, 18)
						.addComponent(zipOlderFilescheckbox)
						.addGap(18, 18, 18)
						.addComponent(cleanuplbl)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(cleanupDelaylbl)
								.addComponent(cleanupIntervallbl)
								.addComponent(cleanupTimeUnitlbl))
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(cleanupDelayspinner, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
								.addComponent(cleanupIntervalspinner, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
								.addComponent(cleanupTimeUnitcmbbox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
						.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
	}// </editor-fold>                        

	/**
	 * Uses a key separate from the backup button's key, so each button reopens at its own last
	 * directory.
	 */
	private void logDirbtnActionPerformed (java.awt.event.ActionEvent evt)
	{
		selectFile("cleanUpTaskLogDir", false);
	}

	/**
	 * The true flag makes selectFile write to the helper's backup directory rather than the log
	 * directory.
	 */
	private void backLogDirbtnActionPerformed (java.awt.event.ActionEvent evt)
	{
		selectFile("cleanUpTaskBackupLogDir", true);
	}
}
