/*
 * Builds the viewer's AWT layout inside a PgnView container from a customgui.txt layout file,
 * fetched relative to the page's document base, and then serves as the form the viewer uses to
 * reach and update those controls. createControls loads default positions first and then reads the
 * file. File lines override those positions, list image names, create clock labels and image
 * buttons at once, and record images to draw. Only after that does createControls build the lists,
 * board canvas and labels. setParent, setPieceSize and the color setters must run before
 * createControls, because it reads their values. Moves go to a List with one row per move pair, to
 * a MovesCanvas, or to both, and each move method checks which of them exists.
 */
package lorviza.chess.pgnview;

import lorviza.gui.AUrlLabel;
import lorviza.gui.ImageButton2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.List;
import java.awt.MediaTracker;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;
import java.util.Vector;

public class IDD_DIALOG3 implements PgnViewForm
{
	public static final String MSG_INFO="Pgn World Viewer v1.50b";
	public static final String MSG_FOR="Created by Sample Author for Sample Organization";
	private static final String LINK_SITE="http://viewer.example:8080/index_chess.html";
	private static final String LINK_FOR="http://club.example/";
	/**
	 * Container that receives every control; it also supplies the document base, the image base,
	 * the font and the file settings.
	 */
	private PgnView m_Parent=null;
	/**
	 * Set only at the end of a successful createControls; after that, a later call returns false
	 * once the file has been read again.
	 */
	private boolean m_fInitialized=false;
	private int m_iPieceSize;
    private Color txtBgColor = null;
	private Color topFgColor = null;
	/**
	 * Image names collected from the images{ block, in file order; a name's position becomes its
	 * index in images.
	 */
	private Vector customImages = new Vector (10);
	/**
	 * True between an "images{" line and the closing "}", so that lines in between are taken as
	 * image names rather than as commands.
	 */
	private boolean loadingImages = false;
	/**
	 * Filled by loadCustomImages; button and displayimage lines refer to images by index here, so
	 * the images block must come earlier in the file than those lines.
	 */
	private Image[] images;
	/**
	 * Parallel arrays built at the end of readFromFile: entry k draws images[displImageId[k]] at
	 * (displImageX[k], displImageY[k]).
	 */
	private int[] displImageId;
	private int[] displImageX;
	private int[] displImageY;
	private int iChessTop,iChessLeft;
	private int iMovesTop,iMovesLeft,iMovesWidth,iMovesHeight;
	/**
	 * Bounds, font size and font style of the active moves canvas, set only by a complete movesnew
	 * line.
	 */
	private int iMovesNewTop,iMovesNewLeft,iMovesNewWidth,iMovesNewHeight,iMovesNewSize,iMovesNewType;
    private String sMovesNewFont;
	private int iGamesTop,iGamesLeft,iGamesWidth,iGamesHeight;
	private int iFilesTop,iFilesLeft,iFilesWidth,iFilesHeight;
	private int iEventTop,iEventLeft,iEventWidth,iEventHeight,iEventSize,iEventType;
    private String sEventFont;

	private int iUpdateTop,iUpdateLeft,iUpdateWidth,iUpdateHeight,iUpdateSize,iUpdateType;
	private String sUpdateFont;


	private AUrlLabel IDC_STATIC1;
	private AUrlLabel IDC_STATIC2;
    private Label IDC_STATIC_EVENT;
    private Label IDC_STATIC_UPDATE;
    //Moves
	private List IDC_LIST_MOVES;
	private MovesCanvas movesCanvas;   // if we want an active moves list instead of static list
	/**
	 * Creates the moves List; forced true in createControls whenever no movesnew line was read.
	 */
	private boolean bMoves=false;
	/**
	 * Set only after all seven movesnew values parse, so a partial line leaves the canvas out.
	 */
	private boolean bMovesNew=false;
    //Game
    private List IDC_LIST_GAMES;		// List of games of open PGN file

