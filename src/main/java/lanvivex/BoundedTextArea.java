/*
 * A JTextArea that keeps only the most recently appended pieces of text, up to maxLines, dropping
 * the oldest. It mirrors its content in the lignes list and rebuilds the whole displayed text from
 * that list on each append or removeFirst.
 */
package lanvivex;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JTextArea;

/**
 * Extension d'un JTextArea pour limiter la taille de son contenu
 */
public class BoundedTextArea extends JTextArea {

    /** Contenu du jTextArea */
    List<String> lignes = new Vector<String>();
    /** Nombre de ligne affichable */
    private int maxLines = 100;

    /**
     * Crée un nouveau JTextArea
     */
    public BoundedTextArea() {
    }

    /**
     * Crée un nouveau JTextArea
     * @param nb Nombre de ligne maximum
     */
    public BoundedTextArea(int nb) {
        this.maxLines = nb;
    }

    /**
     * Ajoute une ligne de texte à la fin du jTextArea
     * @param s Texte à ajouter
     */
    @Override
    public void append(String s) {
        String r = "";
        synchronized (this.lignes) {
            lignes.add(s);
            // With the default of 100, the 101st append removes the first entry, so the list never
            // holds more than maxLines.
            if (lignes.size() > this.maxLines) {
                lignes.remove(0);
            }
            r = "";
            Iterator i = lignes.iterator();
            while (i.hasNext()) {
                r += i.next();
            }
        }
        // Calls super so that the overridden setText does not clear lignes.
        super.setText(r);
        this.repaint();
        this.revalidate();
    }

    /**
     * Affecte le texte au jTextArea
     * @param t Texte à affecter
     */
    @Override
    public void setText(String t) {
        super.setText(t);
        // Clearing the list means text set here disappears at the next append.
        lignes.clear();
    }

    /**
     * Enlève la première ligne du jTextArea
     */
    public void removeFirst() {
        synchronized (this.lignes) {
            if (lignes.size() > 0) {
                lignes.remove(0);
                String r = "";
                Iterator i = lignes.iterator();
                while (i.hasNext()) {
                    r += i.next();
                }
                super.setText(r);
                this.repaint();
                this.revalidate();
            }
        }
    }
}
