/*
 * Draws the terrains.png image scaled to the panel and marks queued positions on it. Two reference
 * pixel/GPS pairs define a linear map from degrees to image pixels, and image pixels then scale to
 * screen pixels. Clicks and drags convert back to degrees and are queued in the GPS panel, which
 * pushes its list back through updatePositions for drawing.
 */
package lanvivex;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

public class InteractiveMap extends JPanel
{
  private Image imageTerrains ;
  private List<Point2D.Double> positions = new ArrayList<Point2D.Double>();
  private int imgWidth, imgHeight ;
  
  public InteractiveMap()
  {
    super();
    
    try
    {
      jbInit();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    try
    {
      // Read from the class's own package; on an IOException the image and its sizes stay unset.
      imageTerrains = ImageIO.read(this.getClass().getResourceAsStream("terrains.png")) ;
      imgWidth = imageTerrains.getWidth(null) ;
      imgHeight = imageTerrains.getHeight(null) ;
    } 
    catch( IOException e )
    {
      System.out.println("Erreur d'accès fichier\n"+e);
    }
  }

  // Paramètres permettant de transformer des coordonnées en degrés de la carte sur les coordonnées affichables
  // Ces points de référence (pixel de l'image / coordonnée GPS) sont à modifier si la carte change.

  final int pt1X=215 ;
  final double gps1X = 4.882822 ;
  final int pt2X=545 ;
  final double gps2X = 4.883255 ;
  final int pt1Y=225 ;
  final double gps1Y = 45.785527 ;
  final int pt2Y=425 ;
  final double gps2Y = 45.785341 ;
  
  // Fonctions de conversion en coordonnées écran / image
  private int toImgX(double x)
  {
    // Linear interpolation through the two reference points, so longitude gps2X lands on pixel
    // 545. gps2Y is below gps1Y, so a higher latitude gives a smaller pixel y.
    return pt1X + (int)((pt2X-pt1X)*(x-gps1X)/(gps2X-gps1X)) ; 
  }
  private int toImgY(double y)
  {
    return pt1Y + (int)((pt2Y-pt1Y)*(y-gps1Y)/(gps2Y-gps1Y)) ; 
  }
  
  // dimensions affichées à l'écran
  private int toScreenX(double x)
  {
    // Integer arithmetic, multiplying before dividing.
    return this.getWidth()*toImgX(x)/imgWidth ;
  }
  private int toScreenY(double y)
  {
    return this.getHeight()*toImgY(y)/imgHeight ;
  }

  private double fromImgX(double x)
  {
    // Inverse of toImgX: image x 215 gives 4.882822.
    return gps1X + (gps2X-gps1X)*(x-pt1X)/(pt2X-pt1X) ;
  }
  private double fromImgY(double y)
  {
    return gps1Y + (gps2Y-gps1Y)*(y-pt1Y)/(pt2Y-pt1Y) ;        
  }
  private double fromScreenX(int x)
  {
    return fromImgX((double)imgWidth*x/this.getWidth()) ;
  }
  private double fromScreenY(int y)
  {
    return fromImgY((double)imgHeight*y/this.getHeight()) ;
  }

  private GPS gps = null ;
  public void setGPS(GPS g)
  {
    gps = g ;
  }

  
  private void map_mouseClicked(MouseEvent e)
  {
    // Ignored until setGPS has been called.
    if (gps != null)
      gps.add(fromScreenX(e.getX()),fromScreenY(e.getY())) ;
  }

  public void updatePositions(List<Point2D.Double> p)
  {
    // Keeps the caller's list itself.
    positions=p ;
    repaint() ;   
  }
  
  protected void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    g.drawImage(imageTerrains, 0, 0, getWidth(), getHeight(), null) ;  
    
    // Dessin des points
    int couleur = 255 ;
    Color c ;
    c = new Color(couleur,0,0) ;
    g.setColor(c);
    // Walks from the end of the list, so the newest point is brightest; at most 86 points are
    // drawn.
    for(int i=positions.size()-1 ; couleur >= 0 && i>=0 ;i--,couleur = couleur-3)
    {
      c = new Color(couleur,0,0) ;
      g.setColor(c);
      g.fillOval(toScreenX(positions.get(i).x),toScreenY(positions.get(i).y),5,5) ;
    }
  }

  private void jbInit() throws Exception
  {
    addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        map_mouseClicked(e);
      }
    });
    addMouseMotionListener(new MouseMotionAdapter()
    {
      public void mouseDragged(MouseEvent e)
      {
        map_mouseClicked(e);
      }
    });
  }
}
