/*
 * Shows PGN chess games in an applet: init reads the fileN, descriptN, piecesize and colour
 * parameters, builds the form and the board images, then starts the loader on the first file.
 * Loaded text arrives in processPgnFile, which splits it into games, fills the games list and
 * restores the game and ply shown before. A position is never stepped back: goToMove resets the
 * board and replays plies 0..n-1 through playMove, which resolves each SAN move against the board
 * array. That array holds image names such as "wnb.gif" (side, piece, square colour), indexed so
 * a8 is 0 and h1 is 63, and with m_iEp it is the whole position state.
 */
package lorviza.chess.pgnview;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.List;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.URL;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The applet: reads its parameters, builds the form from customgui.txt, loads the PGN files and
 * plays the chosen game's moves on the board.
 */
public class PgnView extends Applet implements ActionListener, ItemListener
{
	int m_iLr;
	/**
	 * Number of file1..fileN parameters read in init; m_sFiles2Load holds their values and is
	 * indexed by m_iFile.
	 */
	int m_iFiles2Load;
	String[] m_sFiles2Load;
	/**
	 * Read the same way from descript1..descriptN; the count can differ from the file count, since
	 * each list stops at its own first gap.
	 */
	int m_iDescript;
	String[] m_sDescript;
	/**
	 * Code base, from which the piece images are loaded; PGN files are resolved against the
	 * document base instead.
	 */
	URL m_urlBase;

	PgnViewForm m_form;
	PgnFileLoader m_loader;
	/**
	 * Parsed PgnGame objects of the current file, in list order; replaced with a new Vector on
	 * each processPgnFile.
	 */
	private Vector m_vGames = new Vector();
	private Vector m_vMoves = new Vector();	// SAN moves of the game shown
	/**
	 * m_iMove is the number of plies played on the board, 0 for the start position.
	 */
	private int m_iFile = 0, m_iGame = 0, m_iMove = 0;
	/**
	 * -1 when the last move was no double push; canMove lets a pawn step diagonally onto this
	 * square.
	 */
	private int m_iEp = -1;			// square a pawn passed over in the last double push
	/**
	 * Board indexes 0..63; left as they were when playMove finds no move to play.
	 */
	private int m_iMoveFrom, m_iMoveTo;	// squares of the last move played

	public void init()
	{
		Vector files = readParameters( "file" );
		m_iFiles2Load = files.size();
		m_sFiles2Load = new String[m_iFiles2Load];
		files.copyInto( m_sFiles2Load );
		Vector descript = readParameters( "descript" );
		m_iDescript = descript.size();
		m_sDescript = new String[m_iDescript];
		descript.copyInto( m_sDescript );
		String size = getParameter( "piecesize" );
		// No piecesize parameter gives 32; a non-numeric value throws NumberFormatException out of
		// init.
		int pieceSize = size == null ? 32 : Integer.parseInt( size );
		m_urlBase = getCodeBase();

		m_form = new IDD_DIALOG3();
		m_form.setParent( this );
		m_form.setPieceSize( pieceSize );
		m_form.setTextBgColor( readColor( "textbgcolor" ) );
		m_form.setTopFgColor( readColor( "topfgcolor" ) );
		m_form.createControls();
		m_form.createButtons();

		CanvasAndy board = m_form.getChessCanvas();
		board.iPieceSize = pieceSize;
		MediaTracker tracker = new MediaTracker( this );
		for (int n=0; n<board.m_bmpPieces.length; n++)
		{
			// Names follow put(): side, piece, square colour, ".gif". n 0..11 are black and 12..23
			// white, two per piece letter, and 24 and 25 are the empty dark and light squares;
			// e.g. n 13 gives 'w', "bknpqr".charAt(0) = 'b' and, being odd, 'w': "wbw.gif".
			String name = n == 24 ? "b.gif" : n == 25 ? "w.gif" : ""+(n<12 ? 'b' : 'w')
				+"bknpqr".charAt( (n%12)/2 )+(n%2 == 1 ? 'w' : 'b')+".gif";
			board.m_bmpPieces[n] = getImage( m_urlBase, name );
			tracker.addImage( board.m_bmpPieces[n], 0 );
		}
		try
		{
			// Blocks until every image of group 0 has loaded or failed, so the pieces are in
			// memory before the board is first drawn; an interrupt only prints the trace.
			tracker.waitForID( 0 );
		}catch(InterruptedException e){
			e.printStackTrace( System.out );
		}

		m_form.getGamesList().addItemListener( this );
		// A MovesCanvas reports clicks through actionPerformed instead, so only an AWT List gets
		// the item listener.
		if (m_form.getMovesList() instanceof List)
			((List) m_form.getMovesList()).addItemListener( this );
		if (m_form.getFilesList() != null)
			m_form.getFilesList().addItemListener( this );

		m_loader = new PgnFileLoader( this );
		// At least one file parameter is needed: with none, m_sFiles2Load[0] fails in fileURL and
		// init throws.
		loadFile( 0 );
	}

