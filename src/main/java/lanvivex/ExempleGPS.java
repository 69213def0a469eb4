/*
 * Builds a window that joins the map, the GPS panel and the scrolling waypoint list, with a button
 * that pulls the next waypoint from the GPS and prints its position, heading and speed.
 */
package lanvivex;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Exemple d'assemblage de la carte, du GPS et de la liste des points de passage
 */
public class ExempleGPS
{
  public static void main(String[] args)
  {
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        BoundedTextArea liste = new BoundedTextArea() ;
        InteractiveMap carte = new InteractiveMap() ;
        // The GPS is built on the list and the map, and the map is handed the GPS afterwards, so
        // each holds the other.
        final GPS gps = new GPS(liste, carte) ;
        carte.setGPS(gps) ;

        JButton suivant = new JButton("Point suivant") ;
        suivant.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            // Each press advances the GPS; getAngle and getVitesse then describe the leg just
            // taken.
            Point2D.Double p = gps.getNextPosition() ;
            System.out.println("Position (" + p.getX() + "°, " + p.getY() + "°) angle " + gps.getAngle()
                               + " vitesse " + gps.getVitesse()) ;
          }
        });

        // One row of three equal columns.
        JPanel panneaux = new JPanel(new GridLayout(1, 3)) ;
        panneaux.add(carte) ;
        panneaux.add(gps) ;
        panneaux.add(new JScrollPane(liste)) ;
        JFrame frame = new JFrame("Exemple GPS") ;
        frame.add(panneaux, BorderLayout.CENTER) ;
        frame.add(suivant, BorderLayout.SOUTH) ;
        frame.setSize(960, 400) ;
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE) ;
        frame.setVisible(true) ;
      }
    });
  }
}
