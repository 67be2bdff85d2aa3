/*
 * A Swing window for searching every non-zip file under ./logs and its subfolders, either for free
 * text or for a transaction ID, where an ID is whatever stands between angle brackets on a line
 * that starts with a yyyy-MM-dd date. A search first turns the text into a set of IDs. It then
 * gathers each ID's lines per file and fills the list with the IDs, ordered by their earliest
 * timestamp. Loading a list entry fills the tabs with panels built during the search: a
 * time-merged view of all files first, then one panel per file. The shared transactions map is
 * cleared when a search starts, filled by search4transactions and read by doLoad; searchText holds
 * the last input and is handed to every LogPanel.
 */
package de.bririvan.log_manager.gui;

import com.formdev.flatlaf.FlatDarkLaf;

import de.bririvan.smartutils.gui.progressbar.ProgressBarCircle;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * The search fields sit at the top, the log tabs fill the centre and the transaction list with its
 * load button sits on the left.
 */
public class LogManagerMain extends javax.swing.JFrame {

	/**
	 * A relative path, so it resolves against the working directory; if it is missing or not a
	 * directory, every search finds nothing.
	 */
	final File searchDir = new File("./logs");
	/**
	 * Model behind jListTransactions; it holds the transaction IDs of the last search, earliest
	 * first.
	 */
	final DefaultListModel dlm = new DefaultListModel<>();
	