	// parameters name1..nameN, up to the first one missing
	private Vector readParameters( String name )
	{
		Vector v = new Vector();
		// Each next name is built from the count found so far; e.g. file1, file2 and file4 give
		// two entries and file4 is never read.
		for (String s = getParameter( name+1 ); s != null; s = getParameter( name+(v.size()+1) ))
			v.addElement( s );
		return v;
	}

	private Color readColor( String name )
	{
		String s = getParameter( name );
		// Hex RGB, e.g. "FFFFFF" for white; no parameter gives null, a malformed one throws
		// NumberFormatException.
		return s == null ? null : new Color( Integer.parseInt( s, 16 ) );
	}

	public void paint( Graphics g )
	{
		m_form.paint( g );
	}

	private void loadFile( int file )
	{
		// A new file always opens at its first game and start position; a refresh goes straight to
		// startThread and keeps these, so processPgnFile can restore them.
		m_iFile = file;
		m_iGame = 0;
		m_iMove = 0;
		m_loader.setURL( fileURL() );
		m_loader.startThread();
	}

	private URL fileURL()
	{
		try
		{
			// Relative names resolve beside the page, e.g. "games.pgn"; a malformed one is
			// rethrown as IllegalArgumentException carrying the name.
			return new URL( getDocumentBase(), m_sFiles2Load[m_iFile] );
		}catch(Exception e){
			throw new IllegalArgumentException( m_sFiles2Load[m_iFile] );
		}
	}

	public void setBytesDownloaded( double d )
	{
		CanvasAndy board = m_form.getChessCanvas();
		board.m_dPercent = d;
		board.repaint();
	}

