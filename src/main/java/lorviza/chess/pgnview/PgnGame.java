/*
 * Holds one PGN game's header fields and move text, and splits the move text into a plain move
 * line plus per-move comment and variation tables. setMoves passes the raw text to stripComments,
 * which fills both Hashtables keyed by a running move-token count and may rewrite the result of an
 * unfinished game. stripNags and replace turn numeric annotation codes in variation text into
 * symbols. setResult must run before setMoves, because stripComments reads m_Result.
 */
package lorviza.chess.pgnview;

import java.util.Hashtable;

public class PgnGame
{
  /**
   * Built by getGameDetails on its first call and then kept, so later setter calls don't change
   * it.
   */
  private String m_GameDetails;
  private String m_PlayerWhite;
  private String m_PlayerBlack;
  private String m_Event;
  private String m_Round;
  private String m_Result;
  private String m_TimeWhite;
  private String m_TimeBlack;
  private String m_Site;
  private String m_Date;
  private String m_Moves;
  private String m_ClearMoves; // this is the moves without the comments!

  // table which holds comments of moves
  private Hashtable m_CommentsTable;
  // table which holds variations
  private Hashtable m_VariationsTable;

  /**
   * Both tables start at capacity 5 and are never replaced or cleared, so each stripComments call
   * adds to what earlier calls stored.
   */
  public PgnGame() {
    // create comments and variations tables
    m_CommentsTable = new Hashtable(5);
    m_VariationsTable = new Hashtable(5);
  }
  
  public Hashtable getCommentsTable() { return m_CommentsTable; }

  /**
   * The key is the number of move tokens stripComments had counted when the comment opened;
   * returns null if that move has no comment.
   */
  public String getCommentAtMove( int _MoveNumber )
  {
    // retrieve comment from table at move
    return (String) m_CommentsTable.get( new Integer(_MoveNumber) );
  }

  public Hashtable getVariationsTable() { return m_VariationsTable; }

  public String getVariationAtMove( int _MoveNumber )
  {
    // retrieve variation from table at this move
    return (String) m_VariationsTable.get( new Integer(_MoveNumber) );
  }

  public String getGameDetails()
  {
	if( m_GameDetails == null )  updateEventDetails();
    return m_GameDetails;
  }

  public String getGameScore()
  {
    return m_PlayerWhite + " - "
                  + m_PlayerBlack + " : "
                  + m_Result;
  }

  // update the details of the event defined by the current game
  private void updateEventDetails()
  {
	m_GameDetails = "  " + m_PlayerWhite
             + " - " + m_PlayerBlack
             + " ( " + m_Event
             + " , Round " + m_Round
             + " ) : " + m_Result;
  }

  public String getTimeWhite() { return m_TimeWhite; }
  public void setTimeWhite( String _Time ) { m_TimeWhite = _Time; }

  public String getTimeBlack() { return m_TimeBlack; }
  public void setTimeBlack( String _Time ) { m_TimeBlack = _Time; }

  public String getPlayerWhite() { return m_PlayerWhite; }
  public void setPlayerWhite( String _Player ) { m_PlayerWhite = _Player; }

  public String getPlayerBlack() { return m_PlayerBlack; }
  public void setPlayerBlack( String _Player ) { m_PlayerBlack = _Player; }

  public String getEvent() { return m_Event; }
  public void setEvent( String _Event ) { m_Event = _Event; }

  public String getRound() { return m_Round; }
  public void setRound( String _Round ) { m_Round = _Round; }

  public String getResult() { return m_Result; }
  /**
   * stripComments can set an unfinished game's result to a move fragment ending in " *", such as "
   * 2. Nf3 *"; this reduces it back to "*".
   */
  public String getClearResult() {
    // eliminate move : and * from result if necessary
    if( m_Result.endsWith("*") ) {
      return "*";
    }
    return m_Result;
  }

  public void setResult( String _Result )
  {
    // A missing or empty result becomes "*", the case in which stripComments rebuilds the result
    // from the moves.
    if( (_Result == null) || (_Result.length() == 0) )
    {
      m_Result = "*";
      return;
    }
    m_Result = _Result;
  }

  public String getSite() { return m_Site; }
  public void setSite( String _Site ) { m_Site = _Site; }

  public String getDate() { return m_Date; }
  public void setDate( String _Date ) { m_Date = _Date; }

  public String getClearMoves() { return m_ClearMoves; }
  public void setClearMoves( String _Moves ) { m_ClearMoves = _Moves; }
  public String getMoves() { return m_Moves; }

  public void setMoves( String _Moves )
  {
    m_Moves = stripComments( _Moves );
  }

