/*
 * Writes trace text: with a text area it keeps the last 50 strings and rebuilds the area's whole
 * text from them on each write, and without one it prints to standard output.
 */
package lanvivex;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JTextArea;

public class MesTraces
{
  private JTextArea ta = null ;
  List<String> lignes = null ;
  
  public MesTraces()
  {
  }
  public MesTraces(JTextArea t)
  {
    ta = t ;
    lignes = new LinkedList<String>() ;
  }
  public void write(String s)
  {
  	if (ta != null)
	  {
		  lignes.add(s) ;
		  // The 51st write drops the oldest entry.
		  if (lignes.size() > 50)
		    lignes.remove(0) ;
		  String r = "" ;
		  Iterator i = lignes.iterator() ;
		  while (i.hasNext())
		  	r += i.next() ;
		  ta.setText(r);
		  ta.repaint() ;
		  ta.revalidate() ;
	  }
	  else
	  	System.out.print(s) ;
  }
}