	/**
	 * Splits the file's text into games, lists them and shows the game and move that were shown
	 * before, when they still exist.
	 */
	public void processPgnFile( String data )
	{
		// Emptied before the null check, so a failed load shows none of the previous file's games.
		List list = m_form.getGamesList();
		list.removeAll();
		m_vGames = new Vector();
		if (data == null)
		{
			m_form.getUpdateLabel().setText( "The file "+m_sFiles2Load[m_iFile]+" could not be loaded" );
			return;
		}
		Hashtable tags = new Hashtable();
		StringBuffer moves = new StringBuffer();
		int i = 0, len = data.length();
		// One pass over the text: '[' reads a tag, '{' copies a whole comment into the move text
		// so brackets inside it are not taken as tags, anything else goes to the move text.
		while (i < len)
		{
			char c = data.charAt( i );
			if (c == '[')
			{
				// a header after move text starts the next game
				if (moves.toString().trim().length() > 0)
				{
					m_vGames.addElement( makeGame( tags, moves.toString() ) );
					tags = new Hashtable();
					moves.setLength( 0 );
				}
				// The tag name is the text between '[' and the first quote, the value runs to the
				// next unescaped quote, and a backslash keeps the character after it; e.g. [White
				// "Pin"] gives White = Pin. With no quote left the rest of the text is dropped.
				int open = data.indexOf( '"', i ), close = open;
				if (open < 0) break;
				StringBuffer value = new StringBuffer();
				while (++close < len && data.charAt( close ) != '"')
				{
					if (data.charAt( close ) == '\\') close++;
					if (close < len) value.append( data.charAt( close ) );
				}
				tags.put( data.substring( i+1, open ).trim(), value.toString() );
				// Continues after the ']' that follows the value, the i++ below stepping past it;
				// without one the scan ends.
				i = data.indexOf( ']', close );
				if (i < 0) break;
			}
			else if (c == '{')
			{
				int close = data.indexOf( '}', i );
				// An unclosed comment takes the rest of the text.
				if (close < 0) close = len-1;
				moves.append( data.substring( i, close+1 ) );
				i = close;
			}
			else
				moves.append( c );
			i++;
		}
		// The last game has no header after it, so it is added here; a text of tags only still
		// gives one game.
		if (moves.toString().trim().length() > 0 || !tags.isEmpty())
			m_vGames.addElement( makeGame( tags, moves.toString() ) );

		for (int g=0; g<m_vGames.size(); g++)
			list.add( ((PgnGame) m_vGames.elementAt( g )).getGameScore() );
		long modified = m_loader.getLastModified();
		// A modification time of 0 is taken as unknown and the current time is shown.
		m_form.getUpdateLabel().setText( "Last update: "+new Date( modified == 0 ? System.currentTimeMillis() : modified ) );
		if (m_vGames.size() == 0) return;
		// Saved first because showGame resets m_iMove through goToMove(0); the game index falls
		// back to 0 when out of range and the ply count is clamped, e.g. ply 26 on a game now 7
		// plies long shows ply 7.
		int move = m_iMove;
		showGame( m_iGame < m_vGames.size() ? m_iGame : 0 );
		goToMove( Math.min( move, m_vMoves.size() ) );
	}

	private PgnGame makeGame( Hashtable tags, String moves )
	{
		PgnGame game = new PgnGame();
		game.setEvent( (String) tags.get( "Event" ) );
		game.setSite( (String) tags.get( "Site" ) );
		game.setDate( (String) tags.get( "Date" ) );
		game.setRound( (String) tags.get( "Round" ) );
		game.setPlayerWhite( (String) tags.get( "White" ) );
		game.setPlayerBlack( (String) tags.get( "Black" ) );
		game.setTimeWhite( (String) tags.get( "WhiteClock" ) );
		game.setTimeBlack( (String) tags.get( "BlackClock" ) );
		game.setResult( (String) tags.get( "Result" ) );
		game.setMoves( moves.trim() );
		// move numbers ("1.", "12...") and results ("1-0", "1/2-1/2", "*") are left out
		StringBuffer clear = new StringBuffer();
		StringTokenizer tok = new StringTokenizer( game.getMoves() );
		while (tok.hasMoreTokens())
		{
			String t = tok.nextToken();
			// Example: "1. e4 d5 2. exd5 *" gives "e4 d5 exd5".
			if (Character.isDigit( t.charAt( 0 ) ) || t.equals( "*" )) continue;
			if (clear.length() > 0) clear.append( ' ' );
			clear.append( t );
		}
		game.setClearMoves( clear.toString() );
		return game;
	}

