/*
 * Lists the shared beats in a table and loads the chosen one into the sequencer. The list is
 * fetched once while the panel is built. Its tab-separated lines fill the table rows and the
 * parallel ids list together. Load fetches the selected beat's XML by id, passes it to importXML,
 * and disposes the enclosing dialog; Cancel only disposes it.
 */
package monkey;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

// load dialog: the shared beats, one of which replaces the current beat
public class StyleLoaderPanel extends JPanel {
	private Monkey monkey;
	/**
	 * Lets the anonymous listeners reach the panel, since this there means the listener.
	 */
	private StyleLoaderPanel me = this;
	private JButton load;
	private JButton cancel;
	private JTable table;
	/**
	 * The ids of the listed beats, in the table's row order.
	 */
	private List<String> ids = new ArrayList<String>();

	public StyleLoaderPanel(Monkey monk) {
		monkey = monk;
		setLayout(new BorderLayout());
		// Cells are read-only, so the table only selects rows.
		DefaultTableModel model = new DefaultTableModel(new String[] { "Name", "Author", "Genre", "Tempo" }, 0) {
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		// The request runs while the panel is being built; a null answer leaves the table empty
		// under a notice.
		String list = StyleHTTPIO.get("http://uploads.example/list.php");
		if (list == null) {
			add(new JLabel("Couldn't get the list of beats. Please try again later."), BorderLayout.NORTH);
		} else {
			String[] genres = StyleHTTPIO.getGenres();
			for (String line : list.split("\n")) {
				// id, name, author, genre index, tempo, length, kit
				String[] fields = line.split("\t");
				// Lines with fewer than five fields are skipped before anything is added, so ids
				// and table rows stay aligned.
				if (fields.length < 5)
					continue;
				// A genre index outside the known names shows as an empty cell.
				int genre = Integer.parseInt(fields[3]);
				ids.add(fields[0]);
				model.addRow(new String[] { fields[1], fields[2],
						genre >= 0 && genre < genres.length ? genres[genre] : "", fields[4] });
			}
		}
		table = new JTable(model);
		// Single selection, so Load acts on exactly one row.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane scroll = new JScrollPane(table);
		scroll.setPreferredSize(new Dimension(480, 240));
		add(scroll, BorderLayout.CENTER);
		Container buttons = new Container();
		buttons.setLayout(new FlowLayout(FlowLayout.RIGHT));
		load = new JButton("Load");
		load.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// No sorter is set, so the view row is the model row and the index into ids.
				int row = table.getSelectedRow();
				if (row < 0) {
					JOptionPane.showMessageDialog(SwingUtilities.getRoot(me), "Choose a beat to load first.");
					return;
				}
				String data = StyleHTTPIO.get("http://uploads.example/get.php?id=" + ids.get(row));
				if (data == null) {
					JOptionPane.showMessageDialog(SwingUtilities.getRoot(me),
						"Couldn't download the beat. Please try again later.");
					return;
				}
				// importXML reports its own failures; the dialog closes whether or not the beat
				// was replaced.
				monkey.getSequencer().importXML(data);
				Component c = SwingUtilities.getRoot(me);
				// Both buttons require the panel's root to be a JDialog.
				JDialog jd = (JDialog) c;
				jd.dispose();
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
		buttons.add(load);
		buttons.add(cancel);
		add(buttons, BorderLayout.SOUTH);
	}
}
