/*
 * Drives PgnView end to end on the sample page in the web folder or a temporary copy of it. start
 * wires a Host, acting as both AppletStub and AppletContext, into a new applet, runs init and
 * waits for the load thread to clear. Tests then dispatch ItemEvents and mouse releases to the
 * form's controls and read back the board's image name per square, using the applet's index layout
 * with a8 as 0 and h1 as 63.
 */
package lorviza.chess.pgnview;

import static org.junit.Assert.*;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Component;
import java.awt.Image;
import java.awt.List;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The java.applet types are deprecated for removal; this silences those warnings.
 */
@SuppressWarnings( "removal" )
public class PgnViewTest
{
	/**
	 * Relative to the working directory; games.pgn and customgui.txt are read from here.
	 */
	static final File WEB = new File( "web" );
	/**
	 * Read once when the class loads; a read failure surfaces as an error initializing the class.
	 */
	static final String SAMPLE = read( new File( WEB, "games.pgn" ) );

	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/** The page's host: document and code base are the page's folder. */
	static class Host implements AppletStub, AppletContext
	{
		URL base, shown;
		String target;
		Hashtable params = new Hashtable();

		public boolean isActive() { return true; }
		public URL getDocumentBase() { return base; }
		public URL getCodeBase() { return base; }
		/**
		 * Names are matched exactly as start stored them.
		 */
		public String getParameter( String name ) { return (String) params.get( name ); }
		public AppletContext getAppletContext() { return this; }
		public void appletResize( int w, int h ) {}
		public AudioClip getAudioClip( URL url ) { return null; }
		public Image getImage( URL url ) { return Toolkit.getDefaultToolkit().getImage( url ); }
		public Applet getApplet( String name ) { return null; }
		public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
		public void showDocument( URL url ) {}
		/**
		 * Keeps the last URL and target so saveShowsTheFile can check them.
		 */
		public void showDocument( URL url, String t ) { shown = url; target = t; }
		public void showStatus( String s ) {}
		public void setStream( String key, InputStream s ) {}
		public InputStream getStream( String key ) { return null; }
		public Iterator<String> getStreamKeys() { return null; }
	}

	static String read( File f )
	{
		try { return new String( Files.readAllBytes( f.toPath() ), "UTF-8" ); }
		catch (Exception e) { throw new RuntimeException( e ); }
	}

	static PgnView start( File dir, String... params ) throws Exception
	{
		Host host = new Host();
		// A page inside dir, so relative names resolve to dir's files for both code base and
		// document base.
		host.base = new File( dir, "index.html" ).toURI().toURL();
		// params are name, value pairs; an odd count throws.
		for (int i=0; i<params.length; i+=2)
			host.params.put( params[i], params[i+1] );
		PgnView pv = new PgnView();
		pv.setStub( host );
		pv.setSize( 640, 440 );
		pv.init();
		waitLoad( pv );
		return pv;
	}

	static void waitLoad( PgnView pv ) throws Exception
	{
		// Up to 200 polls of 50 ms, about 10 seconds, then fails if the thread is still set.
		for (int i=0; i<200 && pv.m_loader.getLoadThread() != null; i++)
			Thread.sleep( 50 );
		assertNull( "load finished", pv.m_loader.getLoadThread() );
	}

	/** A page folder with the sample's layout; "moves" asks for the static moves list. */
	File page( boolean staticMoves ) throws Exception
	{
		File dir = tmp.newFolder();
		String gui = read( new File( WEB, "customgui.txt" ) );
		// The text must match web/customgui.txt exactly; otherwise nothing is replaced, the moves
		// control stays a MovesCanvas and the cast to List in boardRules fails.
		if (staticMoves)
			gui = gui.replace( "movesnew 280 218 350 150 Dialog 12 0", "moves 280 218 350 150" );
		Files.write( new File( dir, "customgui.txt" ).toPath(), gui.getBytes( "UTF-8" ) );
		Files.write( new File( dir, "games.pgn" ).toPath(), SAMPLE.getBytes( "UTF-8" ) );
		return dir;
	}

	static void choose( List list, int row )
	{
		// List.select fires no ItemEvent by itself, so one is dispatched to reach the applet's
		// listener.
		list.select( row );
		list.dispatchEvent( new ItemEvent( list, ItemEvent.ITEM_STATE_CHANGED, Integer.valueOf( row ), ItemEvent.SELECTED ) );
	}

	static void press( Component button )
	{
		// A MOUSE_RELEASED event with one click at (1,1); the tests pass only if the buttons act
		// on a release.
		button.dispatchEvent( new MouseEvent( button, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false ) );
	}

	// image name on a square such as "e4"
	static String sq( PgnView pv, String square )
	{
		// Same index as the board, e.g. "e4": ('8'-'4')*8 + 4 = 36.
		return pv.m_form.getChessCanvas().images[('8'-square.charAt( 1 ))*8+square.charAt( 0 )-'a'];
	}