	private void showGame( int row )
	{
		PgnGame game = (PgnGame) m_vGames.elementAt( row );
		m_iGame = row;
		m_form.getGamesList().select( row );
		m_form.getEventLabel().setText( game.getGameDetails() );
		// Missing clock tags give empty clock texts rather than null.
		m_form.setWhiteTime( game.getTimeWhite() == null ? "" : game.getTimeWhite() );
		m_form.setBlackTime( game.getTimeBlack() == null ? "" : game.getTimeBlack() );
		m_form.setGame( game );
		m_vMoves = new Vector();
		StringTokenizer tok = new StringTokenizer( game.getClearMoves(), " " );
		while (tok.hasMoreTokens())
			m_vMoves.addElement( tok.nextToken() );
		// Two plies per row, row i/2 numbered i/2+1; an odd count leaves white's ply alone on the
		// last row, e.g. 5 plies give three rows, the third holding only ply 4.
		for (int i=0; i<m_vMoves.size(); i+=2)
			m_form.addMove( ""+(i/2+1)+". "+m_vMoves.elementAt( i )
				+(i+1 < m_vMoves.size() ? " "+m_vMoves.elementAt( i+1 ) : ""), i/2 );
		// (size+1)/2 is the number of rows just written, e.g. 3 for 5 plies.
		m_form.removeRemainingMoves( (m_vMoves.size()+1)/2 );
		goToMove( 0 );
	}

	/**
	 * Replays moves 1..n of the game from the starting position.
	 */
	private void goToMove( int n )
	{
		CanvasAndy board = m_form.getChessCanvas();
		// Each call resets the board, clears the highlight (-1 means none) and the en passant
		// square, then replays the plies, even indexes being white's.
		board.resetBoard();
		board.m_iFromX = -1;
		m_iEp = -1;
		for (int i=0; i<n; i++)
			playMove( board.images, (String) m_vMoves.elementAt( i ), i%2 == 0 ? 'w' : 'b' );
		if (n > 0)
		{
			// Square index to column and row from the top, e.g. g7 is 14, giving x 6 and y 1.
			board.m_iFromX = m_iMoveFrom%8;
			board.m_iFromY = m_iMoveFrom/8;
			board.m_iToX = m_iMoveTo%8;
			board.m_iToY = m_iMoveTo/8;
		}
		m_iMove = n;
		m_form.selectMove( n, true );
		board.repaint();
	}

	// side and piece on a square, as "wn", or "" when it is empty
	private String pieceOf( String[] b, int sq )
	{
		// Piece names have 7 characters ("wnb.gif"), empty squares 5 ("b.gif"), so the length
		// tells them apart.
		return b[sq].length() > 5 ? b[sq].substring( 0, 2 ) : "";
	}

	private void put( String[] b, int sq, String piece )
	{
		// An even row plus column is light ('w'), so a8 (0) and h1 (63) are both light; an empty
		// piece gives "w.gif" or "b.gif".
		b[sq] = piece+((sq/8+sq%8)%2 == 0 ? "w" : "b")+".gif";
	}

	/**
	 * Whether the piece on from can go to to (with attack, only whether it attacks to).
	 */
	private boolean canMove( String[] b, int from, int to, boolean attack )
	{
		String p = pieceOf( b, from ), t = pieceOf( b, to );
		// An empty from square or a target holding the mover's own piece is never a move; this
		// also excludes to == from, which would make the slider step below 0.
		if (p.length() == 0 || (t.length() > 0 && t.charAt( 0 ) == p.charAt( 0 ))) return false;
		// Rows grow toward rank 1, so white pawns move with dr -1.
		int dr = to/8-from/8, dc = to%8-from%8;
		int adr = Math.abs( dr ), adc = Math.abs( dc );
		switch (p.charAt( 1 ))
		{
		// Knight offsets (1,2) and (2,1) are the only ones with product 2.
		case 'n': return adr*adc == 2;
		// Castling is handled in playMove, not here.
		case 'k': return Math.max( adr, adc ) == 1;
		case 'p':
			int dir = p.charAt( 0 ) == 'w' ? -1 : 1;
			// A forward diagonal always counts as an attack; as a move it needs a capture or the
			// en passant square, e.g. e5 to d6 when m_iEp is d6.
			if (adc == 1 && dr == dir) return attack || t.length() > 0 || to == m_iEp;
			// Straight ahead only onto an empty square; two squares only from the start row (6 for
			// white, 1 for black) with the square between empty.
			return !attack && dc == 0 && t.length() == 0 && (dr == dir
				|| (dr == 2*dir && from/8 == (dir < 0 ? 6 : 1) && pieceOf( b, from+8*dir ).length() == 0));
		// Sliders that fit their line fall through to the path check below.
		case 'r': if (dr != 0 && dc != 0) return false; break;
		case 'b': if (adr != adc) return false; break;
		case 'q': if (dr != 0 && dc != 0 && adr != adc) return false; break;
		}
		// a slider needs every square between to be empty
		int step = Integer.signum( dr )*8+Integer.signum( dc );
		for (int sq=from+step; sq != to; sq+=step)
			if (pieceOf( b, sq ).length() > 0) return false;
		return true;
	}

