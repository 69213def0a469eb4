/*
 * Holds a queue of positions in degrees, each paired with a panel pixel and with a text line in
 * the BoundedTextArea. Clicks and drags on the panel append points through newPoint, and add
 * appends degree pairs, either directly or split into shorts. getNextPosition consumes the head
 * and remembers it, so getAngle and getVitesse can measure the step to the new head, and it hands
 * the list to InteractiveMap. Pixels and degrees convert linearly, with the panel spanning -180 to
 * 180 on both axes.
 */
package lanvivex;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class GPS extends JPanel
{
  private List<Point2D.Double> positions = new ArrayList<Point2D.Double>() ;
  private List<Point> pixels = new ArrayList<Point>() ;
  private Point2D.Double lastPoint2D ;
  private Point lastPoint ;
  
  private BoundedTextArea theList ;
  private InteractiveMap theMap ;
  
  public GPS(BoundedTextArea l, InteractiveMap map)
  {
    super() ;
    theMap = map ;
    try
    {
      jbInit();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    
    // theList must be set before newPoint, which appends to it. The seeded point keeps get(0)
    // valid in every getter, and lastPoint starts on that same pixel.
    theList = l ;
    // Creation du premier point dans le coin de la carte
    newPoint(0,0) ;
    lastPoint = new Point(0,0) ;
    lastPoint2D = new Point2D.Double(objectToEarthX(0),objectToEarthY(0)) ;
  }

  private void jbInit() throws Exception
  {
    addMouseMotionListener(new MouseMotionAdapter()
    {
      public void mouseDragged(MouseEvent e)
      {
        gps_mouseDragged(e);
      }
    });
    addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        gps_mouseClicked(e);
      }
    });
  }

  // Calcul de l'angle du déplacement, en centièmes de degré
  public short getAngle()
  {
    // Vector from the last consumed pixel to the current head. y is flipped because screen y grows
    // downward, so a head straight above gives 90°.
    int x = pixels.get(0).x - lastPoint.x ;
    int y = lastPoint.y - pixels.get(0).y ;

    // -100 flags no movement, as right after construction when both points are (0,0).
    if (x==0 && y==0)
      return -100 ;
    
    double teta = 0 ;

    teta = Math.atan2(y,x) ;
    // transcodage sur 0-2pi
    while (teta < 0)
      teta += 2*Math.PI ;
    // Normalisation sur 360°
    teta = teta*18000/Math.PI ;

    // Hundredths of a degree, 0 to 35999. Values from 32768 up wrap negative in the short cast,
    // e.g. 350° gives 35000, returned as -30536.
    return (short)teta ;
  }
  
  public short getVitesse()
  {
    double x = positions.get(0).getX()-lastPoint2D.getX() ;
    double y = positions.get(0).getY()-lastPoint2D.getY() ;
    
    // Euclidean distance in degrees, truncated toward zero, so a 0.7° step returns 0.
    return (short)Math.hypot(x,y) ;
  }
  
  /**
   * Maps -180..180 onto 0..width-1, truncating to int before the integer divide. With width 361,
   * x=0 gives 64800/360 = 180.
   */
  private int earthToObjectX(double x)
  {
    // attention, X augmente quand longitude augmente, mais vers l'est (90°)
    // il faut considérer x + 180 °
    // et bornage en longitude de -180 à +180...
    return ((int)((x+180)*(getWidth()-1)))/360 ;
  }
  private int earthToObjectY(double y)
  {
    // attention, Y augmente quand latitude augmente, mais vers le sud (non?) (90°)
    // il faut considérer y + 180 °
    // et bornage en longitude de -180 à +180...
    return ((int)((y+180)*(getHeight()-1)))/360 ;                    
  }
  public void add(short x1, short x2, short y1, short y2)
  {
    // x1 holds hundredths and x2 millionths of a degree: x1=488 and x2=2822 give 4.882822.
    // getCurrentLong1 and getCurrentLong2 split a value back the same way.
    double x = (double)x1/100+(double)x2/1000000 ;
    double y = (double)y1/100+(double)y2/1000000 ;
    this.add(x,y) ;
  }
  public void add(double dx, double dy)
  {
    int x = earthToObjectX(dx) ;
    int y = earthToObjectY(dy) ;
    // positions, pixels and the text list grow together, and getNextPosition relies on their first
    // entries matching.
    positions.add(new Point2D.Double(dx,dy)) ;
    pixels.add(new Point(x,y)) ;
    
    theList.append("("+x+"px, "+y+"px)/(" + dx + "°, "+ dy + "°)\n");
    
    repaint() ;
  }
  
  private void newPoint(int x, int y)
  {
    // memorisation en degrés
    double dx = objectToEarthX(x) ;
    double dy = objectToEarthY(y) ;
    positions.add(new Point2D.Double(dx,dy)) ;
    pixels.add(new Point(x,y)) ;
    
    theList.append("("+x+"px, "+y+"px)/(" + dx + "°, "+ dy + "°)\n");
    
    repaint() ;
  }
  private double objectToEarthX(int x)
  {
    return ((double)(x*360))/(getWidth()-1)-180 ;
  }
  private double objectToEarthY(int y)
  {
    return ((double)(y*360))/(getHeight()-1)-180 ;
  }
  private void gps_mouseClicked(MouseEvent e)
  {
    newPoint(e.getX(),e.getY()) ;
  }
  /**
   * The head is removed only when another point follows, so the queue never empties and, once
   * clicks run out, calls keep returning the same point. The map then receives this list object
   * itself, so later additions here appear at its next repaint.
   */
  public Point2D.Double getNextPosition()
  {
    // memorisation en degrés
    Point2D.Double p = positions.get(0) ;
    lastPoint = pixels.get(0) ; // Pour l'angle (pixel)
    lastPoint2D = p ;           // Pour la vitesse
    if (positions.size() > 1)
    {
      positions.remove(0) ;
      pixels.remove(0) ;
      theList.removeFirst() ;
    }
    repaint() ;
    
    // Envoi de la liste à la carte
    theMap.updatePositions(positions) ;
    return p ;
  }
  public short getCurrentLong1()
  {
    Point2D.Double p = positions.get(0) ;
    return (short)(p.getX()*100) ;
  }
  public short getCurrentLong2()
  {
    Point2D.Double p = positions.get(0) ;
    // Millionths left after the hundredths: 4.882822 gives 4882822 - 4880000 = 2822.
    return (short)Math.round(p.getX()*1000000 - getCurrentLong1()*10000) ;
  }
  public short getCurrentLat1()
  {
    Point2D.Double p = positions.get(0) ;
    return (short)(p.getY()*100) ;
  }
  public short getCurrentLat2()
  {
    Point2D.Double p = positions.get(0) ;
    return (short)Math.round(p.getY()*1000000 - getCurrentLat1()*10000) ;
  }

  private void gps_mouseDragged(MouseEvent e)
  {
    newPoint(e.getX(),e.getY()) ;
  }

  protected void paintComponent(Graphics g)
  {
      super.paintComponent(g);
      int couleur = 255 ;
      // Draws at most 86 points (red from 255 down to 0 in steps of 3), with the queue head
      // brightest.
      for(int i=0 ; couleur >= 0 && i < pixels.size() ;i++,couleur = couleur-3)
      {
        Color c = new Color(couleur,0,0) ;
        g.setColor(c);
        g.fillOval(pixels.get(i).x,pixels.get(i).y,3,3) ;
      }
  }
}
