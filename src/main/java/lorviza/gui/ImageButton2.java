/*
 * An AWT canvas button that draws im1 normally, im2 while the pointer is over it and im3 over im2
 * while pressed; a release inside its bounds sends one ActionEvent to a single listener.
 */
package lorviza.gui;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

//image button component
public class ImageButton2 extends Canvas implements MouseMotionListener,MouseListener
{
  Image offImage=null;
  Graphics offGraph=null;

  Image im1=null;
  Image im2=null;
  Image im3=null;

  private boolean bappear=false;
  private boolean bclick=false;

  private ActionListener m_listener=null;

  public ImageButton2(Image image1,Image image2,Image image3) //constructor
  {
	im1=image1;
    im2=image2;
    im3=image3;

    //listen for mouse motion and clicks
    addMouseMotionListener(this);
    addMouseListener(this);

    //grey background
    setBackground(Color.lightGray);
  }

  public void init() {}

  /**
   * Canvas's default update clears the background before painting; calling paint directly skips
   * that clear.
   */
  public void update(Graphics g)   //avoid flicker
  {
    paint(g);
  }

  /**
   * When pressed outside the button, im3 is drawn and then covered by im1, so the pressed image
   * shows only while hovered.
   */
  public void paint(Graphics g)   //rewrites paint
  {
	if( bappear )   g.drawImage(im2,0,0,this);
	if( bclick  )   g.drawImage(im3,0,0,this);
	if( !bappear )  g.drawImage(im1,0,0,this);
  }

  public void mouseClicked(MouseEvent e){}

  public void mouseMoved(MouseEvent e)
  {
    bappear = true;
	repaint();
  }
  public void mouseDragged(MouseEvent e){}

  public void mouseExited(MouseEvent e)
  {
    bappear = false;
	repaint();
  }

  public void mousePressed(MouseEvent e)
  {
    bclick = true;
	repaint();
  }

  public void mouseEntered(MouseEvent e)
  {
    bappear=true;
	repaint();
  }

  public void mouseReleased(MouseEvent e)
  {
    bclick=false;
	repaint();

    if( m_listener != null )
    {
      // Event coordinates are relative to the component, so the button's own width and height
      // bound the test.
      if ((e.getX()>=0) && (e.getX()<getBounds().width)
             && (e.getY()>=0) && (e.getY()<getBounds().height)  )
      //only fire when released inside the button
      {
        m_listener.actionPerformed(new ActionEvent(this,0,"x:"+e.getX()+"y:"+e.getY()));
        //the command string is x:mouseXy:mouseY
      }         
    }

  }

  public void addActionListener(ActionListener listener)
  {
    // Only one listener is kept; a second call replaces the first.
    m_listener=listener;
  }

}
