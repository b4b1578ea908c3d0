/*
 * Label that opens a URL in a chosen target frame when clicked, through the context of the applet
 * passed to setTarget; until that applet is set, clicks do nothing.
 */
package lorviza.gui;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Label;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;

//label that opens a link in the browser when clicked
public class AUrlLabel extends Label implements MouseListener
{
  private Applet m_applet=null;
  private String m_sUrl=null;
  private String m_sTarget=null;

  public AUrlLabel(String text,int alignment)
  {
    super(text,alignment);
    setCursor(new Cursor(Cursor.HAND_CURSOR));
    addMouseListener(this);
  }

  public void setTarget(Applet applet,String url,String target)
  {
    m_applet=applet;
    m_sUrl=url;
    m_sTarget=target;
  }

  public void setNormalColor(Color c)
  {
    setForeground(c);
  }

  public void mouseClicked(MouseEvent e)
  {
    if( m_applet == null )  return;
    try
    {
      // A malformed or null URL string ends in the caught exception, whose trace is printed.
      m_applet.getAppletContext().showDocument(new URL(m_sUrl),m_sTarget);
    }catch(Exception ex){
      ex.printStackTrace();
    }
  }

  /**
   * Only clicks matter; the other listener methods are empty.
   */
  public void mousePressed(MouseEvent e){}
  public void mouseReleased(MouseEvent e){}
  public void mouseEntered(MouseEvent e){}
  public void mouseExited(MouseEvent e){}
}