	@Test
	public void sampleFillsGamesList() throws Exception
	{
		PgnView pv = start( WEB, "file1", "games.pgn" );
		List games = pv.m_form.getGamesList();
		// The unfinished second game is listed with its last moves and '*' in place of a result.
		assertArrayEquals( new String[] { "Adams, Anna - Brown, Bob : 1-0", "Brown, Bob - Clark, Carol :  6. Qxc3 b6 *" },
			games.getItems() );
		assertTrue( pv.m_form.getUpdateLabel().getText().startsWith( "Last update: " ) );

		File bare = tmp.newFolder();	// no customgui.txt: the default layout, without buttons
		Files.write( new File( bare, "games.pgn" ).toPath(), SAMPLE.getBytes( "UTF-8" ) );
		pv = start( bare, "file1", "games.pgn" );
		assertNull( pv.m_form.getSaveButton() );
		assertEquals( 2, pv.m_form.getGamesList().getItemCount() );
	}

	@Test
	public void missingFileLeavesListEmpty() throws Exception
	{
		// The failed load reaches the null branch of processPgnFile, which empties the list and
		// sets the message.
		PgnView pv = start( WEB, "file1", "missing.pgn" );
		assertEquals( 0, pv.m_form.getGamesList().getItemCount() );
		assertTrue( pv.m_form.getUpdateLabel().getText().contains( "could not be loaded" ) );
	}

	@Test
	public void gameEndShowsFinalPosition() throws Exception
	{
		PgnView pv = start( WEB, "file1", "games.pgn" );
		// Showing game 1 fills the event label from its tags.
		choose( pv.m_form.getGamesList(), 1 );
		assertEquals( "  Brown, Bob - Clark, Carol ( Club Championship , Round 2 ) :  6. Qxc3 b6 *", pv.m_form.getEventLabel().getText() );
		choose( pv.m_form.getGamesList(), 0 );
		press( pv.m_form.getEndButton() );
		CanvasAndy board = pv.m_form.getChessCanvas();
		assertEquals( "wqw.gif", sq( pv, "a8" ) );	// promoted
		assertEquals( "wkb.gif", sq( pv, "c1" ) );	// O-O-O
		assertEquals( "wrw.gif", sq( pv, "d1" ) );
		assertEquals( "bkw.gif", sq( pv, "g8" ) );	// O-O
		assertEquals( "brb.gif", sq( pv, "f8" ) );
		assertEquals( "b.gif", sq( pv, "d4" ) );	// taken en passant
		// The last ply is gxf6: g7 is column 6, row 1, and f6 column 5, row 2.
		assertArrayEquals( new int[] { 6, 1, 5, 2 }, new int[] { board.m_iFromX, board.m_iFromY, board.m_iToX, board.m_iToY } );
		// Game 0 has 26 plies, ending 13. Bxf6 gxf6, and End passes that count to selectMove.
		assertEquals( 26, ((MovesCanvas) pv.m_form.getMovesList()).getSelectedMove() );
		press( pv.m_form.getStartButton() );
		// -1 means no last move is highlighted.
		assertEquals( -1, board.m_iFromX );
		assertEquals( "wpw.gif", sq( pv, "e2" ) );
	}

	@Test
	public void boardRules() throws Exception
	{
		// Static moves list, so rows can be picked with choose.
		PgnView pv = start( page( true ), "file1", "games.pgn" );
		List moves = (List) pv.m_form.getMovesList();
		assertEquals( "1. e4 d5", moves.getItem( 0 ) );
		choose( moves, 2 );	// 3. dxc6: white's move of the third row
		assertEquals( "wpw.gif", sq( pv, "c6" ) );
		assertEquals( "w.gif", sq( pv, "d5" ) );

		press( pv.m_form.getStartButton() );
		press( pv.m_form.getBackButton() );	// stays at move 0
		press( pv.m_form.getNextButton() );
		assertEquals( "wpw.gif", sq( pv, "e4" ) );
		assertEquals( "w.gif", sq( pv, "e2" ) );

		press( pv.m_form.getEndButton() );
		press( pv.m_form.getNextButton() );	// stays at the last move
		press( pv.m_form.getBackButton() );
		assertEquals( "wbb.gif", sq( pv, "f6" ) );	// 13. Bxf6, gxf6 not yet played
		assertEquals( "bpb.gif", sq( pv, "g7" ) );

		// Called directly, without the loader; the ply count kept from End is clamped to this
		// game's 7 plies. Bb4 pins the c3 knight to e1 once d2 is empty, so Ne2 must come from g1.
		pv.processPgnFile( "[White \"Pin\"] 1. d4 e6 2. Nc3 Bb4 3. e4 d6 4. Ne2 *" );
		press( pv.m_form.getEndButton() );
		assertEquals( "wnb.gif", sq( pv, "c3" ) );	// pinned to its king
		assertEquals( "wnw.gif", sq( pv, "e2" ) );

		// Knights on c3 and d4 both reach b5; the hint "c" selects c3.
		pv.processPgnFile( "[White \"File\"] 1. Nf3 Nf6 2. Nc3 Nc6 3. Nd4 Nd5 4. Ncb5 *" );
		press( pv.m_form.getEndButton() );
		assertEquals( "wnb.gif", sq( pv, "d4" ) );
		assertEquals( "wnw.gif", sq( pv, "b5" ) );
	}

