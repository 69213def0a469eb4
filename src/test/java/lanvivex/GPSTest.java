package lanvivex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import org.junit.Before;
import org.junit.Test;

/**
 * La carte, le GPS et la liste assemblés comme dans ExempleGPS
 */
public class GPSTest
{
  private BoundedTextArea liste ;
  private InteractiveMap carte ;
  private GPS gps ;

  @Before
  public void setUp()
  {
    liste = new BoundedTextArea() ;
    carte = new InteractiveMap() ;
    gps = new GPS(liste, carte) ;
    carte.setGPS(gps) ;
    // 361 pixels pour 360° : un pixel du GPS vaut un degré
    gps.setSize(361, 361) ;
    carte.setSize(640, 480) ;
  }

  private static void clic(Component c, int x, int y)
  {
    c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false)) ;
  }

  private void assertPosition(double x, double y, Point2D.Double p)
  {
    assertEquals(x, p.getX(), 1e-9) ;
    assertEquals(y, p.getY(), 1e-9) ;
  }

  private int lignes()
  {
    return liste.getText().split("\n").length ;
  }

  @Test
  public void pointsDePassageDansLOrdreAvecCapEtVitesse()
  {
    clic(gps, 100, 100) ;
    clic(gps, 200, 100) ;
    clic(gps, 200, 0) ;
    assertEquals(4, lignes()) ;

    // Le premier point est le coin créé par le GPS
    assertPosition(-180, -180, gps.getNextPosition()) ;
    assertEquals(3, lignes()) ;
    assertPosition(-80, -80, gps.getNextPosition()) ;
    assertTrue(liste.getText().startsWith("(200px, 100px)")) ;
    // Vers la droite
    assertEquals(0, gps.getAngle()) ;
    assertEquals(100, gps.getVitesse()) ;
    assertPosition(20, -80, gps.getNextPosition()) ;
    // Tout droit vers le haut
    assertEquals(9000, gps.getAngle()) ;
    assertEquals(100, gps.getVitesse()) ;

    // Le dernier point reste
    assertPosition(20, -180, gps.getNextPosition()) ;
    assertPosition(20, -180, gps.getNextPosition()) ;
    assertEquals("(200px, 0px)/(20.0°, -180.0°)\n", liste.getText()) ;
  }

  @Test
  public void unClicSurLaCarteAjouteSesCoordonneesAuGPS()
  {
    clic(carte, 545, 425) ;
    gps.getNextPosition() ;
    // Position courante codée en centièmes et millionièmes de degré, comme GPS.add(short...) la lit
    assertEquals(488, gps.getCurrentLong1()) ;
    assertEquals(3255, gps.getCurrentLong2()) ;
    assertEquals(4578, gps.getCurrentLat1()) ;
    assertEquals(5341, gps.getCurrentLat2()) ;
    assertPosition(4.883255, 45.785341, gps.getNextPosition()) ;
  }

  @Test
  public void laListeGardeLesDerniersMorceaux()
  {
    BoundedTextArea l = new BoundedTextArea(2) ;
    l.append("a\n") ;
    l.append("b\n") ;
    l.append("c\n") ;
    assertEquals("b\nc\n", l.getText()) ;
    l.removeFirst() ;
    assertEquals("c\n", l.getText()) ;
  }
}
