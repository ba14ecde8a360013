/*
 * Builds the Swing window for a step sequencer: a toolbar of transport, pattern, tempo, tap,
 * shuffle and volume controls, a left pane of drum names, and a central grid that edits and draws
 * the sequencer's pattern. Every toolbar control reports back through actionPerformed or
 * stateChanged, which forward values to the sequencer or monkey. A background thread repaints the
 * grid about every 30 ms and moves a yellow playhead by pixelsPerSecond, which sync() derives from
 * tempo, grid width and pattern length. The sequencer's callbacks (patternChanged, kitChanged,
 * styleChanged, bufferFilled) resize the cells, rebuild the cached cell images in createGraphics,
 * and realign the playhead.
 */
package monkey;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MonkeyPanel extends JPanel implements SequencerListener, ActionListener, ChangeListener, BufferListener, Runnable{
	private final Monkey monkey;
	private static final String PLAY = "Play";
	private static final String STOP = "Stop";
	private static final String BPM = "Bpm";
	private static final String TAP = "Tap";
	private static final String PATTERN = "Bar";
	private static final String CLEAR = "Clear";
	private Knob shuffle, volume;
	private IntField bpmField;
	private IntField patternField;
	private SequencerPane sequencerPane;
	private LabelPane labelPane;
	/**
	 * System.nanoTime() of the most recent tap press; it starts at 0, so the first tap gives a gap
	 * far over two seconds and only resets the average.
	 */
	private long tap;
	/**
	 * Tempo from the previous tap pair, averaged with the next one; 0 means no earlier pair.
	 */
	private double prevbpm = 0;
	private ImageButton playButton;
	private Thread animThread;
	private static final Image toolbarGradient = ImageLibrary.toolbar_gradient;
	private static final Image footerGradient = ImageLibrary.footer_gradient;
	
        
        /**
         * Row-striped background texture for the drum-name pane; it is built in createGraphics and
         * is null until cell sizes first become non-zero.
         */
        private TexturePaint kitPaint;
        
	/**
	 * Keeps the animation loop going; clearing it lets run() return, so Play has to start a new
	 * thread.
	 */
	private boolean running;
	/**
	 * Playhead x in pixels within the grid, wrapped to the grid width by animate.
	 */
	private double posX;
	private double pixelsPerSecond;
	/**
	 * nanoTime of the previous animation frame, used to measure each frame's elapsed time.
	 */
	private long prevTimeStamp;
	
	public MonkeyPanel(Monkey monk){
		super();
		this.monkey = monk;
		setLayout(new BorderLayout());
		
		JComponent toolBar = new JComponent(){
			@Override
			public void paintComponent(Graphics g){
				Graphics2D g2d = (Graphics2D)g;
				// Stretches a one-pixel-wide column of the gradient image across the whole
				// toolbar.
				g2d.drawImage(toolbarGradient, 0, 0, getWidth(), getHeight(), 0, 0, 1, toolbarGradient.getHeight(null), null);
			}
		};
		toolBar.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 0));
		toolBar.setBorder(new EmptyBorder(4, 0, 0, 0));
		toolBar.setPreferredSize(new Dimension(200, 40));
		
		this.playButton = new ImageButton(ImageLibrary.stop,
				ImageLibrary.button,
				ImageLibrary.button_pressed,
				ImageLibrary.button_hover);
		playButton.setOpaque(false);
		playButton.setFocusable(true);
		// The panel starts in the playing state, so the button first shows the stop icon, and its
		// command toggles playback.
		playButton.requestFocus();
		playButton.setToolTipText(STOP);
		playButton.setActionCommand(PLAY);
		playButton.addActionListener(this);
		toolBar.add(playButton);
		
                Color textColor = new Color(87, 38, 17);
                
		JLabel patternLabel = new JLabel("Pattern");
                patternLabel.setForeground(textColor);
		toolBar.add(patternLabel);
		this.patternField = new IntField("0", 2);
		patternField.addActionListener(this);
		// The top is 0 until patternChanged sets it from the sequencer's pattern count.
		patternField.setMax(0);
		patternField.setActionCommand(PATTERN);
		toolBar.add(patternField);
	
		
		JLabel bpmLabel = new JLabel("Tempo");
                bpmLabel.setForeground(textColor);
		toolBar.add(bpmLabel);
		this.bpmField = new IntField("120", 3);
		bpmField.addActionListener(this);
		bpmField.setActionCommand(BPM);
		toolBar.add(bpmField);
                
		ImageButton tapButton = new ImageButton(ImageLibrary.tap,
				ImageLibrary.button,
				ImageLibrary.button_pressed,
				ImageLibrary.button_hover);
		tapButton.setActionCommand(TAP);
		tapButton.setToolTipText("Tap tempo");
		tapButton.addActionListener(this);
		toolBar.add(tapButton);
		
		JLabel shuffleLabel = new JLabel("Shuffle");
                shuffleLabel.setForeground(textColor);
		toolBar.add(shuffleLabel);
		this.shuffle = new Knob();
		shuffle.addChangeListener(this);
		toolBar.add(shuffle);
		
		JLabel volumeLabel = new JLabel("Volume");
                volumeLabel.setForeground(textColor);
		toolBar.add(volumeLabel);
		this.volume = new Knob();
		volume.addChangeListener(this);
		// Sets the volume before the panel registers with monkey, so this change also reaches
		// monkey.setVolume through stateChanged.
		volume.setValue(1.0f);
		toolBar.add(volume);
		
		add(toolBar, BorderLayout.PAGE_START);
		
		this.sequencerPane = new SequencerPane();
		add(sequencerPane, BorderLayout.CENTER);
		setOpaque(true);
		setBackground(Color.WHITE);
		
		this.animThread = new Thread(this);
		animThread.setPriority(Thread.MIN_PRIORITY);
		this.running = true;
		// The animation thread starts here and runs while the panel is built, so it must not
		// depend on fields set later in the constructor.
		animThread.start();
                
                JComponent footer = new JComponent(){
                    @Override
                    public void paintComponent(Graphics g){
                        Graphics2D g2d = (Graphics2D)g;
                        g2d.drawImage(footerGradient, 0, 0, getWidth(), getHeight(), 0, 0, 1, footerGradient.getHeight(null), null);
                    }
                };
                footer.setPreferredSize(new Dimension(200, 39));
                add(footer, BorderLayout.SOUTH);
                
		this.labelPane = new LabelPane();
                labelPane.setPreferredSize(new Dimension(150, 100));
		labelPane.addMouseListener(new MouseListener(){
			public void mouseClicked(MouseEvent e) {}
			public void mousePressed(MouseEvent e) {}
			public void mouseReleased(MouseEvent e) {
				// Maps the click height to a drum index in proportion, e.g. y 150 on a 400 px pane
				// with 8 drums gives 150/400*8 = 3.
				int drum = (int)((float)e.getY()/labelPane.getHeight()*monkey.getKit().getDrums().size());
				monkey.getKit().noteOn(drum, 1);
			}
			public void mouseEntered(MouseEvent e) {}
			public void mouseExited(MouseEvent e) {}
		});
		add(labelPane, BorderLayout.WEST);
		
		addComponentListener(new ComponentListener(){
			public void componentResized(ComponentEvent e) {
				// Cell sizes follow the pane size, one row per pattern row and one column per
				// step; createGraphics then redraws the cached images at the new size.
				sequencerPane.rowHeight = (float)sequencerPane.getHeight()/(sequencerPane.pattern.length);
				sequencerPane.colWidth = (float)sequencerPane.getWidth()/sequencerPane.pattern[0].length;
				sequencerPane.createGraphics();
				labelPane.repaint();
				// Width has changed, so the playhead speed has to be recomputed.
				sync();
			}
			public void componentMoved(ComponentEvent e) {}
			public void componentShown(ComponentEvent e) {}
			public void componentHidden(ComponentEvent e) {}
		});
		monkey.addBufferListener(this);
	}
	
	/**
	 * Each pass advances the playhead by the real milliseconds since the last frame, then sleeps
	 * 30 ms, so its speed does not depend on how often frames run.
	 */
	public void run(){
		while(running){
			long tmp = System.nanoTime();
			animate((tmp-prevTimeStamp)/1000000);
			prevTimeStamp = tmp;
			sequencerPane.repaint();
			
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {}
			
		}
	}
	
	/**
	 * Moves posX by pixelsPerSecond scaled to dt milliseconds, e.g. 320 px/s over 30 ms adds 9.6
	 * px; it wraps once past the width, so 635 + 9.6 on a 640 px grid becomes 4.6.
	 */
	public void animate(long dt){
		int width = sequencerPane.getWidth();
		double pixelsPerDelta = pixelsPerSecond*(dt/1000.0);
		
		posX += pixelsPerDelta;
		if(posX>width) posX -= width;
		sequencerPane.repaint();
	}
	
	public void sync(){
		double width = sequencerPane.getWidth();
		
		// Speed scales with tempo over 120 and against steps per 8, e.g. 120 BPM, width 640 and 16
		// steps give 1 * 640 / 2 = 320 px/s, so the pattern takes two seconds; 32 steps take four.
		pixelsPerSecond = (monkey.getSequencer().getBPM()/120.0)*width/(monkey.getSequencer().getPattern()[0].length/8.0);
	}
	
	private class LabelPane extends JComponent{
		@Override
		public void paintComponent(Graphics g){
			Graphics2D g2d = (Graphics2D) g;
                        // Fills with the texture built in createGraphics, whose rows repeat every
                        // rowHeight, so the name bands match the grid rows.
                        g2d.setPaint(kitPaint);
			g2d.fillRect(0, 0, getWidth(), getHeight());
			
			g2d.setPaint(Color.WHITE);
			
			g2d.addRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));
			int rows = monkey.getKit().getDrums().size();
			for(int i=0; i<rows; i++){
				// Puts each name near its row's vertical centre, 5 px lower, e.g. height 400 with
				// 8 rows puts row 2 at 50*2 + 25 + 5 = 130.
				g2d.drawString(monkey.getKit().getDrums().get(i).getName(), 10, (int)((getHeight()/(float)rows)*i + getHeight()/(rows*2.0f) + 5));
			}
                        
                        g2d.setPaint(new Color(0, 0, 0, 196));
                        g2d.drawLine(getWidth()-1, 0, getWidth()-1, getHeight());
                        
		}
	}
	
	private class SequencerPane extends JComponent implements MouseListener, MouseMotionListener{
		/**
		 * Grid cell under the mouse; m_col of -1 means no hover outline, and m_row starts at 0.
		 */
		private int m_row, m_col=-1;
		private float rowHeight = 32;
		private float colWidth = 32;
		/**
		 * The sequencer's pattern, indexed [row][step]; patternChanged replaces it.
		 */
		private byte[][] pattern;
		private BufferedImage noteOnImage, noteOnImage2, noteHoverImage;
		private TexturePaint gridPaint;
		
		public SequencerPane(){
			// Takes the array the sequencer returns, so edits made through the sequencer show on
			// the next repaint.
			pattern = monkey.getSequencer().getPattern();
			addMouseListener(this);
			addMouseMotionListener(this);
			setPreferredSize(new Dimension(600, 390));
			setBackground(Color.WHITE);
			repaint();
		}
		
		/**
		 * Pre-renders every cell image, the tiled grid background and the kit pane texture at the
		 * current cell size; rowHeight and colWidth must be set first.
		 */
		public void createGraphics(){
			// Returns when a cell is under one pixel, since BufferedImage rejects zero width or
			// height.
			if((int)colWidth == 0 || (int)rowHeight == 0) return;
			// Inset of one tenth of the smaller side, e.g. 40x50 cells give 4 px.
			float borderSize = Math.min(colWidth, rowHeight) / 10f;
			
			RoundRectangle2D.Float rr = new RoundRectangle2D.Float(borderSize, borderSize, colWidth-borderSize*2-1, rowHeight-borderSize*2-1, 6, 6);
			
			BufferedImage tmp = new BufferedImage((int)colWidth, (int)rowHeight, BufferedImage.TYPE_INT_ARGB);
			Graphics g = tmp.getGraphics();
			Graphics2D g2d = (Graphics2D)g;
			
			g2d.addRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));
			g2d.setPaint(new GradientPaint(0, borderSize, new Color(128, 122, 122), 0, rowHeight/2f, new Color(41, 42, 44)));
			// Each half of the rounded cell gets its own gradient, clipped to the top and bottom
			// halves, giving a two-tone raised look.
			g2d.setClip(0, 0, (int)colWidth, (int)(rowHeight/2f));
			g2d.fill(rr);
			g2d.setPaint(new GradientPaint(0, rowHeight/2f, new Color(41, 42, 44), 0, rowHeight-borderSize, new Color(152, 151, 147)));
			g2d.setClip(0, (int)(rowHeight/2), (int)colWidth, (int)rowHeight);
			g2d.fill(rr);
			g2d.setClip(0, 0, (int)colWidth, (int)rowHeight);
			g2d.setColor(new Color(0, 0, 0, 122));
			g2d.draw(rr);
			
                        BufferedImage noteOffImageOdd = tmp;
                        
			// The same cell shape in lighter tones, used for alternate groups of four steps.
			tmp = new BufferedImage((int)colWidth, (int)rowHeight, BufferedImage.TYPE_INT_ARGB);
                        g = tmp.getGraphics();
			g2d = (Graphics2D)g;
			
			g2d.addRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));
			g2d.setPaint(new GradientPaint(0, borderSize, new Color(168, 162, 162), 0, rowHeight/2f, new Color(71, 72, 74)));
			g2d.setClip(0, 0, (int)colWidth, (int)(rowHeight/2f));
			g2d.fill(rr);
			g2d.setPaint(new GradientPaint(0, rowHeight/2f, new Color(71, 72, 74), 0, rowHeight-borderSize, new Color(192, 191, 197)));
			g2d.setClip(0, (int)(rowHeight/2), (int)colWidth, (int)rowHeight);
			g2d.fill(rr);
			g2d.setClip(0, 0, (int)colWidth, (int)rowHeight);
			g2d.setColor(new Color(0, 0, 0, 122));
			g2d.draw(rr);
			
                        BufferedImage noteOffImageEven = tmp;

                        //create grid texture
                        int width = (int)Math.ceil(getWidth());
                        
                        int length = pattern[0].length;
                        if(length == 0){
                            length = 16;
                        }
                        
                        // The tile spans 16 steps, e.g. width 640 and 32 steps give a 320 px tile
                        // holding 16 columns of 20 px, repeated across the grid.
                        BufferedImage gridImage = new BufferedImage((int)(width/(length/16f)), (int)rowHeight, BufferedImage.TYPE_INT_ARGB);
                        g = gridImage.getGraphics();
                        g2d = (Graphics2D)g;
                        GradientPaint gp = new GradientPaint(0, 0, new Color(110, 79, 59), 0, rowHeight, new Color(13, 12, 10));
                        Rectangle2D.Float rect = new Rectangle2D.Float(0,0,width/(length/16f),rowHeight);
           
                        g2d.setPaint(gp);
                        g2d.fillRect(0, 0, gridImage.getWidth(), gridImage.getHeight());

                        for(int col=0; col<16; col++){
                            // Steps 4-7 and 12-15 of each 16 use the lighter image, shading
                            // alternate groups of four.
                            if((col % 8)>3){
                                g2d.drawImage(noteOffImageEven, (int)(col*colWidth), 0, null);
                            } else {
                                g2d.drawImage(noteOffImageOdd, (int)(col*colWidth), 0, null);
                            }
                        }
                        
                        gridPaint = new TexturePaint(gridImage, rect);
                        noteOffImageOdd = null;
                        noteOffImageEven = null;
                        
                        //create left pane texture
                        gridImage = new BufferedImage(150, (int)rowHeight, BufferedImage.TYPE_INT_ARGB);
                        g = gridImage.getGraphics();
                        g.setColor(new Color(70, 113, 68));
                        g.fillRect(0, 0, gridImage.getWidth(), gridImage.getHeight());
                        g2d = (Graphics2D)g;
                        gp = new GradientPaint(0, 0, new Color(122, 149, 114), 0, rowHeight/3, new Color(70, 113, 68));
                        g2d.setPaint(gp);
                        g2d.fillRect(0, 0, gridImage.getWidth(), gridImage.getHeight()/3);
                        
                        gp = new GradientPaint(0, gridImage.getHeight()/2, new Color(70, 113, 68), 0, gridImage.getHeight(), new Color(39, 65, 37));
                        g2d.setPaint(gp);
                        g2d.fillRect(0, gridImage.getHeight()/2, gridImage.getWidth(), gridImage.getHeight()/2);
                        
                        
                        // Anchored to the grid's tile rectangle, so TexturePaint scales this 150
                        // px image to the tile size and the bands repeat every rowHeight.
                        kitPaint = new TexturePaint(gridImage, rect);
                        
                        
                        tmp = new BufferedImage((int)colWidth, (int)rowHeight, BufferedImage.TYPE_INT_ARGB);
                        g = tmp.getGraphics();
			g2d = (Graphics2D)g;
			
			g2d.addRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));
			// Half-transparent green, drawn for pattern value 1; the opaque copy below is drawn
			// for value 2.
			g2d.setPaint(new GradientPaint(0, borderSize, new Color(252, 251, 247, 128), 0, rowHeight/2f, new Color(116, 191, 49, 128)));
			g2d.setClip(0, 0, gridImage.getWidth(), gridImage.getHeight()/2);
			g2d.fill(rr);
			
			g2d.setPaint(new GradientPaint(0, rowHeight/2f, new Color(116, 191, 49, 128), 0, rowHeight-borderSize, new Color(203, 228, 75, 128)));
			g2d.setClip(0, gridImage.getHeight()/2, gridImage.getWidth(), gridImage.getHeight());
			g2d.fill(rr);
                        
                        noteOnImage = tmp;
                        
			//noteOnImage2
			tmp = new BufferedImage((int)colWidth, (int)rowHeight, BufferedImage.TYPE_INT_ARGB);
			g = tmp.getGraphics();
			g2d = (Graphics2D)g;
                        
			g2d.addRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));
			g2d.setPaint(new GradientPaint(0, borderSize, new Color(252, 251, 247), 0, rowHeight/2f, new Color(116, 191, 49)));
			g2d.setClip(0, 0, gridImage.getWidth(), gridImage.getHeight()/2);
			g2d.fill(rr);
                        
			g2d.setPaint(new GradientPaint(0, rowHeight/2f, new Color(116, 191, 49), 0, rowHeight-borderSize, new Color(203, 228, 75)));
			g2d.setClip(0, gridImage.getHeight()/2, gridImage.getWidth(), gridImage.getHeight());
			g2d.fill(rr);
			
			noteOnImage2 = tmp;
			
			//noteHoverImage
			
			tmp = new BufferedImage((int)colWidth, (int)rowHeight, BufferedImage.TYPE_INT_ARGB);
			g = tmp.getGraphics();
			g2d = (Graphics2D)g;
			g2d.addRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));
			Color topColor = new Color(252, 210, 121);
			Color bottomColor = new Color(229, 151, 0);
			// Cyclic gradient outline with a 2 px stroke and no fill, laid over the hovered cell.
			GradientPaint gp2 = new GradientPaint(0, 0, topColor, 0, rowHeight, bottomColor, true);
			g2d.setPaint(gp2);
			g2d.setStroke(new BasicStroke(2f));
			g2d.draw(rr);
			noteHoverImage = tmp;
			repaint();
		}
		
		@Override
		public void paintComponent(Graphics g){
                        Graphics2D g2d = (Graphics2D)g;
                        g2d.setPaint(gridPaint);
			g2d.fillRect(0, 0, getWidth(), getHeight());
			
			// Cells holding 0, or any value other than 1 or 2, draw nothing over the background.
			for(int row=0; row<pattern.length; row++){
				for(int col=0; col<pattern[0].length; col++){
					switch(pattern[row][col]){
						case 0: break;
						case 1: g2d.drawImage(noteOnImage, (int)(col*colWidth), (int)(row*rowHeight), null); break;
						case 2: g2d.drawImage(noteOnImage2, (int)(col*colWidth), (int)(row*rowHeight), null); break;
					}
				}
			}
			g2d.setColor(Color.YELLOW);
			// Playhead is a 2 px yellow bar at posX, drawn over the notes.
			g2d.fillRect((int)posX, 0, 2, getHeight());
			if(m_col!=-1){
				g2d.drawImage(noteHoverImage, (int)(m_col*colWidth), (int)(m_row*rowHeight), null);
			}
		}
		public void mousePressed(MouseEvent e) {
			int x = e.getX();
			int y = e.getY();
			int col = (int)(x/colWidth);
			int row = (int)(y/rowHeight);
			// Meta-click removes the step; a plain click passes the cell to the sequencer's edit.
			if((e.getModifiers() & InputEvent.META_MASK) != 0){
				monkey.getSequencer().remove(row, col);
			} else {
				monkey.getSequencer().edit(row, col);
			}
			sequencerPane.repaint();
			requestFocus();
		}
		public void mouseReleased(MouseEvent e) {}
		public void mouseExited(MouseEvent e) {
			m_col = -1;
			sequencerPane.repaint();
		}
		public void mouseEntered(MouseEvent e) {}
		public void mouseClicked(MouseEvent e) {}
		public void mouseMoved(MouseEvent e) {
			int x = e.getX();
			int y = e.getY();
			int col = (int)(x/colWidth);
			int row = (int)(y/rowHeight);
			// Repaints only when the pointer enters a new cell, not on every pixel of motion.
			if(m_col!=col || m_row!=row){
				m_col = col;
				m_row = row;
			} else return;
			sequencerPane.repaint();
		}
		
		public void mouseDragged(MouseEvent e) {
			int x = e.getX();
			int y = e.getY();
			int col = (int)(x/colWidth);
			int row = (int)(y/rowHeight);
			int cols = monkey.getSequencer().getPattern()[0].length;
			// Drops points outside the grid and repeat events inside the last cell, so a drag
			// calls edit or remove once per cell it crosses.
			if(col<0 || col>=cols || row<0 || row>=monkey.getKit().getDrums().size() || (m_col==col && m_row==row)) return;
			if((e.getModifiers() & InputEvent.META_MASK) != 0){
				monkey.getSequencer().remove(row, col);
			} else {
				monkey.getSequencer().edit(row, col);
			}
			m_col = col;
			m_row = row;
			
			sequencerPane.repaint();
		}
	}
	
	/**
	 * Accepts the sequencer's new pattern; images are rebuilt only when the step count changes,
	 * since row height depends on the kit.
	 */
	public void patternChanged(byte[][] pattern){
		int oldPatternLength = sequencerPane.pattern[0].length;
		sequencerPane.pattern = pattern;
		if(sequencerPane.pattern[0].length != oldPatternLength){
			sequencerPane.colWidth = (float)sequencerPane.getWidth()/pattern[0].length;
			sequencerPane.createGraphics();
		}
		// Leaves the field alone while it has focus, so a number being typed is not overwritten.
		if(!patternField.hasFocus()){
			patternField.setMax(monkey.getSequencer().getPatterns().size()-1);
			patternField.setValue(monkey.getSequencer().getPatternTick());
		}
		sync();
		sequencerPane.repaint();
		
	}

	public void bufferFilled() {
		// Sets the playhead from the sequencer's tick and pattern length, scaled to the grid
		// width, so it lines up with playback after each filled buffer.
		posX = (monkey.getSequencer().getTick()/monkey.getSequencer().getPattern()[0].length)*sequencerPane.getWidth();
	}
	
	public void kitChanged(Kit kit){
		System.out.println("Kit changed!");
		// A new kit can change the drum count, so row height and the cached images follow it.
		sequencerPane.rowHeight = (float)sequencerPane.getHeight()/kit.getDrums().size();
		sequencerPane.createGraphics();
		sequencerPane.repaint();
		labelPane.repaint();
	}
	
	public void styleChanged(){
		if(!bpmField.hasFocus()) bpmField.setValue(monkey.getSequencer().getBPM());
		// Reverses the mapping in stateChanged, e.g. shuffle 1.2 gives (1.2 - 1) * 2 = 0.4.
		shuffle.setAngle((monkey.getSequencer().getShuffle() - 1.0f)*2.0f);
		patternChanged(monkey.getSequencer().getPattern());
		sequencerPane.repaint();
	}
	
	public void stateChanged(ChangeEvent e) {
		if(e.getSource() == shuffle){
			Knob k = (Knob)e.getSource();
			// Maps the knob value to shuffle as value/2 + 1, e.g. 0.4 gives 1.2.
			monkey.getSequencer().setShuffle(k.getValue()*0.5f + 1.0f);
		}
		if(e.getSource() == volume){
			Knob k = (Knob)e.getSource();
			monkey.setVolume(k.getValue());
		}
		
	}

	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if(command == TAP){
			long prevtap = tap;
			tap = System.nanoTime();
			// Nanoseconds between the last two taps, converted to milliseconds.
			double delta = (double)(tap - prevtap)*1e-06;
			
			// Only taps under two seconds apart count; e.g. 500 ms gives 60000/500 = 120 BPM, and
			// with a previous 125 the applied tempo is (120+125)/2 = 122.5, cut to 122. A longer
			// gap clears the average.
			if(delta < 2000){
				double bpm = 60000/delta;
				if(prevbpm != 0){
					bpmField.setValue((int)((bpm+prevbpm)*0.5));
					monkey.getSequencer().setBPM((int)((bpm+prevbpm)*0.5));
				} else {
					bpmField.setValue((int)bpm);
					monkey.getSequencer().setBPM((int)bpm);
				}
				prevbpm = bpm;
			} else prevbpm = 0;
			sync();
			
		} if(command == PLAY){
			if(!running){
				monkey.play();
				running = true;
				// The previous thread's loop ended when running was cleared, so a new one is
				// started.
				animThread = new Thread(this);
				animThread.start();
				playButton.setIcon(ImageLibrary.stop);
				playButton.setToolTipText(STOP);
			} else {
				monkey.stop();
				running = false;
				// Stopping also rewinds the sequencer and puts the playhead back at the left edge.
				monkey.getSequencer().rewind();
				posX = 0;
				sequencerPane.repaint();
				playButton.setIcon(ImageLibrary.play);
				playButton.setToolTipText(PLAY);
			}
		} if(command == BPM){
			JTextField f = (JTextField)e.getSource();
			// Reads the whole field text as the tempo and recomputes the playhead speed.
			int bpm = Integer.parseInt(f.getText());
			monkey.getSequencer().setBPM(bpm);
			sync();
			
		} if(command == CLEAR){
			monkey.getSequencer().clear();
		} if(command == PATTERN){
			JTextField f = (JTextField)e.getSource();
			// Jumps to the typed pattern number.
			int pattern = Integer.parseInt(f.getText());
			monkey.getSequencer().gotoPattern(pattern);
		}
		repaint();
	}

    @Override
    public void popLoadingDialog() {

    }

    @Override
    public void closeLoadingDialog() {

    }
}