  public String stripComments(String moves) {
	// Empty input returns an empty string and leaves the tables and the result as they were.
	if( (moves == null) || (moves.length() == 0) ) return "";

	  int moveBegin = 0;
	  int contentBegin = 0;
	  int variationMove = 0;
	  int variationBegin = 0;
	  int moveNumber;
	  int len = moves.length();
	  StringBuffer buf = new StringBuffer( len );

	  // Braces count only outside variations and parentheses only outside comments, so a '('
	  // inside a comment or a '{' inside a variation is plain text.
	  int bracketLevel = 0;
	  int parenthesisLevel = 0;
	  // A token starting after whitespace counts as a move unless it starts with a digit or '$'.
	  // For "1. e4 {best} e5 2. Nf3 $1 (2. Nc3) Nc6" the count is 1 at e4, 2 at e5, 3 at Nf3 and 4
	  // at Nc6, so "best" is keyed 1 and "2. Nc3" is keyed 3.
	  boolean atmoveBegin = true;
	  boolean nagFound = false;
	  moveNumber = 0;
	  char c;
	  int i = 0;

	  while( i < len )
	  {
		c = moves.charAt( i++ );
		if (c == '{' && parenthesisLevel == 0)
		{
		  if( ++bracketLevel == 1 )
		  {
			contentBegin = i;
			moveBegin = moveNumber;
		  } else System.out.println("Comments shouldn't be nested");
		}
		if (c == '(' && bracketLevel == 0)
		{
		  if( ++parenthesisLevel == 1 )
		  {
			variationBegin = i;
			variationMove = moveNumber;
		  }
		}
		// '{' and '(' raise their level before this check and '}' and ')' lower it after, so no
		// bracket character reaches buf.
		if ((bracketLevel == 0) && (parenthesisLevel == 0)) {
		  // The '$' code and the whitespace right after it are left out of buf.
		  if (c == '$') nagFound = true;

		  if( !nagFound ) {
			buf.append(c);
		  }

		  if (Character.isWhitespace(c)) {
			atmoveBegin = true;
			nagFound = false;
		  } else {
			if ((atmoveBegin) && (!Character.isDigit(c)) && (!nagFound))
			  ++moveNumber;
			atmoveBegin = false;
		  }
		}
		if (c == ')' && bracketLevel == 0)
		{
		  if( --parenthesisLevel == 0 )
		  {
        // Only the outermost parentheses close a variation; nested ones stay in its text, and i -
        // 1 drops the closing ')'.
        String variation = moves.substring(variationBegin, i - 1);
		    Integer keyObj = new Integer(variationMove);
		    if( m_VariationsTable.containsKey(keyObj) ) {
          String currVariation = (String)m_VariationsTable.get(keyObj);
          // add the new variation after current one using a ;
          variation = currVariation + "; " + variation;
        }
        String clearVar = stripNags(variation);
		    m_VariationsTable.put(keyObj, clearVar);
		  }
		}
		if (c == '}' && parenthesisLevel == 0)
		{
		  if( --bracketLevel == 0 )
		  {
        // A later comment at the same key replaces the earlier one, while variations are joined.
        String comment = moves.substring(contentBegin, i - 1);
		    m_CommentsTable.put( new Integer(moveBegin), comment );
		  }
		}
	  }

    String result = buf.toString();

    // For "1. e4 e5 2. Nf3 Nc6" the last '.' is at 10, the space before it at 8 and the last space
    // at 15, so the result becomes " 2. Nf3 *".
    if( m_Result.equals("*") )
    {
      // scanning backwards for '.'
      int moveNbIndex = result.lastIndexOf(".");
      if( moveNbIndex >= 0 )
      {
        int newStart = result.lastIndexOf(" ", moveNbIndex-1);
        int newEnd = result.lastIndexOf(" ");
        if( (newStart >= 0) && (newEnd >= 0) ) {
          m_Result = result.substring(newStart, newEnd) + " *";
        }
        else m_Result = result;
      }
    }

    return result;
  }

  /**
   * Replaces every occurrence, working from the end of the string, except one followed by a digit,
   * which is the start of a longer code.
   */
  public String replace(String source, String pattern, String replace) {
    String result = source;
  
    int patternLength = pattern.length();
    int i = result.length();
    // Each search starts left of the last match, so inserted text is never searched again. In "e4
    // $1 $14" with " $1", the match at 5 is followed by '4' and skipped, and the one at 2 is
    // replaced, giving "e4! $14".
    while((i = result.lastIndexOf(pattern, i - 1)) >= 0) {
      if (i + patternLength < result.length() && Character.isDigit(result.charAt(i + patternLength))) continue;
      result = result.substring(0, i) + replace + result.substring(i + patternLength);
    }
    return result;
  }

  /**
   * Each pattern carries its leading space, which the symbol replaces, so "Nf3 $1" becomes "Nf3!";
   * unlisted codes such as "$7" or "$140" stay as they are.
   */
  public String stripNags(String source) {
    String result = source;
    // " $1" is a prefix of " $14" and " $142"; replace passes over a match followed by a digit, so
    // a longer code, listed or not, is never replaced partly.
    result = replace(result, " $142", " is better");
    result = replace(result, " $143", " is worse");
    result = replace(result, " $14", " +=");
    result = replace(result, " $15", " =+");
    result = replace(result, " $16", " +/-");
    result = replace(result, " $17", " -/+");
    result = replace(result, " $18", " +-");
    result = replace(result, " $19", " -+");
    result = replace(result, " $20", " ++-");
    result = replace(result, " $21", " --+");

    result = replace(result, " $10", " ="); // draw
    result = replace(result, " $11", " ="); // quiet pos
    result = replace(result, " $12", " ="); // active pos
    result = replace(result, " $13", " unclear"); // unclear

    result = replace(result, " $1", "!"); // good
    result = replace(result, " $2", "?"); // bad
    result = replace(result, " $3", "!!"); //very good
    result = replace(result, " $4", "??"); //very bad
    result = replace(result, " $5", "!?"); //interesting
    result = replace(result, " $6", "?!"); //dubious

    return result;
  }


}
