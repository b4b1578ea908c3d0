/*
 * Stand-in for the browser's applet host; the browser itself is not rebuilt. Run with java's
 * single-file launcher beside the compiled classes:
 *   java -cp target/classes stubs/AppletHost.java web/index.html
 * It reads the page's <applet> tag and its <param> tags, and runs the applet in a window of the
 * tag's size. showDocument prints the URL and target instead of opening them.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings( "removal" )
public class AppletHost implements AppletStub, AppletContext
{
	private static final Pattern ATTRIBUTE = Pattern.compile( "(\\w+)\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+)" );

	private final URL m_urlPage;
	private final Map<String, String> m_params = new HashMap<>();

	AppletHost( URL page )
	{
		m_urlPage = page;
	}

	private static Map<String, String> attributes( String tag )
	{
		Map<String, String> map = new HashMap<>();
		Matcher m = ATTRIBUTE.matcher( tag );
		while (m.find())
			map.put( m.group( 1 ).toLowerCase(), m.group( 2 ).replaceAll( "^[\"']|[\"']$", "" ) );
		return map;
	}

	public static void main( String[] args ) throws Exception
	{
		File page = new File( args.length > 0 ? args[0] : "web/index.html" );
		String html = Files.readString( page.toPath() );
		Matcher tag = Pattern.compile( "<applet\\b([^>]*)>", Pattern.CASE_INSENSITIVE ).matcher( html );
		if (!tag.find())
			throw new IllegalArgumentException( "no <applet> tag in "+page );
		Map<String, String> applet = attributes( tag.group( 1 ) );
		AppletHost host = new AppletHost( page.getAbsoluteFile().toURI().toURL() );
		Matcher param = Pattern.compile( "<param\\b([^>]*)>", Pattern.CASE_INSENSITIVE ).matcher( html );
		while (param.find())
		{
			Map<String, String> p = attributes( param.group( 1 ) );
			host.m_params.put( p.get( "name" ).toLowerCase(), p.get( "value" ) );
		}

		String code = applet.get( "code" ).replaceAll( "\\.class$", "" );
		Applet a = (Applet) Class.forName( code ).getDeclaredConstructor().newInstance();
		Dimension size = new Dimension( Integer.parseInt( applet.get( "width" ) ), Integer.parseInt( applet.get( "height" ) ) );
		a.setStub( host );
		a.setSize( size );
		a.setPreferredSize( size );
		Frame frame = new Frame( page.getName() );
		frame.add( a );
		frame.addWindowListener( new WindowAdapter()
		{
			public void windowClosing( WindowEvent e )
			{
				a.stop();
				a.destroy();
				System.exit( 0 );
			}
		} );
		a.init();
		frame.pack();
		frame.setVisible( true );
		a.start();
	}

	// AppletStub
	public boolean isActive() { return true; }
	public URL getDocumentBase() { return m_urlPage; }
	public URL getCodeBase()
	{
		try
		{
			return new URL( m_urlPage, "." );
		}catch(Exception e){
			return m_urlPage;
		}
	}
	public String getParameter( String name ) { return m_params.get( name.toLowerCase() ); }
	public AppletContext getAppletContext() { return this; }
	public void appletResize( int width, int height ) {}

	// AppletContext
	public AudioClip getAudioClip( URL url ) { return null; }
	public Image getImage( URL url ) { return Toolkit.getDefaultToolkit().getImage( url ); }
	public Applet getApplet( String name ) { return null; }
	/**
	 * Empty here, and getApplet always gives null, whereas a browser's applet context returns the
	 * page's applets, this one included.
	 */
	public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
	public void showDocument( URL url ) { showDocument( url, "_self" ); }
	public void showDocument( URL url, String target ) { System.out.println( "showDocument "+url+" "+target ); }
	public void showStatus( String status ) {}
	/**
	 * Streams are dropped here and getStream gives null, whereas an applet context keeps each
	 * stream under its key for getStream to return.
	 */
	public void setStream( String key, InputStream stream ) {}
	public InputStream getStream( String key ) { return null; }
	public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