	private void movePiece( String[] b, int from, int to, char promotion )
	{
		String p = pieceOf( b, from );
		// A pawn changing column onto an empty square is taken as en passant; the captured pawn is
		// on from's row and to's column, e.g. e5 (28) to d6 (19) clears d5 (27).
		if (p.charAt( 1 ) == 'p' && from%8 != to%8 && pieceOf( b, to ).length() == 0)
			put( b, from/8*8+to%8, "" );		// en passant: the passed pawn is taken
		// Promotion keeps the side and swaps the piece letter, e.g. 'q' makes "wq".
		put( b, to, promotion == 0 ? p : ""+p.charAt( 0 )+promotion );
		put( b, from, "" );
	}

	// whether moving from, to leaves the mover's own king attacked
	private boolean exposesKing( String[] b, int from, int to )
	{
		// The move is tried on a copy, so b is untouched whatever the answer.
		String[] after = (String[]) b.clone();
		String king = b[from].charAt( 0 )+"k";
		movePiece( after, from, to, (char) 0 );
		// The king is searched after the move, so a king move is tested on its new square.
		int k = 0;
		while (k < 63 && !pieceOf( after, k ).equals( king )) k++;
		// Attack mode counts pawn diagonals even onto occupied squares; the mover's own pieces
		// never count, as canMove rejects a target of the same side.
		for (int sq=0; sq<64; sq++)
			if (canMove( after, sq, k, true )) return true;
		return false;
	}