	//File
	private List IDC_LIST_FILES;
    // Chess Canvas
    private CanvasAndy IDC_CANVAS;
    //Buttons
	private ImageButton2 IDC_BUT2START;
	private ImageButton2 IDC_BUT2END;
	private ImageButton2 IDC_BUT2BACK;
	private ImageButton2 IDC_BUT2NEXT;
	private ImageButton2 IDC_BUT2REFRESH;
	private ImageButton2 IDC_SAVEPGN;
	// clocks
	private Label IDC_CLOCK_WHITE;
    private Label IDC_CLOCK_BLACK;
    
    public IDD_DIALOG3(){}
    
    /**
     * Stores the container and ends the JVM with status 2 when the parent's m_iLr is nonzero. It
     * must be called before createControls, which returns false without a parent.
     */
    public void setParent(PgnView p){
    	m_Parent=p;
    	if (m_Parent.m_iLr!=0)
		System.exit (2);
    }

    /**
     * Order matters here: defaults are set first so the file can override them, and the file is
     * read before any list or label takes its bounds. Clocks and buttons are added to the parent
     * while the file is read, before the controls created below.
     */
    public boolean createControls() {
        initProperties ();
        readFromFile ();
		if(m_fInitialized || m_Parent==null)
			return false;
		Font fn1=m_Parent.getFont();
		if(fn1!=null){
			// Keeps the parent font's name and style and forces its size to 12, e.g. a 14-point
			// bold font becomes 12-point bold.
			Font fn2=new Font(fn1.getName(),fn1.getStyle(),12);
			m_Parent.setFont(fn2);
		}
		// With no layout manager, every control is placed only by its setBounds values.
		m_Parent.setLayout (null);
		IDC_STATIC1 = new AUrlLabel(MSG_INFO,Label.CENTER);
		IDC_STATIC1.setTarget(m_Parent, LINK_SITE, "_blank");
		IDC_STATIC1.setNormalColor(m_Parent.getForeground());
        IDC_STATIC1.setFont(new Font("system",Font.PLAIN,10));
        // Pins the info label to the top-right corner: for a parent 600 wide it spans x from 480
        // to 600.
        IDC_STATIC1.setBounds(m_Parent.getBounds ().width-120,0,120,14);
		m_Parent.add(IDC_STATIC1);
        IDC_STATIC2 = new AUrlLabel(MSG_FOR,Label.CENTER);
		IDC_STATIC2.setTarget(m_Parent, LINK_FOR, "_blank");
        IDC_STATIC_EVENT=new Label("");
        IDC_STATIC_EVENT.setForeground(m_Parent.getForeground());
        IDC_STATIC_EVENT.setAlignment(Label.LEFT);
        IDC_STATIC_UPDATE=new Label("");
        IDC_STATIC_UPDATE.setForeground(m_Parent.getForeground());
        IDC_STATIC_UPDATE.setBackground(topFgColor);
        IDC_STATIC_UPDATE.setAlignment(Label.LEFT);

		IDC_LIST_GAMES=new List();
		IDC_LIST_GAMES.setBackground(txtBgColor);
		IDC_LIST_GAMES.setBounds(iGamesLeft,iGamesTop,iGamesWidth,iGamesHeight);
		m_Parent.add(IDC_LIST_GAMES);

        // static moves list unless an active moves list was configured
        if (!bMovesNew)
          bMoves=true;

        if (bMoves){
          IDC_LIST_MOVES=new List();
          IDC_LIST_MOVES.setBackground(txtBgColor);
          IDC_LIST_MOVES.setBounds(iMovesLeft,iMovesTop,iMovesWidth,iMovesHeight);
          m_Parent.add(IDC_LIST_MOVES);
        }

        // If the file has both a moves line and a movesnew line, both the List and the canvas are
        // created.
        if (bMovesNew){
          movesCanvas=new MovesCanvas();
          movesCanvas.setFont(new Font(sMovesNewFont,iMovesNewType,iMovesNewSize));
          movesCanvas.setBounds(iMovesNewLeft,iMovesNewTop,iMovesNewWidth,iMovesNewHeight);
          movesCanvas.setBackground(Color.white);
          movesCanvas.setActionListener(m_Parent);
          m_Parent.add(movesCanvas);
        }

        // The file chooser list appears only when more than one file is to be loaded.
        if (m_Parent.m_iFiles2Load>1){
          IDC_LIST_FILES=new List();
          IDC_LIST_FILES.setBackground(txtBgColor);
          for (int i=0;i<m_Parent.m_iFiles2Load;++i){
            // The first m_iDescript entries show their description and the rest show the file
            // name, numbered from 1, e.g. index 1 shows as "2. " followed by its text.
            if(i<m_Parent.m_iDescript)
            	IDC_LIST_FILES.add(""+(i+1)+". "+m_Parent.m_sDescript[i]);
            else
            	IDC_LIST_FILES.add(""+(i+1)+". "+m_Parent.m_sFiles2Load[i]);
          }
          IDC_LIST_FILES.setBounds(iFilesLeft,iFilesTop,iFilesWidth,iFilesHeight);
          m_Parent.add(IDC_LIST_FILES);
        }
        IDC_CANVAS=new CanvasAndy();
		// The board is square with eight cells per side, so a piece size of 40 gives a 320 by 320
		// canvas.
		IDC_CANVAS.setBounds(iChessLeft,iChessTop,8*m_iPieceSize,8*m_iPieceSize);
		m_Parent.add(IDC_CANVAS);

        // Event and update labels
        IDC_STATIC_EVENT.setBounds(iEventLeft,iEventTop,iEventWidth,iEventHeight);
        IDC_STATIC_EVENT.setFont(new Font(sEventFont,iEventType,iEventSize));
        m_Parent.add(IDC_STATIC_EVENT);
        IDC_STATIC_UPDATE.setBounds(iUpdateLeft,iUpdateTop,iUpdateWidth,iUpdateHeight);
        IDC_STATIC_UPDATE.setFont(new Font(sUpdateFont,iUpdateType,iUpdateSize));
        m_Parent.add(IDC_STATIC_UPDATE);
		m_fInitialized = true;
		return true;
    }

