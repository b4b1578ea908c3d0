/*
 * Declares what a viewer form must supply to PgnView: AWT lists, a moves component, the chess
 * canvas, labels, buttons, and setters for the game, colors, piece size and clock texts.
 */
package lorviza.chess.pgnview;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.List;

public interface PgnViewForm
{
  void setParent( PgnView _parent );

  List getGamesList();

  /**
   * Typed as Component, so an implementation may use any AWT component for the moves.
   */
  java.awt.Component getMovesList();
  void selectMove(int _move, boolean _update);
  void removeRemainingMoves( int _startRow );
  void removeAllMoves();
  int getSelectedMove();
  void addMove( String _text, int _row );

  void setGame( PgnGame _game );
  List getFilesList();

  void setPieceSize( int _newSize );
  void setTextBgColor( Color _newColor );
  void setTopFgColor( Color _newColor );

  boolean createControls();
  void createButtons();

  CanvasAndy getChessCanvas();

  Label getEventLabel();
  Label getUpdateLabel();
  void setWhiteTime(String _time);
  void setBlackTime(String _time);
  
  Component getRefreshButton();
  Component getBackButton();
  Component getEndButton();
  Component getNextButton();
  Component getStartButton();
  Component getSaveButton();
  
  void paint(Graphics g);
}