	@Test
	public void filesListLoadsZippedFiles() throws Exception
	{
		File dir = page( false );
		try (ZipOutputStream zip = new ZipOutputStream( new FileOutputStream( new File( dir, "games.pgz" ) ) ))
		{
			zip.putNextEntry( new ZipEntry( "games.pgn" ) );
			zip.write( SAMPLE.getBytes( "UTF-8" ) );
		}
		try (GZIPOutputStream gz = new GZIPOutputStream( new FileOutputStream( new File( dir, "first.pgn.gz" ) ) ))
		{
			// Text up to the second "[Event" header, the search starting past the first, so this
			// file holds the first game only.
			gz.write( SAMPLE.substring( 0, SAMPLE.indexOf( "[Event", 10 ) ).getBytes( "UTF-8" ) );
		}
		// Only file1 has a description; file3 does not exist.
		PgnView pv = start( dir, "file1", "games.pgz", "file2", "first.pgn.gz", "descript1", "Zipped", "file3", "gone.pgn" );
		assertEquals( "1. Zipped", pv.m_form.getFilesList().getItem( 0 ) );
		assertEquals( 2, pv.m_form.getGamesList().getItemCount() );
		// loadFile starts a new load thread, so the test waits again.
		choose( pv.m_form.getFilesList(), 1 );
		waitLoad( pv );
		assertArrayEquals( new String[] { "Adams, Anna - Brown, Bob : 1-0" }, pv.m_form.getGamesList().getItems() );
		assertEquals( "  Adams, Anna - Brown, Bob ( Club Championship , Round 1 ) : 1-0", pv.m_form.getEventLabel().getText() );
		choose( pv.m_form.getFilesList(), 2 );	// a missing file shows no games of the one before
		waitLoad( pv );
		assertEquals( 0, pv.m_form.getGamesList().getItemCount() );
		assertTrue( pv.m_form.getUpdateLabel().getText().contains( "could not be loaded" ) );
	}

	@Test
	public void refreshLoadsOnlyANewerFile() throws Exception
	{
		File dir = page( false );
		File pgn = new File( dir, "games.pgn" );
		// Backdated by a minute so the rewritten file can be given the same old time back.
		long time = pgn.lastModified() - 60000;
		pgn.setLastModified( time );
		PgnView pv = start( dir, "file1", "games.pgn" );
		choose( pv.m_form.getGamesList(), 1 );
		// Game 1 at ply 2, which the reload must keep.
		press( pv.m_form.getNextButton() );
		press( pv.m_form.getNextButton() );

		String third = "\n[White \"Third\"]\n[Black \"Game\"]\n[Result \"0-1\"]\n\n1. f3 e5 2. g4 Qh4# 0-1\n";
		Files.write( pgn.toPath(), (SAMPLE + third).getBytes( "UTF-8" ) );
		// Same time as before, so the refresh finds nothing newer and no reload runs.
		pgn.setLastModified( time );
		press( pv.m_form.getRefreshButton() );
		waitLoad( pv );
		assertEquals( 2, pv.m_form.getGamesList().getItemCount() );

		// Ten seconds newer: the reload runs and processPgnFile keeps game 1 and ply 2.
		pgn.setLastModified( time + 10000 );
		press( pv.m_form.getRefreshButton() );
		waitLoad( pv );
		assertEquals( "Third - Game : 0-1", pv.m_form.getGamesList().getItem( 2 ) );
		assertEquals( 1, pv.m_form.getGamesList().getSelectedIndex() );
		assertEquals( 2, ((MovesCanvas) pv.m_form.getMovesList()).getSelectedMove() );
		// After 1. d4 Nf6 the black knight stands on f6, a dark square.
		assertEquals( "bnb.gif", sq( pv, "f6" ) );	// 1. d4 Nf6
	}

	@Test
	public void saveShowsTheFile() throws Exception
	{
		PgnView pv = start( WEB, "file1", "games.pgn" );
		press( pv.m_form.getSaveButton() );
		Host host = (Host) pv.getAppletContext();
		// Resolved against the document base, so it is games.pgn beside index.html.
		assertEquals( new URL( host.base, "games.pgn" ), host.shown );
		assertEquals( "_blank", host.target );
	}
}
