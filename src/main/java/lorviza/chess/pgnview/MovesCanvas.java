package lorviza.chess.pgnview;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.StringTokenizer;
import java.util.Vector;

public class MovesCanvas
	extends Canvas
	implements MouseMotionListener, MouseListener
{
	private PgnGame game;
	private Vector  sMoves, rectMoves;                // hold moves
	private Vector  sText, rectText;                // hold move numbers, comments, variations and other data
	
	private int     procX = 0;                        // current position for writing text
	private int     procY = 10;
	private int     selectedMove = 0;              // selected move (move number is for this+1)
	private int     currentPos = 0;                      // starting currentPos for scroller
	private int     currentHeight;                     // height for scroller
	private int     posHeight;        // position of scrolr
	private int     posStart;
	private boolean bDrag;          // is scroller being dragged
	private int     dragY;                      // Y pos of drag.
	private int     width = 100;                      // starting width for wrap
	private int     fontHeight;                      // height of current font
	private FontMetrics fm;                        // font metrics for width calculation
	private static int VARIATION_OFFSET  = 8,// offset for var and comments spacial text
	VARIATION_COLOR = 0x888888,  // color o variation text
	COMMENTS_COLOR  = 0xaa0000,  // color o comment text
	NUMBER_COLOR    = 0x000000,    // color o move number
	RESULT_COLOR    = 0x000000;    // color o result text
	private static int NEWLINE_START = 4;                 // starting position for new line
	private Image imgOff;
	private Graphics gOff;
	private Cursor handCursor 	  = new Cursor( Cursor.HAND_CURSOR );
	private Cursor normalCursor = new Cursor( Cursor.DEFAULT_CURSOR );
	private int    toBeSelected = -1;
	
	private ActionListener listener;

	public MovesCanvas()
	{
		addMouseMotionListener( this );
		addMouseListener( this );
	}
	
	// For publishing myself
	public void setActionListener( ActionListener l ) { listener = l; }
	
	public void setFont( Font f )
	{
		super.setFont( f );
		fm = Toolkit.getDefaultToolkit().getFontMetrics( f );
		// Two pixels are added to the ascent to give the line spacing.
		fontHeight = fm.getAscent()+2;
	}
	
	public void setGame( PgnGame g )
	{
		game = g;
		initMoves();
	}

	public int getSelectedMove() { return selectedMove; }
	public void setSelectedMove( int newPos )
	{
		selectedMove = newPos;
		scrollToSelectedMove();
	}
	
	private void scrollToSelectedMove()
	{
		// selectedMove 0 means no selection; otherwise it indexes rectMoves as selectedMove-1.
		if (selectedMove>0 && rectMoves!=null && rectMoves.size()>selectedMove-1)
		{
			int pos = ((Rectangle) rectMoves.elementAt( selectedMove-1 )).y;
			// Keeps one line of margin: with fontHeight 14, currentHeight 200 and currentPos 0, a
			// move at y 300 scrolls to 114.
			if (pos < currentPos+fontHeight)
			{
				currentPos = pos - fontHeight;
				if (currentPos < 0) currentPos = 0;
			}
			else if (pos > currentPos+currentHeight-fontHeight)
				currentPos = pos - currentHeight + fontHeight;
		}
		else
			currentPos = 0;
	}

	// initialize move positions
	private void initMoves()
	{
		sMoves = new Vector( 50 );
		StringTokenizer tok = new StringTokenizer( game.getClearMoves(), " " );        //new Stringtokenizer
		while (tok.hasMoreTokens())                            // loading all moves
		{
			String nextMove = tok.nextToken();
			sMoves.addElement( nextMove );
		}

		rectMoves = new Vector( sMoves.size() );                    // will hold positions of moves
		sText     = new Vector( sMoves.size()/2  );                    // hold all other information, move numbers included
		rectText  = new Vector( sMoves.size()/2  );

		// Leaves 20 pixels for the scroller drawn at width-18; bounds are read here, so the canvas
		// must be sized and the font set before setGame.
		width        = getBounds().width-20;	// get size of the canvas, store width and height separately
		currentHeight   = getBounds().height;
		procX        = NEWLINE_START;
		// procY is a text baseline, because drawString draws at the baseline; the first line sits
		// fontHeight+2 down.
		procY        = 2+fontHeight;

		String tmp;
		for(int i = 0; i < sMoves.size(); i++)
		{
			// Even indexes are white's moves and get a number first, e.g. i=4 gives "3.".
			if ((i&1)==0)
			{
				tmp = ""+(i/2+1)+".";                // adding move number in the middle (of comments)
				// addText fills only the rectangle vector, so the string is added to sText right
				// after it to keep both vectors index-aligned.
				addText( tmp, rectText, NUMBER_COLOR );// we store its color instead, for convinience
				sText.addElement( tmp );
			}
			// For moves the rectangle height holds fontHeight, not a color; mouseMoved uses it as
			// the hit box height and paint uses it for the highlight box.
			addText( (String) sMoves.elementAt( i ), rectMoves, fontHeight );
			tmp = game.getCommentAtMove( i+1 );
			if (tmp != null)
				addTextWithSplit( tmp, sText, rectText, COMMENTS_COLOR );
			tmp = game.getVariationAtMove( i+1 );
			if (tmp != null)
			{
				// A variation goes on its own line, indented by VARIATION_OFFSET, and the indent
				// is taken back afterwards.
				gotoNextLine( 1 );
				addTextWithSplit( "[ "+tmp+" ]", sText, rectText, VARIATION_COLOR );
				gotoNextLine( -1 );
			}
		}
		tmp = game.getClearResult();
		addText( tmp, rectText, RESULT_COLOR );
		sText.addElement( tmp );
		procY += fontHeight;
	}

	private void gotoNextLine( int direction )
	{
		if (procX>NEWLINE_START)
		{
			procY += fontHeight;          // advencing procY,procX, and changing offset
			NEWLINE_START += VARIATION_OFFSET*direction;
			procX = NEWLINE_START;
		}
	}

	// add text to position of current characters
	private void addText( String tmp, Vector posArray, int extratag  )
	{
		int txtWidth = fm.stringWidth( tmp );
		// A single token is never split; if it would reach the width it starts a new line instead.
		if (procX + txtWidth >= width)
		{
			procX = NEWLINE_START;
			procY += fontHeight;
		}                                // checking for end of row
		posArray.addElement( new Rectangle( procX, procY, txtWidth, extratag ) );
		procX += txtWidth;
		procX += 3;
	}

	// add text to position of current characters
	private void addTextWithSplit( String tmp, Vector strArray, Vector posArray, int extratag )
	{
		// Empty text adds nothing, so sText and rectText stay index-aligned.
		if (tmp.length()==0) return;
		int txtWidth = fm.stringWidth( tmp );
		int splitpos = 1;
		if (procX + txtWidth >= width)                    // if all string does not fit
		{
			// Leaves splitpos at the first prefix length that no longer fits, so splitpos-1
			// characters fit on this line.
			while (procX + fm.stringWidth( tmp.substring( 0, splitpos ) ) < width)
				splitpos++;        // determine substring right before line end
			// When not even one character fits after procX, wrap first and retry the whole string
			// on the new line.
			if (splitpos<2)                        // hasnt even fit one char
			{                            // continue after this wrap
				procX = NEWLINE_START;
				procY += fontHeight;
				addTextWithSplit( tmp, strArray, posArray, extratag );
				return;
			}
			// Look back at most 7 characters for a space so a word is not cut; without one, the
			// cut stays where the width ran out.
			for(int i = splitpos-2; i >= 2; i--)            // substring is from 0 to splitpos
				if (tmp.charAt( i )==' ')                    // letme see if theres a space char
				{
					splitpos = i+2;                        // .. then i take substring till spacepos
					break;
				}
				else if (splitpos-i>7)                // i wont let the string be so scattered
					break;

			// The first part keeps splitpos-2 characters, one short of what fits, and when a space
			// was found it ends just before that space; the space begins the wrapped remainder.
			addTextWithSplit( tmp.substring( 0, splitpos-2 ), strArray, posArray, extratag );// add from 0 to splitpos
			procX = NEWLINE_START;
			procY += fontHeight;
			addTextWithSplit( tmp.substring( splitpos-2 ), strArray, posArray, extratag );// add remaining string after line wrap
			return;
		}
		posArray.addElement( new Rectangle( procX, procY, txtWidth, extratag ) );// adding text position mark
		strArray.addElement( tmp );                            // copy address to text array
		procX += txtWidth;
		procX += 3;
	}

	public void update( Graphics g )
	{
		// The off-screen image is made once, at the size of the first update, and every paint
		// draws into it before it is copied to the screen.
		if (imgOff == null)
		{
			imgOff = createImage(
				getBounds().width,
				getBounds().height );
			gOff = imgOff.getGraphics();
		}
		paint( gOff );
		g.drawImage( imgOff, 0, 0, null );
	}

	public void paint( Graphics g )
	{
		Rectangle bounds = getBounds();
		Rectangle rect   = null;
		String txt;
		g.setColor( getBackground() );
		g.fillRect( 0, 0, bounds.width, bounds.height );   			// reseting background first

		// If drawing the text throws, the scroller and border are still drawn.
		try
		{
			// drawing moves
			if (sMoves != null)
			{
				for(int i = 0; i < sMoves.size(); i++)
				{
					txt = (String) sMoves.elementAt( i );
					rect = (Rectangle) rectMoves.elementAt( i );
					g.setColor( Color.blue );
					g.drawString( txt, rect.x, rect.y-currentPos );
				}
			}
			if (sText != null)
			{
				for(int i = 0; i < sText.size(); i++)
				{
					txt = (String) sText.elementAt( i );
					rect = (Rectangle) rectText.elementAt( i );
					g.setColor( new Color( rect.height ) );      // text color is stored in the rectangle height
					g.drawString( txt, rect.x, rect.y-currentPos );
				}
			}

			// drawing mark for selected move
			if (selectedMove>0 && sMoves!=null)
			{
				rect = (Rectangle) rectMoves.elementAt( selectedMove-1 );
				if (rect != null)
				{
					g.setColor( Color.blue );
					g.fillRect( rect.x, rect.y-fontHeight-currentPos+1, rect.width, rect.height+1 );
					txt = (String) sMoves.elementAt( selectedMove-1 );
					g.setColor( getBackground() );
					g.drawString( txt, rect.x, rect.y-currentPos );
				}
			}
		}catch(Exception e){
		}

		// preparing scroller
		g.setColor( Color.gray );
		g.fillRect( bounds.width-18, 2, 16, bounds.height-4 );
		double tmp;
		// Visible fraction of the text; with currentHeight 200 and procY 800 this is 0.25, giving
		// a thumb of 47 pixels in the 190-pixel track.
		tmp = (double) currentHeight / procY;
		if (tmp > 1) tmp = 1;                                  // calculating scroller height
		posHeight = (int) (tmp * (currentHeight-10));

		// Clamped so the thumb never runs past the track end.
		double pos = (double) currentPos / procY;                          // calculting scroller pos (automatically means
		if (pos + tmp > 1)               // that current position set
			pos = 1 - tmp;

		// The track starts 5 pixels down; currentPos 400 of 800 puts the thumb top at 100.
		posStart = (int) (pos * (currentHeight-10) + 5);

		g.setColor( Color.lightGray );
		g.fillRect( bounds.width-15, posStart, 10, posHeight );
		drawHeight( g, bounds.width-15, posStart, 11, posHeight );
		drawDepth( g, 0, 0, bounds.width, bounds.height );
	}
	
   /**
    * Sunken border: dark on the top and left, light on the bottom and right.
    */
   private void drawDepth( Graphics g, int x, int y, int w, int h )
	{
      g.setColor( SystemColor.controlDkShadow );
      g.drawLine( x, y, x+w-1, y );
      g.drawLine( x, y+h-1, x, y );
      g.setColor( SystemColor.controlLtHighlight );
      g.drawLine( x+w-1, y, x+w-1, y+h-1 );
      g.drawLine( x+w-1, y+h-1, x, y+h-1 );
      g.setColor( SystemColor.controlShadow );
      g.drawLine( x+1, y+1, x+w-2, y+1 );
      g.drawLine( x+1, y+h-2, x+1, y+1 );
      g.setColor( SystemColor.controlHighlight );
      g.drawLine( x+w-2, y+1, x+w-2, y+h-2 );
      g.drawLine( x+w-2, y+h-2, x+1, y+h-2 );
	}

	/**
	 * Raised border for the thumb, with the colors of drawDepth reversed.
	 */
	private void drawHeight( Graphics g, int x, int y, int w, int h )
	{
      g.setColor( SystemColor.controlLtHighlight );
      g.drawLine( x, y, x+w-1, y );
      g.drawLine( x, y+h-1, x, y );
      g.setColor( SystemColor.controlDkShadow );
      g.drawLine( x+w-1, y, x+w-1, y+h-1 );
      g.drawLine( x+w-1, y+h-1, x, y+h-1 );
      g.setColor( SystemColor.controlHighlight );
      g.drawLine( x+1, y+1, x+w-2, y+1 );
      g.drawLine( x+1, y+h-2, x+1, y+1 );
      g.setColor( SystemColor.controlShadow );
      g.drawLine( x+w-2, y+1, x+w-2, y+h-2 );
      g.drawLine( x+w-2, y+h-2, x+1, y+h-2 );
	}

	public void mouseDragged( MouseEvent ev )
	{
		if (bDrag)
		{
			int pos = ev.getY();
			int tmp = pos-dragY ;
			// The thumb top stays within the 5-pixel margins at both ends of the track.
			if (tmp < 5) tmp = 5;
			if (tmp > currentHeight-5-posHeight) tmp = currentHeight-5-posHeight;
			// Inverse of the thumb position formula in paint, so dragging and painting agree.
			currentPos = (tmp-5) * procY / (currentHeight-10);
			repaint();
		}
	}

	public void mouseMoved( MouseEvent ev )
	{
		if (bDrag || rectMoves==null) return;
		int i;
		for(i = 0; i < rectMoves.size(); i++)
		{
			Rectangle rect = (Rectangle) rectMoves.elementAt( i );
			int x = ev.getX(), y = ev.getY();
			// The box spans from baseline-height up to the baseline, shifted by the scroll offset.
			if (x>=rect.x && y >= rect.y-currentPos-rect.height && x<=rect.x+rect.width && y<=rect.y-currentPos)
			{
				setCursor( handCursor );
				toBeSelected=i;
				break;
			}
		}
		if (i==rectMoves.size())
		{
			setCursor( normalCursor );
			toBeSelected=-1;
		}
	}

	public void mouseClicked( MouseEvent ev )
	{
		if (toBeSelected!=-1)
		{
			// toBeSelected is a 0-based index and selectedMove is 1-based.
			setSelectedMove( toBeSelected+1 );
			if (listener!=null)
			{
				// The event id carries the 0-based index of the clicked move.
				ActionEvent dummyEvent = new ActionEvent( this, toBeSelected, "" );
				listener.actionPerformed( dummyEvent );
			}
		}
	}

	public void mousePressed( MouseEvent ev )
	{
		int pos = ev.getX();
		if (ev.getY() >= posStart && ev.getY() <= posStart+posHeight
			&& pos >= getBounds().width-15 && pos <= getBounds().width-4)
		{
			bDrag = true;
			// Remembers where inside the thumb it was grabbed, so the thumb does not jump when
			// dragging starts.
			dragY = ev.getY()-posStart;
		}
	}

	public void mouseReleased( MouseEvent ev )
	{
		bDrag = false;
	}

	public void mouseEntered( MouseEvent ev ) {}
	public void mouseExited ( MouseEvent ev )  {}
}