    public void createButtons() {
    	// Without a buttonsave line, or without a layout file, there is no save button to set.
    	if (IDC_SAVEPGN!=null)
    		IDC_SAVEPGN.setCursor(new Cursor(Cursor.HAND_CURSOR));
    }

    public List getGamesList() {
    	return IDC_LIST_GAMES;
    }

    public java.awt.Component getMovesList() {
        if (IDC_LIST_MOVES!=null)
          return IDC_LIST_MOVES;
        else
          return movesCanvas;
    }

    /**
     * i counts plies from 1, and each List row holds two plies, so row (i-1)/2 is selected: plies
     * 3 and 4 both select row 1. The canvas takes the ply number directly and repaints only when
     * update is true.
     */
    public void selectMove(int i,boolean update) {
    	if (IDC_LIST_MOVES!=null)
    		IDC_LIST_MOVES.select((i-1)/2);
        if (movesCanvas!=null){
    		movesCanvas.setSelectedMove(i);
	  	    if (update)
  		    	movesCanvas.repaint();
        }
    }

    /**
     * Always removes the item at index i, because later items shift down after each removal; this
     * empties the list from row i to the end.
     */
    public void removeRemainingMoves(int i) {
    	if (IDC_LIST_MOVES!=null)
    		while (i<IDC_LIST_MOVES.getItemCount())
    			IDC_LIST_MOVES.remove(i);
    }

    public void removeAllMoves(){
    	if (IDC_LIST_MOVES!=null)
    		IDC_LIST_MOVES.removeAll();
    }

    /**
     * Turns the selected row back into the first ply of its pair, e.g. row 2 gives ply 5. With no
     * row selected, getSelectedIndex gives -1 and the result is -1. With neither moves control,
     * the result is 1.
     */
    public int getSelectedMove() {
    	if (IDC_LIST_MOVES!=null)
    		return 2*IDC_LIST_MOVES.getSelectedIndex()+1;
	  else
	    if (movesCanvas!=null)
	      return movesCanvas.getSelectedMove();
	  return 1;
    }

