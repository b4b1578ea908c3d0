/*
 * Downloads a chess game text file from a URL on a background thread and hands the result to the
 * parent view. setURL chooses how to decode it from the file suffix: plain text, the first entry
 * of a zip archive, or gzip. setURLAndMethod sets that choice directly. run calls the matching
 * loader, which reads line by line, reports a progress fraction to the parent, joins the lines
 * into one string and records the server's last-modified time. existsNewer compares that stored
 * time with a fresh request, so its answer depends on an earlier load.
 */
package lorviza.chess.pgnview;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PgnFileLoader
	implements Runnable
{
	private String pgnFileData;
	private URL m_urlLocation;
	private PgnView m_parent;
	/**
	 * 0 reads plain text, 1 reads the first zip entry and 2 reads gzip; one of the two setters
	 * must set it before run.
	 */
	private int zipMethod;
	private Thread loadThread = null;
	/**
	 * Server last-modified time from the latest load, in milliseconds; it stays 0 until a load has
	 * read it.
	 */
	private long lastModified;

	public PgnFileLoader( PgnView parent )
	{
		m_parent = parent;
	}

	///////////////////////////////////////////////////////////////////////////
	// Accessor methods
	///////////////////////////////////////////////////////////////////////////
	public void setURL( URL url )
	{
		m_urlLocation = url;
		initZipMethod();
	}

	public void setURLAndMethod( URL url, int zipMet )
	{
		m_urlLocation = url;
		zipMethod     = zipMet;
	}
	///////////////////////////////////////////////////////////////////////////

	private void initZipMethod()
	{
		String file = m_urlLocation.getFile().toLowerCase();
		// Example: "/games/Event.PGN.GZ" lowercases to end in ".pgn.gz", giving method 2, while
		// any unknown suffix falls back to plain text.
		if (file.endsWith( ".pgz" ))
			zipMethod=1;
		else if (file.endsWith( ".pgn.gz" ))
			zipMethod=2;
		else
			zipMethod=0;
	}

	public boolean existsNewer()
	{
		System.out.print( "[" );
		boolean res = false;
		try
		{
			URLConnection conn = m_urlLocation.openConnection();
			conn.setUseCaches( false );
			conn.connect();
			long lm = conn.getLastModified();
			// Before any load lastModified is 0, so any nonzero server time counts as newer.
			if (lm>lastModified || lm == 0)	// if file is modified since last read
			{						// or date informations are not provided from server
				res = true;
			}

			// The body is never read; the stream is opened and closed only to release the
			// connection.
			conn.getInputStream().close();
			conn=null;
			System.gc();

		}catch(Exception e){
			e.printStackTrace( System.out );
		}
		System.out.print( "]" );
		return res;
	}

	///////////////////////////////////////////////////////////////////////////
	private void loadPgnFile()
	{
		InputStream in = null;
		try
		{
			URLConnection conn = m_urlLocation.openConnection();
			conn.setUseCaches( false );
			conn.connect();
			// Progress is characters read divided by this byte count, so the fraction is
			// approximate; line terminators are not counted in numberRead.
			int size = conn.getContentLength();
			long tt = conn.getDate();
			lastModified = conn.getLastModified();
			System.out.println( "getDate:"+tt+" getLastModified:"+lastModified );
			in = conn.getInputStream();
			DataInputStream data_in = new DataInputStream( new BufferedInputStream( in, 2048 ) );
			String line;
			int numberRead = 0;
			StringBuffer sb = new StringBuffer( 1500 );
			for (line=data_in.readLine(); line!=null; line = data_in.readLine())
			{
				numberRead += line.length();
				m_parent.setBytesDownloaded( (double) numberRead/size );
				sb.append( line );
				// An empty line becomes a newline and every other line is followed by a space. For
				// example, "[Event x]", "" and "1. e4" give "[Event x] \n1. e4 ".
				if (line.length()==0)
					sb.append( '\n' );
				else
					sb.append( ' ' );
			}
			pgnFileData = sb.toString();
			m_parent.setBytesDownloaded( 1.0 );

		}catch(Exception e){
			e.printStackTrace( System.out );
		}finally{
			if (in!=null) try{ in.close(); }catch(Exception e){}
		}
	}

	private void loadPgzFile()
	{
		InputStream in = null;
		ZipInputStream gz = null;
		try
		{
			URLConnection conn = m_urlLocation.openConnection();
			conn.setUseCaches( false );
			conn.connect();

			lastModified = conn.getLastModified();

			in = conn.getInputStream();
			gz = new ZipInputStream( in );

			ZipEntry ze = gz.getNextEntry();
			// Only the first entry is read, and its uncompressed size is the progress total. When the
			// entry does not tell it, three times the compressed length is the estimate, as for gzip.
			long size = ze.getSize();
			if (size<0) size = 3 * conn.getContentLength();

			DataInputStream data_in = new DataInputStream( new BufferedInputStream( gz, 2048 ) );
			String line;
			int numberRead = 0;
			StringBuffer sb = new StringBuffer( 1500 );
			for (line=data_in.readLine(); line!=null; line = data_in.readLine())
			{
				numberRead += line.length();
				m_parent.setBytesDownloaded( (double) numberRead/size );
				sb.append( line );
				// Unlike the plain loader, a blank line also gets only a space, so no newline
				// appears in this output.
				sb.append( ' ' );
			}
			pgnFileData = sb.toString();						// save string to field
			m_parent.setBytesDownloaded( 1.0 );
		}catch(Exception e){
			e.printStackTrace( System.out );
		}finally{
			if (gz!=null) try{ gz.close(); }catch(Exception e){}
			if (in!=null) try{ in.close(); }catch(Exception e){}
		}
	}

	private void loadPgnGzFile()
	{
		InputStream in = null;
		GZIPInputStream gz = null;
		try
		{
			URLConnection conn = m_urlLocation.openConnection();
			conn.setUseCaches( false );
			conn.connect();
			// Gzip gives no uncompressed size before reading, so three times the compressed length
			// is the estimate. A 10000-byte download shows progress as characters read over 30000.
			long size = 3 * conn.getContentLength();
			lastModified = conn.getLastModified();

			in = conn.getInputStream();
			gz = new GZIPInputStream( in );

			DataInputStream data_in = new DataInputStream( new BufferedInputStream( gz, 2048 ) );
			String line;
			int numberRead = 0;
			StringBuffer sb = new StringBuffer( 1500 );
			for (line=data_in.readLine(); line!=null; line = data_in.readLine())
			{
				numberRead += line.length();
				m_parent.setBytesDownloaded( (double) numberRead/size );
				sb.append( line );
				sb.append( ' ' );
			}
			pgnFileData = sb.toString();						// save string to field
			m_parent.setBytesDownloaded( 1.0 );
		}catch(Exception e){
			e.printStackTrace( System.out );
		}finally{
			if (gz!=null) try{ gz.close(); }catch(Exception e){}
			if (in!=null) try{ in.close(); }catch(Exception e){}
		}
	}


	///////////////////////////////////////////////////////////////////////////

	public void run()
	{
		// Including toString gives each loader's thread a distinct name.
		Thread.currentThread().setName( "FileLoader"+this.toString() );
		// Progress is set just above zero before the first byte arrives.
		m_parent.setBytesDownloaded( 0.001 );

		// processPgnFile runs afterwards even when the loader caught an exception, getting null
		// then, not the data of an earlier load.
		pgnFileData = null;
		if (zipMethod==1)
			loadPgzFile();
		else if (zipMethod==2)
			loadPgnGzFile();
		else
			loadPgnFile();

		///////////////////////// ... and processing strings i have
		m_parent.processPgnFile( pgnFileData );

		// Cleared so getLoadThread returns null once loading and processing are done.
		loadThread = null;
	}

	public void startThread()
	{
		// Each call starts a new thread that runs over this object's fields.
		loadThread = new Thread( this );
		loadThread.start();
	}

	public Thread getLoadThread() { return loadThread; }
	public String getPgnFileData() { return pgnFileData; }
	public long   getLastModified() { return lastModified; }
}
