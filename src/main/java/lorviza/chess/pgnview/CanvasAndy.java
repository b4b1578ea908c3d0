package lorviza.chess.pgnview;

import java.awt.Canvas;
import java.awt.CheckboxMenuItem;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public final class CanvasAndy extends Canvas implements MouseListener, MouseMotionListener, ActionListener, ItemListener{
	// Image of each piece
	public Image m_bmpPieces[]= new Image[26];
	int iPieceSize = 32; // Default Piece Size
	public String[] images = {
					"brw.gif", "bnb.gif", "bbw.gif", "bqb.gif", "bkw.gif", "bbb.gif", "bnw.gif", "brb.gif", 
					"bpb.gif", "bpw.gif", "bpb.gif", "bpw.gif", "bpb.gif", "bpw.gif", "bpb.gif", "bpw.gif", 
					
					"w.gif", "b.gif", "w.gif", "b.gif", "w.gif", "b.gif", "w.gif", "b.gif",
					"b.gif", "w.gif", "b.gif", "w.gif", "b.gif", "w.gif", "b.gif", "w.gif",
					"w.gif", "b.gif", "w.gif", "b.gif", "w.gif", "b.gif", "w.gif", "b.gif",
					"b.gif", "w.gif", "b.gif", "w.gif", "b.gif", "w.gif", "b.gif", "w.gif",

					"wpw.gif", "wpb.gif", "wpw.gif", "wpb.gif", "wpw.gif", "wpb.gif", "wpw.gif", "wpb.gif", 
					"wrb.gif", "wnw.gif", "wbb.gif", "wqw.gif", "wkb.gif", "wbw.gif", "wnb.gif", "wrw.gif"};
	private String[] imagesBoard =  {
					"brw.gif", "bnb.gif", "bbw.gif", "bqb.gif", "bkw.gif", "bbb.gif", "bnw.gif", "brb.gif", 
					"bpb.gif", "bpw.gif", "bpb.gif", "bpw.gif", "bpb.gif", "bpw.gif", "bpb.gif", "bpw.gif", 
					
					"w.gif", "b.gif", "w.gif", "b.gif", "w.gif", "b.gif", "w.gif", "b.gif",
					"b.gif", "w.gif", "b.gif", "w.gif", "b.gif", "w.gif", "b.gif", "w.gif",
					"w.gif", "b.gif", "w.gif", "b.gif", "w.gif", "b.gif", "w.gif", "b.gif",
					"b.gif", "w.gif", "b.gif", "w.gif", "b.gif", "w.gif", "b.gif", "w.gif",

					"wpw.gif", "wpb.gif", "wpw.gif", "wpb.gif", "wpw.gif", "wpb.gif", "wpw.gif", "wpb.gif", 
					"wrb.gif", "wnw.gif", "wbb.gif", "wqw.gif", "wkb.gif", "wbw.gif", "wnb.gif", "wrw.gif"};

	private boolean bShowRect;// Show last move
	private boolean bFollowMouse; // Follow mouse cursor
	private boolean bAlwaysShowRect;

	/**
	 * A negative m_iFromX means there is no last move, and paint skips the last-move rectangles.
	 */
	int m_iFromX = -1, m_iFromY = 0, m_iToX = 0, m_iToY = 0;// Last move
	
	int m_iHighlightX, m_iHighlightOldX, m_iHighlightY, m_iHighlightOldY;
	
	public double m_dPercent;
	boolean m_bOurColor; // Flipped?
	
	PopupMenu pMenu;
	CheckboxMenuItem mItem2, mItem3;
	private static final String sMenuFlip = "Flip";
	private static final String sMenuFollow = "Follow Mouse";
	private static final String sMenuHighlight = "Highlight Last Move";

	public CanvasAndy() {// Constructor
		// Register this for mouse motion events
		this.addMouseMotionListener(this);
		this.addMouseListener(this);

		m_bOurColor = true;

		// Creation of menu displayed in right click
		pMenu  = new PopupMenu("Settings");
		// Create menu item without checkbox
		MenuItem mItem1 = new MenuItem(sMenuFlip);
		mItem1.addActionListener(this);
		pMenu.add(mItem1);
		// Create menu item with checkbox
		mItem2 = new CheckboxMenuItem(sMenuHighlight);
		if (bFollowMouse)
		  mItem2.setState(true);
		mItem2.addItemListener(this);
		pMenu.add(mItem2);
		// Create menu item with checkbox
		mItem3 = new CheckboxMenuItem(sMenuFollow);
		if (bShowRect)
		  mItem3.setState(true);
		mItem3.addItemListener(this);
		pMenu.add(mItem3);
		
		add(pMenu);
	}

	public void setFollowMouse(boolean bState) {
		bFollowMouse = bState;
		mItem3.setState(bFollowMouse);
	}

	public void setShowRect(boolean bState) {
		bShowRect = bState;
		mItem2.setState(bShowRect);
	}

	/**
	 * This sets both the current and the persistent flag. resetShowRect restores the current flag
	 * from the persistent one.
	 */
	public void setAlwaysShowRect(boolean bState) {
		bShowRect = bState;
		bAlwaysShowRect = bState;
		mItem2.setState(bShowRect);
	}

	public void resetShowRect() {
		bShowRect = bAlwaysShowRect;
		mItem2.setState(bShowRect);
	}

	/*
	 * Map an image name to its index in m_bmpPieces: empty squares are 24/25,
	 * pieces are computed from side, piece letter and square colour
	 */
	private int getBitmapNumber(String imageName) {
		
		if(imageName.equals("b.gif") )
			return 24;
		if(imageName.equals("w.gif"))
			return 25;
		int n=0;
		char cSide=imageName.charAt(0);
		char cPiece=imageName.charAt(1);
		char cSquare=imageName.charAt(2);
		 // Worked index: "wqw.gif" is 12 (white) + 1 (white square) + 8 (queen) = 21, and
		 // "bbb.gif" is 0. Pieces use 0 to 23, which fits the 26 images. A name shorter than three
		 // characters makes charAt throw.
		 if (cSide=='w')
			 n+=12;
		if (cSquare=='w')
			 n+=1;
			 
		// A piece letter not listed here adds nothing, so it shares an index with the bishop of
		// the same side and square colour.
		switch(cPiece){
		case 'b' : n+=0; break;
		case 'k' : n+=2; break;
		case 'n' : n+=4; break;
		
		case 'p' : n+=6; break;
		case 'q' : n+=8; break;
		case 'r' : n+=10; break;
		}
		return n;
	}

	// / <summary>
	// / Handle the action when the mouse is dragged on the board
	// / </summary>
	// / <param name="e">Event of mouse movement</param>
	public void mouseDragged(MouseEvent e) {
		// treat a drag like a move
		mouseMoved(e);
	}

	public void mouseMoved(MouseEvent e) {
		// If follow option is disabled do nothing
		if (!bFollowMouse)
			return;

		// Assign current position to m_iHighLightX & Y to allow higlighting the
		// current rectangle
		m_iHighlightX = e.getX() / iPieceSize;
		m_iHighlightY = e.getY() / iPieceSize;
		// This clamps a pointer past the right or bottom edge to the last square.
		if (m_iHighlightX > 7)
			m_iHighlightX = 7;
		if (m_iHighlightY > 7)
			m_iHighlightY = 7;

		// Repaint only what is necessary (the previous rectangle and the current
		// one at mouse position
		if (m_iHighlightX != m_iHighlightOldX || m_iHighlightY != m_iHighlightOldY) {
			// The old square is repainted too, so its highlight is erased.
			repaint(m_iHighlightX * iPieceSize, m_iHighlightY * iPieceSize, iPieceSize, iPieceSize);
			repaint(m_iHighlightOldX * iPieceSize, m_iHighlightOldY * iPieceSize, iPieceSize, iPieceSize);

			// Get the new values as the old one
			m_iHighlightOldX = m_iHighlightX;
			m_iHighlightOldY = m_iHighlightY;
		}
	} // End of mouseMoved() method

	// / <summary>
	// / Draw the board, the last move and the mouse highlight
	// / </summary>
	// / <param name="g">Graphics from the canvas to allow drawing on top of it</param>
	public void paint(Graphics g) {
		
		// The whole 8x8 board is cleared only when the percent is near zero, because update() does
		// not clear.
		if (m_dPercent<0.01) g.clearRect(0, 0, iPieceSize*8, iPieceSize*8);
		// The clip is a square centred on the board. With a size of 32 and a percent of 0.5, it
		// starts at 64,64 and is 128 wide. At the default of 0 the clip is empty, so only the
		// clear shows.
		g.clipRect((int)((1-m_dPercent)*4*iPieceSize), (int)((1-m_dPercent)*4*iPieceSize), (int)(iPieceSize*8*m_dPercent), (int)(iPieceSize*8*m_dPercent));

		if (m_bOurColor) {
			
			for(int x =0; x< 8; x++){
				for(int y =0; y< 8; y++){
					// images is row-major: 8 * row + column. Row 0 is drawn at the top when not
					// flipped.
					int iBitmapNumber = getBitmapNumber(images[8 * x + y]);
					g.drawImage(m_bmpPieces[iBitmapNumber], iPieceSize * y, iPieceSize * x, iPieceSize, iPieceSize, this);
				}
			}
			if (bShowRect && m_iFromX >= 0) {
				g.drawRect(m_iFromX * iPieceSize + 1, m_iFromY * iPieceSize + 1, iPieceSize - 3, iPieceSize - 3);
				g.drawRect(m_iToX * iPieceSize + 1, m_iToY * iPieceSize + 1, iPieceSize - 3, iPieceSize - 3);
			}

			if (bFollowMouse) {
				// Draw the rectangle
				g.drawRect(m_iHighlightX * iPieceSize, m_iHighlightY * iPieceSize, iPieceSize - 1, iPieceSize - 1);
			}
		}

		else {
			for(int x =0; x< 8; x++){
				for(int y =0; y< 8; y++){
					int iBitmapNumber = getBitmapNumber(images[8 * x + y]);
					// In the flipped view both row and column are mirrored. The last-move
					// rectangles below are mirrored the same way.
					g.drawImage(m_bmpPieces[iBitmapNumber], iPieceSize * (7 - y), iPieceSize * (7 - x), iPieceSize, iPieceSize, this);
				}
			} 
			
			if (bShowRect && m_iFromX >= 0) {
				g.drawRect((7 - m_iFromX) * iPieceSize + 1, (7 - m_iFromY) * iPieceSize + 1, iPieceSize - 3, iPieceSize - 3);
				g.drawRect((7 - m_iToX) * iPieceSize + 1, (7 - m_iToY) * iPieceSize + 1, iPieceSize - 3, iPieceSize - 3);
			}

			if (bFollowMouse) {
				// The mouse highlight is not mirrored because it is already in screen squares,
				// taken from the pointer pixels.
				g.drawRect(m_iHighlightX * iPieceSize, m_iHighlightY * iPieceSize, iPieceSize - 1, iPieceSize - 1);
			}
		}
	}

	public void resetBoard() {
		// This restores the starting layout; images is public and may be changed between calls.
		for (int i=0; i<64; i++ )
		images[i] = imagesBoard[i];
	}

	public void update(Graphics g) {
		// Component.update would clear the background first; calling paint directly avoids that
		// flash.
		paint(g); // Prevent flickering
	}

	// / <summary>
	// / Handle the click on the item of the popup menu
	// / </summary>
	// / <param name="e">Event of popup menu</param>
	public void actionPerformed(ActionEvent e) {
		if (sMenuFlip.equals(e.getActionCommand())) {
			m_bOurColor =! m_bOurColor; // Change color
			repaint(); // Redraw
		}
		return;
	}

	public void itemStateChanged(ItemEvent ie) {
		if (mItem2 == ie.getSource()) {
			// This goes through setAlwaysShowRect so the choice survives resetShowRect. The flag
			// is read from the event, so it follows the checkbox whatever set it before.
			this.setAlwaysShowRect(ie.getStateChange() == ItemEvent.SELECTED);
			repaint();
			return;
		}

		if (mItem3 == ie.getSource()) {
			// revert state
			bFollowMouse = !bFollowMouse;
			repaint();
			return;
		}
	}

	public void mouseEntered(MouseEvent e) { /* Do Nothing */
	}

	public void mouseExited(MouseEvent e) { /* Do Nothing */
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mousePressed(MouseEvent me) {
		// The modifiers must equal BUTTON3_MASK exactly, so a right click with a key held down
		// opens no menu.
		if (me.getModifiers() == MouseEvent.BUTTON3_MASK) {
			pMenu.show(this, me.getX(), me.getY());
		}
		return;
	}
	public void mouseReleased(MouseEvent e) { /* Do Nothing */
	}
}