    /**
     * Replaces row i only when its text differs. When i is at or beyond the item count, s is
     * appended at the end rather than placed at index i.
     */
    public void addMove(String s, int i) {
    	if (IDC_LIST_MOVES!=null){
	    	if (IDC_LIST_MOVES.getItemCount()>i){
	    		if(!IDC_LIST_MOVES.getItem(i).equals(s))
	    			IDC_LIST_MOVES.replaceItem(s,i);
	    	}else{
	    		IDC_LIST_MOVES.add(s);
	    	}
    	}
    }

    public void setGame(PgnGame pgn){
        if(movesCanvas!=null)
          movesCanvas.setGame(pgn);
    }

    public List getFilesList(){
        return IDC_LIST_FILES;
    }

    public void setPieceSize(int i){
    	m_iPieceSize=i;
    }

    public void setTextBgColor(Color c){
        txtBgColor=c;
    }

	public void setTopFgColor(Color c) {
		topFgColor = c;
	}

    public CanvasAndy getChessCanvas(){
        return IDC_CANVAS;
    }

    public Component getRefreshButton(){
        return IDC_BUT2REFRESH;
    }

    public Component getBackButton(){
        return IDC_BUT2BACK;
    }

    public Component getEndButton(){
        return IDC_BUT2END;
    }

    public Component getNextButton(){
        return IDC_BUT2NEXT;
    }

    public Component getStartButton(){
        return IDC_BUT2START;
    }

    public Component getSaveButton(){
        return IDC_SAVEPGN;
    }

    public Label getEventLabel() {
        return IDC_STATIC_EVENT;
    }

    public Label getUpdateLabel() {
        return IDC_STATIC_UPDATE;
    }

    public void setWhiteTime(String s){
    	if(IDC_CLOCK_WHITE!=null)
    		IDC_CLOCK_WHITE.setText(s);
    }

    public void setBlackTime(String s){
    	if(IDC_CLOCK_BLACK!=null)
    		IDC_CLOCK_BLACK.setText(s);
    }

    /**
     * Draws the displayimage entries in file order, so later entries paint over earlier ones. The
     * arrays always exist after readFromFile, even when reading failed, in which case they are
     * empty.
     */
    public void paint(Graphics g){
    	for(int i=0;i<displImageId.length;i++){
    		g.drawImage(images[displImageId[i]],displImageX[i],displImageY[i],null);
    	}
    }