	/**
	 * Plays one SAN move of side ('w' or 'b') on the board b; a move it cannot read or find is
	 * passed over.
	 */
	private void playMove( String[] b, String san, char side )
	{
		StringBuffer sb = new StringBuffer();
		// Check, annotation, capture and '=' marks are dropped, e.g. "exd8=Q+" becomes "ed8Q".
		for (int i=0; i<san.length(); i++)
			if ("+#!?x=".indexOf( san.charAt( i ) ) < 0) sb.append( san.charAt( i ) );
		String s = sb.toString();
		// First index of the mover's back rank: 56 is a1, 0 is a8.
		int row = side == 'w' ? 56 : 0;
		// Tested as "O-O" first because "O-O-O" starts with it too; the king goes from e to g or c
		// and the rook from h to f or a to d, with no test of the squares.
		if (s.startsWith( "O-O" ))
		{
			boolean queenSide = s.startsWith( "O-O-O" );
			m_iMoveFrom = row+4;
			m_iMoveTo = row+(queenSide ? 2 : 6);
			movePiece( b, m_iMoveFrom, m_iMoveTo, (char) 0 );
			movePiece( b, row+(queenSide ? 0 : 7), row+(queenSide ? 3 : 5), (char) 0 );
			m_iEp = -1;
			return;
		}
		char promotion = 0, piece = 'p';
		// E.g. "ed8Q" leaves "ed8" and promotion 'q'.
		if (s.length() > 2 && "QRBN".indexOf( s.charAt( s.length()-1 ) ) >= 0)
		{
			promotion = Character.toLowerCase( s.charAt( s.length()-1 ) );
			s = s.substring( 0, s.length()-1 );
		}
		// Upper-case letters only, so "Bc4" is a bishop while "bc3" (from "bxc3") stays a pawn
		// move with hint "b".
		if (s.length() > 0 && "KQRBN".indexOf( s.charAt( 0 ) ) >= 0)
		{
			piece = Character.toLowerCase( s.charAt( 0 ) );
			s = s.substring( 1 );
		}
		// A move too short or not ending on a square is skipped and the board stays as it was.
		if (s.length() < 2) return;
		char file = s.charAt( s.length()-2 ), rank = s.charAt( s.length()-1 );
		if (file < 'a' || file > 'h' || rank < '1' || rank > '8') return;
		// E.g. b5: ('8'-'5')*8 + 1 = 25.
		int to = ('8'-rank)*8+file-'a';
		// Anything before the target square disambiguates: a file letter fixes the column, a rank
		// digit the row.
		String hint = s.substring( 0, s.length()-2 );
		// The first square in index order that holds the piece, reaches the target, fits the hint
		// and leaves its king unattacked is taken; e.g. "Ncb5" with knights on c3 and d4 picks c3,
		// and "Ne2" with the c3 knight pinned picks the other knight.
		for (int from=0; from<64; from++)
		{
			if (!pieceOf( b, from ).equals( ""+side+piece ) || !canMove( b, from, to, false )) continue;
			boolean fits = true;
			for (int i=0; i<hint.length(); i++)
			{
				char h = hint.charAt( i );
				// A rank digit h means row '8'-h, e.g. '1' is row 7.
				if (h >= 'a' && h <= 'h' ? from%8 != h-'a' : from/8 != '8'-h) fits = false;
			}
			if (!fits || exposesKing( b, from, to )) continue;
			movePiece( b, from, to, promotion );
			// Only a two-row pawn push sets the en passant square, the midpoint: e2 (52) to e4
			// (36) gives 44, e3.
			m_iEp = piece == 'p' && Math.abs( to-from ) == 16 ? (from+to)/2 : -1;
			m_iMoveFrom = from;
			m_iMoveTo = to;
			return;
		}
	}

	public void actionPerformed( ActionEvent e )
	{
		Object source = e.getSource();
		// Back and Next are clamped to 0..plies, so they stay put at either end; Save opens the
		// PGN file itself in a new window; a MovesCanvas event id is taken as a zero-based ply
		// index, so +1 shows the position after that ply.
		if (source == m_form.getStartButton())
			goToMove( 0 );
		else if (source == m_form.getBackButton())
			goToMove( Math.max( m_iMove-1, 0 ) );
		else if (source == m_form.getNextButton())
			goToMove( Math.min( m_iMove+1, m_vMoves.size() ) );
		else if (source == m_form.getEndButton())
			goToMove( m_vMoves.size() );
		else if (source == m_form.getRefreshButton())
		{
			// Only when no load is running and the loader reports a newer file; the new text keeps
			// game and ply through processPgnFile.
			if (m_loader.getLoadThread() == null && m_loader.existsNewer())
				m_loader.startThread();
		}
		else if (source == m_form.getSaveButton())
			getAppletContext().showDocument( fileURL(), "_blank" );
		else if (source instanceof MovesCanvas)
			goToMove( e.getID()+1 );
	}

	public void itemStateChanged( ItemEvent e )
	{
		Object source = e.getSource();
		// A choice in the files list starts the new file at its first game through loadFile; any
		// other source is the moves List.
		if (source == m_form.getGamesList())
			showGame( m_form.getGamesList().getSelectedIndex() );
		else if (source == m_form.getFilesList())
			loadFile( m_form.getFilesList().getSelectedIndex() );
		else
			goToMove( m_form.getSelectedMove() );
	}
}
