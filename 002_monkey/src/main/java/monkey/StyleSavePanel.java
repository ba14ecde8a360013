/*
 * Builds the form for a save dialog, with fields for beat name, author and genre plus Save and
 * Cancel buttons. Save checks both text fields. It then posts the name, author, genre index,
 * tempo, pattern count, kit filename and XML export to an upload service, reports the result and
 * closes the dialog. Cancel closes the dialog without posting. The panel must sit inside a
 * JDialog, because both buttons cast the window root to one.
 */
package monkey;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

// save dialog
public class StyleSavePanel extends JPanel {
	private Sequencer sequencer;
	private StyleSavePanel me = this;
	private JButton save;
	private JButton cancel;
	private String data;
	private JTextField name;
	private JPasswordField pw;
	private JTextField author;
	private JComboBox genre;
	/**
	 * Holds the last author that Save accepted and is shared by every instance, so each new dialog
	 * opens with that name already filled in.
	 */
	private static String authorOld = "";
		
	public StyleSavePanel(Sequencer seq) {
		sequencer = seq;
		setLayout(new BorderLayout());
		JPanel jp = new JPanel();
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(5,5,0,5);
		c.anchor = GridBagConstraints.WEST;
		jp.setLayout(gridbag);
		JLabel nameL = new JLabel("Beat name:");
		name = new JTextField(16);
		// Each label takes the RELATIVE cell and its field the REMAINDER cell, so every label and
		// field pair forms its own grid row.
		c.gridwidth = GridBagConstraints.RELATIVE;
		gridbag.setConstraints(nameL, c);
		jp.add(nameL);
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(name, c);
		jp.add(name);
		JLabel authorL = new JLabel("Your name:");
		author = new JTextField(16);
		author.setText(authorOld);
		c.gridwidth = GridBagConstraints.RELATIVE;
		gridbag.setConstraints(authorL, c);
		jp.add(authorL);
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(author, c);
		jp.add(author);
		JLabel genreL = new JLabel("Genre:");
		// Genre choices come from StyleHTTPIO.getGenres(), and their order sets the index that is
		// sent on save.
		genre = new JComboBox(StyleHTTPIO.getGenres());
		c.gridwidth = GridBagConstraints.RELATIVE;
		gridbag.setConstraints(genreL, c);
		jp.add(genreL);
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(genre, c);
		jp.add(genre);
		add(jp, BorderLayout.CENTER);
		Container buttons = new Container();
		buttons.setLayout(new FlowLayout(FlowLayout.RIGHT));
		save = new JButton("Save");
		save.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// name must contain alphanumerics and text,
				// and may not start nor end with whitespace
				String beatName = name.getText();
				String authorName = author.getText();
				// The whole text must match, so at least three characters are needed: "a b"
				// passes, while "ab" and " ab" fail, and underscores count as word characters.
				if (Pattern.matches("\\w[\\w\\s]+\\w$", beatName) &&
					Pattern.matches("\\w[\\w\\s]+\\w$", authorName)) {
					// This is set only after both fields pass, so a rejected author name is never
					// remembered.
					authorOld = authorName;
					// The genre is sent as its list index rather than its text, and length is the
					// number of patterns held by the sequencer.
					String response = StyleHTTPIO.post(
						new String[] { "name", beatName,
									   "author", authorName,
									   "genre", String.valueOf(genre.getSelectedIndex()),
									   "tempo", String.valueOf(sequencer.getBPM()),
									   "length", String.valueOf(sequencer.getPatterns().size()),
									   "kit", sequencer.getKit().getFilename(),
									   "data", sequencer.exportXML() },
									   "http://uploads.example/put.php");
					// A null response counts as failure, and any other reply counts as success.
					if (response != null) {
						JOptionPane.showMessageDialog(SwingUtilities.getRoot(me),
							"Beat uploaded successfully. Thanks for your contribution!");
					} else {
						JOptionPane.showMessageDialog(SwingUtilities.getRoot(me),
							"Couldn't upload beat. Sorry. You might have problems in the internet connection, or my program just sucks. Please try again and use 'export to text' function if the problem persists.");
					}
					// This runs after either outcome, so the dialog closes whether or not the
					// upload worked, while invalid input leaves it open for correction.
					Component c = SwingUtilities.getRoot(me);
					JDialog jd = (JDialog) c;
					jd.dispose();
					
				} else {
					JOptionPane.showMessageDialog(SwingUtilities.getRoot(me),
						"You must fill all required fields to save the beat. The fields must contain only alphanumeric characters, and may not start or end with whitespace.");
				}
			}
		});
		cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Component c = SwingUtilities.getRoot(me);
				JDialog jd = (JDialog) c;
				jd.dispose();
			}
		});
		buttons.add(save);
		buttons.add(cancel);
		add(buttons, BorderLayout.SOUTH);
	}
}