	/**
	 * Loads properties from customgui.txt file
	 */
	private void readFromFile() {
		// Streams are kept outside the try so that the finally block can close whichever of them
		// was opened.
		InputStream in = null;
		DataInputStream _in = null;
		// These local vectors shadow the array fields of the same names; they collect displayimage
		// entries and are copied into the arrays after reading.
		Vector displImageId = new Vector(10);
		Vector displImageX = new Vector(10);
		Vector displImageY = new Vector(10);
		try{
			URL gui = new URL(m_Parent.getDocumentBase(),"customgui.txt");
			URLConnection c = gui.openConnection();
			c.connect();
			in = c.getInputStream();
			_in = new DataInputStream(in);
			String str;
			// reading stops when readLine returns null at end of file
			while((str = _in.readLine())!=null){
				// A failed connect or read, or a line that throws, ends the loop through the catch
				// below, which reports it; any values not yet read keep their defaults.
				str = str.trim();
				// Lines are trimmed first, so a comment or a keyword may be indented.
				if(str.startsWith("#")){
					continue;
				}else if(str.equals("images{")){
					loadingImages = true;
					continue;
				}else if(str.equals("}")){
					loadCustomImages();
					continue;
				}else if(loadingImages){
					addCustomImage(str);
					continue;
				}
				// Each handler gets the text after its keyword and its space; every substring
				// length equals the prefix length, e.g. 12 for "clock_white ". Because of the
				// trailing space, "moves " does not match a "movesnew " line. Lines matching no
				// keyword are ignored.
				if(str.startsWith("chess ")){
					processChess(str.substring(6));
				}else if(str.startsWith("moves ")){
					processMoves(str.substring(6));
				}else if(str.startsWith("movesnew ")){
					processMovesNew(str.substring(9));
				}else if(str.startsWith("games ")){
					processGames(str.substring(6));
				}else if(str.startsWith("files ")){
					processFiles(str.substring(6));
				}else if(str.startsWith("event ")){
					processEvent(str.substring(6));
				}else if(str.startsWith("update ")){
					processUpdate(str.substring(7));
				}else if(str.startsWith("clock_white ")){
					processWhiteClock(str.substring(12));
				}else if(str.startsWith("clock_black ")){
					processBlackClock(str.substring(12));
				}else if(str.startsWith("buttonstart ")){
					processButtonStart(str.substring(12));
				}else if(str.startsWith("buttonend ")){
					processButtonEnd(str.substring(10));
				}else if(str.startsWith("buttonnext ")){
					processButtonNext(str.substring(11));
				}else if(str.startsWith("buttonback ")){
					processButtonBack(str.substring(11));
				}else if(str.startsWith("buttonrefresh ")){
					processButtonRefresh(str.substring(14));
				}else if(str.startsWith("buttonsave ")){
					processButtonSave(str.substring(11));
				}else if(str.startsWith("displayimage ")){
					processDisplayImage(str.substring(13), displImageId, displImageX, displImageY);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(_in!=null){try{_in.close();}catch(Exception e){}}
			if(in!=null){try{in.close();}catch(Exception e){}}
		}
		// Runs after both success and failure, so paint always has arrays to loop over.
		int len = displImageId.size();
		this.displImageId = new int[len];
		this.displImageX = new int[len];
		this.displImageY = new int[len];
		for(int i=0;i<len;i++){
			this.displImageId[i] = ((Integer)displImageId.elementAt(i)).intValue();
			this.displImageX[i] = ((Integer)displImageX.elementAt(i)).intValue();
			this.displImageY[i] = ((Integer)displImageY.elementAt(i)).intValue();
		}
	}

	/**
	 * Defaults for every control whose line is absent or fails before a given value; the chess
	 * board, moves, games and files use only positions here, and the event and update labels also
	 * get a 12-point italic "system" font.
	 */
	private void initProperties(){
		iChessLeft=45;
		iChessTop=70;
		iMovesLeft=200;
		iMovesTop=200;
		iMovesWidth=50;
		iMovesHeight=100;
		iGamesLeft=350;
		iGamesTop=50;
		iGamesWidth=150;
		iGamesHeight=80;
		iFilesLeft=300;
		iFilesTop=300;
		iFilesWidth=50;
		iFilesHeight=70;
		iEventLeft=35;
		iEventTop=340;
		iEventWidth=550;
		iEventHeight=20;
		sEventFont="system";
		iEventSize=12;
		iEventType=Font.ITALIC;

		iUpdateLeft=30;
		iUpdateTop=415;
		iUpdateWidth=500;
		iUpdateHeight=25;
		sUpdateFont="system";
		iUpdateSize=12;
		iUpdateType=Font.ITALIC;
	}

	/**
	 * Values parse in order, and a failure keeps the values already set: "chess 10 x" moves the
	 * board left edge to 10 and keeps the default top.
	 */
	private void processChess(String chess){
		StringTokenizer st = new StringTokenizer(chess," ");
		try{
			iChessLeft = Integer.parseInt(st.nextToken());
			iChessTop = Integer.parseInt(st.nextToken());
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Sets bMoves only after all four numbers parse, though any parsed numbers stay even when a
	 * later one fails.
	 */
	private void processMoves(String moves){
		StringTokenizer st = new StringTokenizer(moves," ");
		try{
			iMovesLeft = Integer.parseInt(st.nextToken());
			iMovesTop = Integer.parseInt(st.nextToken());
			iMovesWidth = Integer.parseInt(st.nextToken());
			iMovesHeight = Integer.parseInt(st.nextToken());
			bMoves=true;
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * The last token is passed as a java.awt.Font style, where 0 is plain, 1 bold and 2 italic,
	 * e.g. "movesnew 5 5 100 200 Dialog 12 1" gives a 12-point bold canvas.
	 */
	private void processMovesNew(String movesnew){
		StringTokenizer st = new StringTokenizer(movesnew," ");
		try{
			iMovesNewLeft = Integer.parseInt(st.nextToken());
			iMovesNewTop = Integer.parseInt(st.nextToken());
			iMovesNewWidth = Integer.parseInt(st.nextToken());
			iMovesNewHeight = Integer.parseInt(st.nextToken());
			sMovesNewFont = st.nextToken();
			iMovesNewSize = Integer.parseInt(st.nextToken());
			iMovesNewType = Integer.parseInt(st.nextToken());
			bMovesNew=true;
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void processGames(String games){
		StringTokenizer st = new StringTokenizer(games," ");
		try{
			iGamesLeft = Integer.parseInt(st.nextToken());
			iGamesTop = Integer.parseInt(st.nextToken());
			iGamesWidth = Integer.parseInt(st.nextToken());
			iGamesHeight = Integer.parseInt(st.nextToken());
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void processFiles(String files){
		StringTokenizer st = new StringTokenizer(files," ");
		try{
			iFilesLeft = Integer.parseInt(st.nextToken());
			iFilesTop = Integer.parseInt(st.nextToken());
			iFilesWidth = Integer.parseInt(st.nextToken());
			iFilesHeight = Integer.parseInt(st.nextToken());
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Same seven-value layout as movesnew: left, top, width, height, font name, size and style; it
	 * replaces the italic "system" defaults.
	 */
	private void processEvent(String event){
		StringTokenizer st = new StringTokenizer(event," ");
		try{
			iEventLeft = Integer.parseInt(st.nextToken());
			iEventTop = Integer.parseInt(st.nextToken());
			iEventWidth = Integer.parseInt(st.nextToken());
			iEventHeight = Integer.parseInt(st.nextToken());
            sEventFont = st.nextToken();
			iEventSize = Integer.parseInt(st.nextToken());
			iEventType = Integer.parseInt(st.nextToken());
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the layout lines, this creates the white clock label and adds it to the parent at
	 * once, white on black text; it is created only if all seven values parse, otherwise
	 * setWhiteTime does nothing.
	 */
	private void processWhiteClock(String str){
		StringTokenizer st = new StringTokenizer(str," ");
		try{
			int x = Integer.parseInt(st.nextToken());
			int y = Integer.parseInt(st.nextToken());
			int width = Integer.parseInt(st.nextToken());
			int height = Integer.parseInt(st.nextToken());
			String fontName = st.nextToken();
			int sz = Integer.parseInt(st.nextToken());
			int tp = Integer.parseInt(st.nextToken());
			IDC_CLOCK_WHITE = new Label();
			IDC_CLOCK_WHITE.setBounds(x,y,width,height);
			IDC_CLOCK_WHITE.setFont(new Font(fontName,tp,sz));
			IDC_CLOCK_WHITE.setBackground(Color.white);
			IDC_CLOCK_WHITE.setForeground(Color.black);
			m_Parent.add(IDC_CLOCK_WHITE);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Mirror of the white clock with inverted colors, white text on a black background.
	 */
	private void processBlackClock(String str){
		StringTokenizer st = new StringTokenizer(str," ");
		try{
			int x = Integer.parseInt(st.nextToken());
			int y = Integer.parseInt(st.nextToken());
			int width = Integer.parseInt(st.nextToken());
			int height = Integer.parseInt(st.nextToken());
			String fontName = st.nextToken();
			int sz = Integer.parseInt(st.nextToken());
			int tp = Integer.parseInt(st.nextToken());
			IDC_CLOCK_BLACK = new Label();
			IDC_CLOCK_BLACK.setBounds(x,y,width,height);
			IDC_CLOCK_BLACK.setFont(new Font(fontName,tp,sz));
			IDC_CLOCK_BLACK.setBackground(Color.black);
			IDC_CLOCK_BLACK.setForeground(Color.white);
			m_Parent.add(IDC_CLOCK_BLACK);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

    /**
     * Same seven-value layout as the event label, applied to the update label.
     */
    private void processUpdate(String update){
		StringTokenizer st = new StringTokenizer(update," ");
		try{
			iUpdateLeft = Integer.parseInt(st.nextToken());
			iUpdateTop = Integer.parseInt(st.nextToken());
			iUpdateWidth = Integer.parseInt(st.nextToken());
			iUpdateHeight = Integer.parseInt(st.nextToken());
            sUpdateFont = st.nextToken();
			iUpdateSize = Integer.parseInt(st.nextToken());
			iUpdateType = Integer.parseInt(st.nextToken());
		}catch(Exception e){
			e.printStackTrace();
		}
	}

    /**
     * Each line appends an image index and an x and y position, in that order; new Integer parses
     * the token as a decimal number.
     */
    private void processDisplayImage(String str, Vector displImageId, Vector displImageX, Vector displImageY){
    	StringTokenizer st = new StringTokenizer(str, " ");
    	try{
    		displImageId.addElement(new Integer(st.nextToken()));
    		displImageX.addElement(new Integer(st.nextToken()));
    		displImageY.addElement(new Integer(st.nextToken()));
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }

	/**
	 * Values that fail to parse keep 0, so the button is still built, using images[0] and any
	 * bounds not yet read. The image lookup fails if images has not yet been loaded, and the outer
	 * loop in readFromFile then stops.
	 */
	private void processButtonStart(String str){
		int up=0, down=0, mouseover=0, x=0, y=0, w=0, h=0;
		StringTokenizer st = new StringTokenizer(str," ");
		try{
			up = Integer.parseInt(st.nextToken());
			down = Integer.parseInt(st.nextToken());
			mouseover = Integer.parseInt(st.nextToken());
			x = Integer.parseInt(st.nextToken());
			y = Integer.parseInt(st.nextToken());
			w = Integer.parseInt(st.nextToken());
			h = Integer.parseInt(st.nextToken());
		}catch(Exception e){
			e.printStackTrace();
		}
		// The three images are the up, down and mouse-over states, all taken by index from the
		// images block.
		IDC_BUT2START=new ImageButton2(images[up],images[down],images[mouseover]);
		IDC_BUT2START.setBounds(x,y,w,h);
		IDC_BUT2START.addActionListener(m_Parent);
		m_Parent.add(IDC_BUT2START);
	}

	/**
	 * Same token layout as buttonstart: three image indexes, then x, y, width and height.
	 */
	private void processButtonEnd(String str){
		int up=0, down=0, mouseover=0, x=0, y=0, w=0, h=0;
		StringTokenizer st = new StringTokenizer(str," ");
		try{
			up = Integer.parseInt(st.nextToken());
			down = Integer.parseInt(st.nextToken());
			mouseover = Integer.parseInt(st.nextToken());
			x = Integer.parseInt(st.nextToken());
			y = Integer.parseInt(st.nextToken());
			w = Integer.parseInt(st.nextToken());
			h = Integer.parseInt(st.nextToken());
		}catch(Exception e){
			e.printStackTrace();
		}
		IDC_BUT2END=new ImageButton2(images[up],images[down],images[mouseover]);
		IDC_BUT2END.setBounds(x,y,w,h);
		IDC_BUT2END.addActionListener(m_Parent);
		m_Parent.add(IDC_BUT2END);
	}

	/**
	 * Same token layout as buttonstart, building the button that getNextButton returns.
	 */
	private void processButtonNext(String str){
		int up=0, down=0, mouseover=0, x=0, y=0, w=0, h=0;
		StringTokenizer st = new StringTokenizer(str," ");
		try{
			up = Integer.parseInt(st.nextToken());
			down = Integer.parseInt(st.nextToken());
			mouseover = Integer.parseInt(st.nextToken());
			x = Integer.parseInt(st.nextToken());
			y = Integer.parseInt(st.nextToken());
			w = Integer.parseInt(st.nextToken());
			h = Integer.parseInt(st.nextToken());
		}catch(Exception e){
			e.printStackTrace();
		}
		IDC_BUT2NEXT=new ImageButton2(images[up],images[down],images[mouseover]);
		IDC_BUT2NEXT.setBounds(x,y,w,h);
		IDC_BUT2NEXT.addActionListener(m_Parent);
		m_Parent.add(IDC_BUT2NEXT);
	}

	/**
	 * Same token layout as buttonstart, building the button that getBackButton returns.
	 */
	private void processButtonBack(String str){
		int up=0, down=0, mouseover=0, x=0, y=0, w=0, h=0;
		StringTokenizer st = new StringTokenizer(str," ");
		try{
			up = Integer.parseInt(st.nextToken());
			down = Integer.parseInt(st.nextToken());
			mouseover = Integer.parseInt(st.nextToken());
			x = Integer.parseInt(st.nextToken());
			y = Integer.parseInt(st.nextToken());
			w = Integer.parseInt(st.nextToken());
			h = Integer.parseInt(st.nextToken());
		}catch(Exception e){
			e.printStackTrace();
		}
		IDC_BUT2BACK=new ImageButton2(images[up],images[down],images[mouseover]);
		IDC_BUT2BACK.setBounds(x,y,w,h);
		IDC_BUT2BACK.addActionListener(m_Parent);
		m_Parent.add(IDC_BUT2BACK);
	}

	/**
	 * Same token layout as buttonstart, building the button that getRefreshButton returns.
	 */
	private void processButtonRefresh(String str){
		int up=0, down=0, mouseover=0, x=0, y=0, w=0, h=0;
		StringTokenizer st = new StringTokenizer(str," ");
		try{
			up = Integer.parseInt(st.nextToken());
			down = Integer.parseInt(st.nextToken());
			mouseover = Integer.parseInt(st.nextToken());
			x = Integer.parseInt(st.nextToken());
			y = Integer.parseInt(st.nextToken());
			w = Integer.parseInt(st.nextToken());
			h = Integer.parseInt(st.nextToken());
		}catch(Exception e){
			e.printStackTrace();
		}
		IDC_BUT2REFRESH=new ImageButton2(images[up],images[down],images[mouseover]);
		IDC_BUT2REFRESH.setBounds(x,y,w,h);
		IDC_BUT2REFRESH.addActionListener(m_Parent);
		m_Parent.add(IDC_BUT2REFRESH);
	}

	/**
	 * Same token layout as buttonstart; this is the only button that createButtons changes
	 * afterwards.
	 */
	private void processButtonSave(String str){
		int up=0, down=0, mouseover=0, x=0, y=0, w=0, h=0;
		StringTokenizer st = new StringTokenizer(str," ");
		try{
			up = Integer.parseInt(st.nextToken());
			down = Integer.parseInt(st.nextToken());
			mouseover = Integer.parseInt(st.nextToken());
			x = Integer.parseInt(st.nextToken());
			y = Integer.parseInt(st.nextToken());
			w = Integer.parseInt(st.nextToken());
			h = Integer.parseInt(st.nextToken());
		}catch(Exception e){
			e.printStackTrace();
		}
		IDC_SAVEPGN=new ImageButton2(images[up],images[down],images[mouseover]);
		IDC_SAVEPGN.setBounds(x,y,w,h);
		IDC_SAVEPGN.addActionListener(m_Parent);
		m_Parent.add(IDC_SAVEPGN);
	}

	/**
	 * Ends the image block and loads every collected name relative to the parent's image base.
	 * customImages is not cleared, so a second block rebuilds the array with the earlier names
	 * first.
	 */
	private void loadCustomImages(){
		loadingImages = false;
		int len = customImages.size();
		images = new Image[len];
		URL base = m_Parent.m_urlBase;
    	MediaTracker m = new MediaTracker(m_Parent);
		for(int i=0;i<len;i++){
			images[i] = m_Parent.getImage(base,(String)(customImages.elementAt(i)));
			// All images share tracker id 1, so the single wait below blocks until the whole set
			// has finished loading or failed.
			m.addImage(images[i],1);
		}
		try{
			m.waitForID(1);
		}catch(InterruptedException e){
			e.printStackTrace();
		}
	}

	/**
	 * Called for each line inside the images block; the line's position in the block becomes its
	 * index in images.
	 */
	private void addCustomImage(String str){
		customImages.addElement(str);
	}
}