	/**
	 * Maps each listed transaction ID to its panels, with the combined view at index 0, so doLoad
	 * can show them without reading the files again.
	 */
	private final Map<String,List<LogPanel>> transactions = new HashMap<>();
	/**
	 * Set by each search before the panels are built, because search4transactions and
	 * addCombinedLogTab pass it to every LogPanel they create.
	 */
	private String searchText=null;
    /**
     * Creates new form LogManagerMain
     */
    public LogManagerMain() {
		
        initComponents();
		// A null argument centres the packed window on the screen.
		setLocationRelativeTo(null);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        topPanel = new javax.swing.JPanel();
        searchPanel = new javax.swing.JPanel();
        jLabelSearch = new javax.swing.JLabel();
        jTextFieldSearchKey = new javax.swing.JTextField();
        jButtonSearchKey = new javax.swing.JButton();
        jTextFieldSearchTrx = new javax.swing.JTextField();
        jButtonTrx = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        jPanelLogs = new javax.swing.JPanel();
        jTabbedPaneLogs = new javax.swing.JTabbedPane();
        jPanelTransactions = new javax.swing.JPanel();
        jLabelTransactions = new javax.swing.JLabel();
        jScrollPaneTransactions = new javax.swing.JScrollPane();
        // The list is created on dlm, so filling or clearing dlm is all that is needed to change
        // what it shows.
        jListTransactions = new javax.swing.JList<>(dlm);
        jButtonLoad = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("LogManager");

        topPanel.setLayout(new java.awt.BorderLayout());

        jLabelSearch.setText("search text:");

        jTextFieldSearchKey.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jTextFieldSearchKeyKeyPressed(evt);
            }
        });

        jButtonSearchKey.setText("search...");
        jButtonSearchKey.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSearchKeyActionPerformed(evt);
            }
        });

        jTextFieldSearchTrx.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jTextFieldSearchTrxKeyPressed(evt);
            }
        });

        jButtonTrx.setText("search...");
        jButtonTrx.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonTrxActionPerformed(evt);
            }
        });

        jLabel1.setText("search transaction ID:");

        javax.swing.GroupLayout searchPanelLayout = new javax.swing.GroupLayout(searchPanel);
        searchPanel.setLayout(searchPanelLayout);
        searchPanelLayout.setHorizontalGroup(
            searchPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(searchPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(searchPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(searchPanelLayout.createSequentialGroup()
                        .addComponent(jTextFieldSearchKey, javax.swing.GroupLayout.PREFERRED_SIZE, 250, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonSearchKey))
                    .addComponent(jLabelSearch))
                .addGap(18, 18, 18)
                .addGroup(searchPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(searchPanelLayout.createSequentialGroup()
                        .addComponent(jTextFieldSearchTrx, javax.swing.GroupLayout.PREFERRED_SIZE, 250, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonTrx))
                    .addComponent(jLabel1))
                .addContainerGap(98, Short.MAX_VALUE))
        );
        searchPanelLayout.setVerticalGroup(
            searchPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(searchPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(searchPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelSearch)
                    .addComponent(jLabel1))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(searchPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextFieldSearchKey, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonSearchKey)
                    .addComponent(jTextFieldSearchTrx, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonTrx))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        topPanel.add(searchPanel, java.awt.BorderLayout.PAGE_START);

        getContentPane().add(topPanel, java.awt.BorderLayout.NORTH);

        jPanelLogs.setLayout(new java.awt.BorderLayout());
        jPanelLogs.add(jTabbedPaneLogs, java.awt.BorderLayout.CENTER);

        getContentPane().add(jPanelLogs, java.awt.BorderLayout.CENTER);

        jLabelTransactions.setText("transactions:");

        // A monospaced font keeps IDs of equal length aligned.
        jListTransactions.setFont(new java.awt.Font("Courier New", 0, 12)); // NOI18N
        jListTransactions.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jListTransactionsMouseClicked(evt);
            }
        });
        jListTransactions.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jListTransactionsKeyPressed(evt);
            }
        });
        jScrollPaneTransactions.setViewportView(jListTransactions);

        jButtonLoad.setText("load...");
        jButtonLoad.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonLoadActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanelTransactionsLayout = new javax.swing.GroupLayout(jPanelTransactions);
        jPanelTransactions.setLayout(jPanelTransactionsLayout);
        jPanelTransactionsLayout.setHorizontalGroup(
            jPanelTransactionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelTransactionsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelTransactionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPaneTransactions)
                    .addGroup(jPanelTransactionsLayout.createSequentialGroup()
                        .addComponent(jLabelTransactions)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(jButtonLoad, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanelTransactionsLayout.setVerticalGroup(
            jPanelTransactionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelTransactionsLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelTransactions)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPaneTransactions, javax.swing.GroupLayout.DEFAULT_SIZE, 244, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonLoad)
                .addContainerGap())
        );

        // The transaction panel takes the WEST side of the frame, next to the tabs in CENTER.
        getContentPane().add(jPanelTransactions, java.awt.BorderLayout.WEST);

        pack();
    }// </editor-fold>//GEN-END:initComponents

		private void jButtonSearchKeyActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSearchKeyActionPerformed
				search4key();
		}//GEN-LAST:event_jButtonSearchKeyActionPerformed

		/**
		 * The work is handed to pb.showBar as a Runnable. A Throwable from building or showing the
		 * bar is logged rather than shown to the user.
		 */
		private void search4key(){
			try {
				// Clearing here means panels from an earlier search can't be loaded for a new
				// result, and a failed search leaves nothing loadable.
				transactions.clear();
				ProgressBarCircle pb = new ProgressBarCircle(this, false, true, this.getWidth(), this.getHeight(), ProgressBarCircle.STYLE_04_L);
				pb.showBar(new Runnable() {
					@Override
					public void run() {
						doSearch4Key();
					}
				});

			} catch (Throwable ex) {
				Logger.getLogger(LogManagerMain.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
		/**
		 * Same flow as search4key(), but it searches for the single ID typed in the transaction
		 * field.
		 */
		private void search4trx(){
			try {
				transactions.clear();
				final ProgressBarCircle pb = new ProgressBarCircle(this, false, true, this.getWidth(), this.getHeight(), ProgressBarCircle.STYLE_04_L);
				pb.showBar(new Runnable() {
					@Override
					public void run() {
						doSearch4Trx();
					}
				});

			} catch (Throwable ex) {
				Logger.getLogger(LogManagerMain.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
		/**
		 * Scans the files line by line and returns the distinct IDs of entries whose text contains
		 * the search string, ignoring case. A blank search field returns an empty list, so the
		 * list ends up empty.
		 */
		private List<String> search4key(List<File> fileList) throws FileNotFoundException {
			List<String> correspondingTransactions = new ArrayList<>();
			searchText = jTextFieldSearchKey.getText();
			if (searchText==null || searchText.isBlank()){
				searchText="";
				return correspondingTransactions;
			}
			for (File f:fileList){
				Scanner scan = new Scanner(f);
				String lastCorrectLine=null;
				while (scan.hasNext()){
					// Upper-casing both the line and the search text makes the match ignore case;
					// the IDs taken from these lines are therefore upper case too.
					String line = scan.nextLine().toUpperCase();
					// Remembers the last line that opens an entry, so a match on an undated
					// continuation line, such as a stack-trace line, is credited to the entry
					// above it.
					if (line!=null && line.matches("^\\d{4}\\-(0[1-9]|1[012])\\-(0[1-9]|[12][0-9]|3[01]).*$")) lastCorrectLine = line;
					if (line!=null && line.contains(searchText.toUpperCase())){
						// A match before any dated line in the file has no entry line, so
						// getTrxIDFromLine gets null and the match is skipped.
						String trxID = getTrxIDFromLine(lastCorrectLine);
						// The contains check keeps each ID once, in order of first discovery.
						if (trxID!=null && !trxID.isBlank() && !correspondingTransactions.contains(trxID)) correspondingTransactions.add(trxID);
					}
				}
				scan.close();
			}
			return correspondingTransactions;
		}
		/**
		 * Collects, per ID and per file, every line of the entries tagged "<ID>" (case ignored),
		 * then builds that ID's panels into transactions. It returns each ID's earliest timestamp;
		 * IDs that never match are absent from the result and so from the list.
		 */
		private Map<String,Long> search4transactions(List<File> fileList, List<String> transactionIDs) throws FileNotFoundException{
			Map<String,Long> timeMap = new HashMap<>();
			Map<String,Map<File,List<String>>> transactionStrings = new HashMap<>();
			for (File f:fileList){
				Scanner scan = new Scanner(f);
				// Per file and per ID, records whether the previous line belonged to that ID; it
				// starts false for each file, so an entry can't continue across files.
				Map<String,Boolean> matchMap = new HashMap<>();
				while (scan.hasNext()){
					String line = scan.nextLine();
					for (String trxID:transactionIDs){
						if (!matchMap.containsKey(trxID)) matchMap.put(trxID, false);
						boolean matchInLastLine = matchMap.get(trxID);
						boolean match = (line.toUpperCase().contains("<"+trxID.toUpperCase()+">"));
						// A line is dropped unless it carries the tag or directly follows an
						// accepted line without starting a new dated entry. Example: a tagged
						// line, then an indented "at ..." line, then a dated line without the tag
						// keeps the first two and drops the third.
						if (!match && (!matchInLastLine || line.matches("^\\d{4}\\-(0[1-9]|1[012])\\-(0[1-9]|[12][0-9]|3[01]).*$"))){
							matchMap.put(trxID, false);
							continue;
						}
						// Only tagged lines feed the time map; the smallest timestamp seen across
						// all files wins.
						if (match){
							long time = getTimestamp(line);
							if (timeMap.containsKey(trxID)){
								long oldTime = timeMap.get(trxID);
								if (time<oldTime) timeMap.put(trxID, time);
							}else{
								timeMap.put(trxID, time);
							}
						}
						matchMap.put(trxID, true);
						Map<File,List<String>> m = transactionStrings.get(trxID);
						if (m==null){
							m = new HashMap<>();
							transactionStrings.put(trxID, m);
						}
						List<String> fileLines = m.get(f);
						if (fileLines==null){
							fileLines=new ArrayList<>();
							m.put(f, fileLines);
						}
						fileLines.add(line);
					}
				}
				scan.close();
			}
			for (Map.Entry<String,Map<File,List<String>>> entry:transactionStrings.entrySet()){
				String trxID = entry.getKey();
				Map<File,List<String>> logs = entry.getValue();
				List<LogPanel> lpl = new ArrayList<>();
				// The combined view is added first, so it becomes the first tab when loaded.
				lpl.add(addCombinedLogTab(logs));
				// Files are visited in HashMap order, so the per-file tabs have no fixed order.
				for (File f:logs.keySet()){
					List<String> logTexts = logs.get(f);
					StringBuilder sb = new StringBuilder();
					for (String s:logTexts){
						sb.append(s);
						sb.append("\r\n");
					}
					// The first line is always a tagged line, while the last may be a continuation
					// line.
					long firsttime = getTimestamp(logTexts.get(0));
					long lasttime = getTimestamp(logTexts.get(logTexts.size()-1));
					String header = getHeader(firsttime,lasttime);
					// The header is prepended so it appears above the lines of that file.
					LogPanel lp = new LogPanel(f, sb.insert(0,header).toString(), searchText, true);
					lpl.add(lp);
				}
				transactions.put(trxID, lpl);
			}
			return timeMap;
		}
		
		/**
		 * Runs the full text search; the list is replaced and the old tabs are removed, so nothing
		 * stays shown from the previous result.
		 */
		private void doSearch4Key(){
			try {
				List<File> fileList = new ArrayList<>();
				getFileList(searchDir, fileList);
				// Any file that cannot be opened ends the search here, see searchFailed.
				List<String> correspondingTransactions = search4key(fileList);
				Map<String,Long> timeMap = search4transactions(fileList, correspondingTransactions);
				dlm.clear();
				// Adds the IDs in ascending order of earliest timestamp.
				dlm.addAll(sortByValue(timeMap));
				jTabbedPaneLogs.removeAll();
				jListTransactions.requestFocus();
			} catch (FileNotFoundException ex) {
				searchFailed(ex);
			}
		}
		private void doSearch4Trx(){
			try {
				List<File> fileList = new ArrayList<>();
				getFileList(searchDir, fileList);
				// The typed text is used as the ID itself, and search4transactions wraps it in
				// angle brackets and ignores case.
				searchText = jTextFieldSearchTrx.getText();
				List<String> correspondingTransactions = new ArrayList<>();
				correspondingTransactions.add(searchText);
				Map<String,Long> timeMap = search4transactions(fileList, correspondingTransactions);
				dlm.clear();
				dlm.addAll(sortByValue(timeMap));
				jTabbedPaneLogs.removeAll();
				jListTransactions.requestFocus();
			} catch (FileNotFoundException ex) {
				searchFailed(ex);
			}
		}
		/**
		 * The transactions were cleared when the search began, so the list and tabs of the previous
		 * search are emptied too, and the file that could not be opened is named.
		 */
		private void searchFailed(FileNotFoundException ex){
			dlm.clear();
			jTabbedPaneLogs.removeAll();
			java.awt.EventQueue.invokeLater(new Runnable() {
				public void run() {
					JOptionPane.showMessageDialog(LogManagerMain.this, "failed to search the logs. " + ex.getLocalizedMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
				}
			});
		}
		/**
		 * Sorts the entries by value in ascending order and returns only the keys. For example,
		 * {B=20, A=10} gives [A, B]; equal values keep the order of the map's entry set.
		 */
		private <K, V extends Comparable<? super V>> List<K> sortByValue(Map<K, V> map) {
        // Convert map entries to a list
        List<Map.Entry<K, V>> list = new ArrayList<>(map.entrySet());
        
        // Sort the list based on values
        list.sort(Map.Entry.comparingByValue());

        // Transfer the sorted entries into a new ordered list containing only keys
        List<K> result = new ArrayList<>();
        for (Map.Entry<K, V> entry : list) {
            result.add(entry.getKey());
        }

        return result;
    }
		/**
		 * Shows the selected transaction's panels, with doLoad running inside the progress bar in
		 * the same way as the searches.
		 */
		private void load(){
			try {
				ProgressBarCircle pb = new ProgressBarCircle(this, false, true, this.getWidth(), this.getHeight(), ProgressBarCircle.STYLE_04_L);
				pb.showBar(new Runnable() {
					@Override
					public void run() {
						doLoad();
					}
				});
			} catch (Throwable ex) {
				Logger.getLogger(LogManagerMain.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
		private void doLoad(){
			// With no selection there is nothing to load, and the current tabs stay as they are.
			if(jListTransactions.isSelectionEmpty()) return;
			String trxID = jListTransactions.getSelectedValue();
			jTabbedPaneLogs.removeAll();
			
			List<LogPanel> lps = transactions.get(trxID);
			// The tab titles come from LogPanel.getFileName; the combined panel was built on a
			// File named "combined".
			for (LogPanel lp:lps) jTabbedPaneLogs.addTab(lp.getFileName(), lp);
		}
		/**
		 * Builds one panel that interleaves every file's entries of one transaction by timestamp
		 * and marks each switch between files with a banner naming the file. Entries are keyed by
		 * bare file name.
		 */
		private LogPanel addCombinedLogTab(Map<File,List<String>> logs){
					long firsttime=-1;
					long lasttime=-1;
					Map<String,List<String>> resortedLogs = new HashMap<>();
					for (File f:logs.keySet()){
						List<String> logTexts = logs.get(f);
						List<String> resortedLog = new ArrayList<>();
						String lastLine=null;
						for (String s:logTexts){
							// A dated line closes the pending entry and opens a new one; undated
							// lines are joined to the pending entry with CRLF, so each list
							// element is one whole entry.
							if (s.matches("^\\d{4}\\-(0[1-9]|1[012])\\-(0[1-9]|[12][0-9]|3[01]).*$")){
								if (lastLine!=null) resortedLog.add(lastLine);
								lastLine=s;
							}else{
								if (lastLine!=null) lastLine=lastLine+"\r\n"+s;
								else lastLine=s;
							}
						}
						// Stores the last pending entry, which no later dated line closed.
						if (lastLine!=null) resortedLog.add(lastLine);
						resortedLogs.put(f.getName(), resortedLog);
					}
					Map<String,Integer> currentIndexes = new HashMap<>();
					boolean finished=false;
					for (String s:resortedLogs.keySet()){
						currentIndexes.put(s, 0);
					}
					List<String> logList = new ArrayList<>();
					StringBuilder sb = new StringBuilder();
					String prevFile=null;
					String currentFile=null;
					long currentTime=-1;
					// merge the entries of all files in timestamp order
					while (!finished){
						for (String s:resortedLogs.keySet()){
							List<String> sl = resortedLogs.get(s);
							int index = currentIndexes.get(s);
							if (index>=sl.size()) continue;
							String slentry = sl.get(index);
							long sll = getTimestamp(slentry);
							// Entries whose timestamp is -1 never displace a chosen candidate; one
							// is only picked when no candidate has been chosen yet.
							if (currentTime==-1 || (sll>0 && sll<currentTime)){
								currentFile=s;
								currentTime=sll;
							}
						}
						List<String> sl = resortedLogs.get(currentFile);
						int index = currentIndexes.get(currentFile);
						String slentry = sl.get(index);
						// A banner is written only when the source file differs from the one
						// before, so runs of entries from one file share a single banner.
						if (prevFile==null || !prevFile.equals(currentFile)){
							sb.append("\r\n\r\n").append("----------======= ").append(currentFile).append(" =======----------\r\n\r\n");
							prevFile=currentFile;
						}
						sb.append(slentry).append("\r\n");
						// The first appended entry sets the start time of the merged header.
						if (firsttime==-1) firsttime=currentTime;
						currentIndexes.put(currentFile, index+1);
						finished=true;
						for (String s:resortedLogs.keySet()){
							List<String> l = resortedLogs.get(s);
							int i = currentIndexes.get(s);
							if (i<l.size()){
								finished=false;
								break;
							}
						}
						if (finished){
							// The time of the last appended entry becomes the end time.
							lasttime=currentTime;
							break;
						}
						if (!finished){
							// Seeds the next round with this file's next entry. If the file is
							// exhausted, -1 lets the first file with entries left become the
							// candidate.
							if (sl.size()>index+1){
								String nextEntryInFile = sl.get(index+1);
								currentTime = getTimestamp(nextEntryInFile);
							}else{
								currentTime=-1;
							}
						}
					}
					String header = getHeader(firsttime,lasttime);
					// false here and true for the per-file panels is the only difference in how
					// the two kinds of LogPanel are created.
					LogPanel lp = new LogPanel(new File("combined"), sb.insert(0,header).toString(), searchText, false);
					
					return lp;
		}
		
		/**
		 * Returns the line's leading time in epoch milliseconds, or -1.
		 */
		private long getTimestamp(String s){
			try{
				// The first 26 characters must hold a date and time with milliseconds (23
				// characters) followed by a three-character zone offset such as +02. A shorter
				// line, or a prefix that doesn't parse, gives -1.
				if (s.length()<26) return -1;
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSX");
				Date parsedDate = dateFormat.parse(s.substring(0,26));
				return parsedDate.getTime();
			}catch(java.text.ParseException ex){
				return -1;
			}
		}
		/**
		 * Both times are shown in the same pattern that getTimestamp parses.
		 */
		private String getHeader(long firsttime, long lasttime){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSX");
			String startTime = sdf.format(new Date(firsttime));
			String endTime = sdf.format(new Date(lasttime));
			// The elapsed time is the difference in milliseconds shown as seconds with three
			// decimals in the default locale, so 10 and 30 give 0.020.
			return "======================================\r\n" +
					 "start time:   " + startTime + "\r\n" + 
					 "end time:     " + endTime + "\r\n" + 
					 "elapsed time: " + String.format("%.3f",(lasttime-firsttime)/1000.0) + " seconds\r\n" + 
					 "======================================\r\n\r\n";
		}
		
    private void jButtonLoadActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonLoadActionPerformed
				load();
    }//GEN-LAST:event_jButtonLoadActionPerformed

    private void jTextFieldSearchKeyKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTextFieldSearchKeyKeyPressed
			// Enter in the field does the same as the button.
			if (evt.getKeyCode()==java.awt.event.KeyEvent.VK_ENTER) search4key();
    }//GEN-LAST:event_jTextFieldSearchKeyKeyPressed

    /**
     * Only a double click loads; a single click just selects.
     */
    private void jListTransactionsMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jListTransactionsMouseClicked
			if (evt.getClickCount()==2) load();
    }//GEN-LAST:event_jListTransactionsMouseClicked

    /**
     * Enter on the list loads the selected transaction, matching the load button.
     */
    private void jListTransactionsKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jListTransactionsKeyPressed
			if (evt.getKeyCode()==java.awt.event.KeyEvent.VK_ENTER) load();
    }//GEN-LAST:event_jListTransactionsKeyPressed

    /**
     * Enter in the transaction field starts the ID search, matching its button.
     */
    private void jTextFieldSearchTrxKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTextFieldSearchTrxKeyPressed
			if (evt.getKeyCode()==java.awt.event.KeyEvent.VK_ENTER) search4trx();
    }//GEN-LAST:event_jTextFieldSearchTrxKeyPressed

    private void jButtonTrxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonTrxActionPerformed
			search4trx();
    }//GEN-LAST:event_jButtonTrxActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonLoad;
    private javax.swing.JButton jButtonSearchKey;
    private javax.swing.JButton jButtonTrx;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabelSearch;
    private javax.swing.JLabel jLabelTransactions;
    private javax.swing.JList<String> jListTransactions;
    private javax.swing.JPanel jPanelLogs;
    private javax.swing.JPanel jPanelTransactions;
    private javax.swing.JScrollPane jScrollPaneTransactions;
    private javax.swing.JTabbedPane jTabbedPaneLogs;
    private javax.swing.JTextField jTextFieldSearchKey;
    private javax.swing.JTextField jTextFieldSearchTrx;
    private javax.swing.JPanel searchPanel;
    private javax.swing.JPanel topPanel;
    // End of variables declaration//GEN-END:variables

		private void getFileList(File dir, List<File> fileList){
			// Adds files to fileList depth first and recurses into subdirectories, skipping names
			// ending in .zip in any case.
			if (!dir.exists() || !dir.isDirectory()) return;
			try {
				// listFiles returns null for a directory that can't be read; the exception that
				// follows is caught below, and that directory adds no files.
				File[] files = dir.listFiles();
				for (File f:files){
					if (f.isFile() && !f.getName().toLowerCase().endsWith(".zip")) fileList.add(f);
					else if (f.isDirectory() && !f.getName().equals(".") && !f.getName().equals("..")) getFileList(f,fileList);
				}
			} catch (Exception ex) {
			}
		}
		/**
		 * Returns the text between the first '<' and the first '>'. For example, "...<ABC12>
		 * started" gives ABC12. If the first '>' comes before the first '<', or either is missing,
		 * the result is null.
		 */
		private String getTrxIDFromLine(String line){
			if (line==null) return null;
			int pos1 = line.indexOf("<");
			int pos2 = line.indexOf(">");
			if (pos1<0 || pos2<=pos1) return null;
			return line.substring(pos1+1, pos2);
		}

		
    /**
     * Sets the FlatLaf dark theme before any component exists, so the frame is built with it. The
     * frame itself is then created on the event dispatch thread.
     */
    public static void main(String args[]) {
			
				try {
					FlatDarkLaf.setup();
					UIManager.setLookAndFeel(new FlatDarkLaf());
				} catch (UnsupportedLookAndFeelException ex) {
					// A failed look-and-feel setup is reported, and the window still opens with
					// the default theme.
					JOptionPane.showMessageDialog(null, "failed to set look&feel. " + ex.getLocalizedMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
				}

        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new LogManagerMain().setVisible(true);
            }
        });
    }

}
