/*
 * Runs a one-client TCP server that links the simulator window to a remote peer. startServer binds
 * a listen socket, moving to higher ports while they are busy, then blocks until a client
 * connects. It wraps the client's streams and starts a ReturningThread that is given them, the
 * socket and this object. getNextTrame builds an outgoing frame from the applet's widgets, and
 * updateValues writes received parameter values back into them. threadStopped and stopServer end
 * the session, and without an applet the process exits.
 */
package lanvivex;

import java.awt.Color;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class Control
{
  private ServerSocket  listenSocket = null;
  private Socket  toClientSocket = null;
  private DataInputStream inStream = null;
  private DataOutputStream outStream = null;
  private ReturningThread theThread = null;
  private MesTraces trace = null ;
  /**
   * Stays null with the one-argument constructor. getNextTrame and updateValues read its widgets,
   * so they need the two-argument form, and stopServer exits the JVM when it is null.
   */
  private AppletSimulateur applet = null ;

  public Control(MesTraces stream)
  {
    trace = stream ;
  }
  public Control(MesTraces stream, AppletSimulateur as)
  {
    trace = stream ;
    applet = as ;
  }
  
  public boolean startServer(int port)
  {
  	return startServer(port,false);
  }
  
  /**
   * isARestart limits recovery to one retry: a first failure calls this method again with true,
   * and a second failure returns false.
   */
  public boolean startServer(int port, boolean isARestart)
  {
  	trace.write("[Starting TCP server]\n");
    
    inStream = null;
    outStream = null;
    toClientSocket = null; 
    theThread = null ;
    
    try
    {
    	boolean connected = false ;
    	int essai = 0 ;
    	// Essai d'ouverture de serveur avec incrémentation éventuelle de port
    	if (listenSocket == null)
    	{
	    	// Tries at most 51 binds, each failure moving to the next port. A request for 5000
	    	// with 5000 and 5001 busy ends bound to 5002, and the local port keeps the port
	    	// actually used, which the retry below reuses.
	    	while (!connected && essai <= 50)
	    	{
	        // Listen for incoming connections
	    		try 
	    		{
	    			listenSocket = new ServerSocket(port);
	    			listenSocket.setReuseAddress(true);
	    			connected = true ;
	    		}
	    		catch (IOException e)
	    		{
	    			trace.write("[Warning] Port "+port+" still in use.\n");
	    			essai ++ ;
	    			port ++ ;
	    			trace.write("[Warning] Using another port:"+port+"\n");
	    		}
	    	}
	    	if (!connected)
	    	{
	    		trace.write("[Error] Did not find any open port.\n");
	    		return false ;
	    	}
    	}
      // accept blocks the calling thread until a client connects, and only that one client is
      // served.
      toClientSocket = listenSocket.accept();

      inStream = new DataInputStream(toClientSocket.getInputStream());
      outStream = new DataOutputStream(toClientSocket.getOutputStream());
 
      trace.write("[Starting listening thread]\n");
    
      theThread = new ReturningThread(inStream, outStream, trace, 100, toClientSocket, this);
      theThread.start();

      trameNumber = 0 ;
      
      return true;
    }
    catch (IOException f)
    {
      // Either socket may still be null here, hence the swallowed exceptions. Nulling listenSocket
      // makes the retry bind again rather than call accept on a closed socket. This path also
      // covers a listen socket left closed by stopServer.
      try { toClientSocket.close(); } catch (Exception e) {}
      try { listenSocket.close(); } catch (Exception e) {}
      listenSocket = null;
      
      // Essai sur connexion alternative...
      if (!isARestart)
      {
      	return startServer(port, true);
      }
      else
      {
      	trace.write("[Server failed to start]\n");
      	return false;
      }
    }
  }
  
  /**
   * Closes the streams and both sockets, ignoring errors from any that are null or already closed.
   * listenSocket keeps its closed instance, which the next startServer clears through its failure
   * path.
   */
  public void stopServer()
  {
    // Fermeture des connections...
    
    try { inStream.close(); } catch (Exception f) {}
    try { outStream.close(); } catch (Exception f) {}
    try { toClientSocket.close(); } catch (Exception f) {}
    try { listenSocket.close(); } catch (Exception f) {}
    
  	trace.write("[TCP Connection closed]\n");
    trace.write("\n------------------\n");
    
    inStream = null;
    outStream = null;
    toClientSocket = null; 
    theThread = null ;

    
    if (applet == null)
    	System.exit(0);
  }

  public void threadStopped()
  {
  	if (applet != null)
  		applet.serverStopped();
  	else
  		stopServer();
  }
  
  /**
   * Frame counter, reset on each connection; as a short, the increment after 32767 wraps to
   * -32768.
   */
  private short trameNumber = 0 ;
  
  /**
   * Adds one message per op code in a fixed order: frame number, sensor states, parameters 30 to
   * 39, the send period from getDelay, then Protocol's end marker. It reads applet widgets, so it
   * needs a non-null applet.
   */
  public Trame getNextTrame()
  {
  	Trame t = new Trame() ;
  	// numéro de trame
  	t.add(new message((byte)0,trameNumber));
  	trameNumber ++ ;
  	
  	// Etat des boutons
  	short bts = (short)((applet.jButton1.isSelected() ? 1 : 0) + (applet.jButton2.isSelected() ? 2 : 0)
  							+ (applet.jButton3.isSelected() ? 4 : 0) + (applet.jButton4.isSelected() ? 8 : 0)
  							+ (applet.jButton5.isSelected() ? 16 : 0) + (applet.jButton6.isSelected() ? 32 : 0)
  							+ (applet.jButton7.isSelected() ? 64 : 0) + (applet.jButton8.isSelected() ? 128 : 0) );
  	// Buttons 1 to 8 map to bits 0 to 7. With buttons 1 and 3 selected, 1+4 gives 5.
  	t.add(new message((byte)1,bts));
  	
  	// Etat des potars
  	t.add(new message(2,applet.pot1.getValue()));
  	t.add(new message(3,applet.pot2.getValue()));
  	
  	// Etat des moteurs
  	t.add(new message(4,applet.rotor1.getValue()));
  	t.add(new message(5,applet.rotor2.getValue()));
  	
  	// accéléromètre: valeur -> valeur volts
  	t.add(new message(6,applet.accelerometer.getValue()));
  	
  	// gyroscope: -> valeur volts
  	t.add(new message(8,applet.gyroscope.getValue()));
  	
   	// Potar direction: -> valeur volts
  	t.add(new message(9,applet.direction.getValue()));
  	
  	// Présence sur plaque
  	int b0 = applet.presenceB0.isSelected() ? 1 : 0 ;
  	int b1 = applet.presenceB1.isSelected() ? 1 : 0 ;
  	// B0 goes in bit 0 and B1 in bit 1: only B1 selected sends 2, and both selected send 3.
  	t.add(new message(20,b0+2*b1));
  	
   	// angle calculé
  	t.add(new message(21,applet.angle.getValue()));
  	
   	// vitesse
  	t.add(new message(22,applet.speed.getValue()));
  	
  	// Batteries
  	t.add(new message(24,applet.powerBattery.getValue()));
  	t.add(new message(25,applet.commandBattery.getValue()));
   	
  	// Paramètres
  	t.add(new message(30,applet.kp.getValue()));
  	t.add(new message(31,applet.kd.getValue()));
  	t.add(new message(32,applet.kacc.getValue()));
  	t.add(new message(33,applet.ks.getValue()));
  	t.add(new message(34,applet.acc0.getValue()));
  	t.add(new message(35,applet.gyro0.getValue()));
  	t.add(new message(36,applet.dir0.getValue()));
  	t.add(new message(37,applet.k7.getValue()));
  	t.add(new message(38,applet.k8.getValue()));
  	t.add(new message(39,applet.k9.getValue()));
 	
  	
  	// Autres
  	t.add(new message(Protocol.interleaveCodeOp,getDelay()));
  	
  	// Fin de trame
  	t.add(new message(Protocol.endCodeOp,Protocol.endParam));
  	
  	return t ;
  }
  
  /**
   * Green when any bit selected by mask is set in s: s=5 with mask=4 gives green, and with mask=2
   * gives red.
   */
  private Color valToColor(short s, int mask)
  {
  	if ((s&mask)!=0)
  		return Color.green ;
  	else
  		return Color.red ;
  }
  /**
   * Both arrays are indexed by op code, so they need at least 51 entries (index 50 is
   * Protocol.interleaveCodeOp), and only entries flagged in status are applied. Codes 30, 31, 37
   * to 39 and 50 pass through Convert.short2UnsignedInt, while 32 to 36 are set from the received
   * short as is.
   */
  public void updateValues(boolean[] status,short[] values)
  {
  	if (status[30]) applet.kp.setValue(Convert.short2UnsignedInt(values[30]));
  	if (status[31]) applet.kd.setValue(Convert.short2UnsignedInt(values[31]));
  	if (status[32]) applet.kacc.setValue(values[32]);
  	if (status[33]) applet.ks.setValue(values[33]);
  	if (status[34]) applet.acc0.setValue(values[34]);
  	if (status[35]) applet.gyro0.setValue(values[35]);
  	if (status[36]) applet.dir0.setValue(values[36]);
  	if (status[37]) applet.k7.setValue(Convert.short2UnsignedInt(values[37]));
  	if (status[38]) applet.k8.setValue(Convert.short2UnsignedInt(values[38]));
  	if (status[39]) applet.k9.setValue(Convert.short2UnsignedInt(values[39]));
  	
  	if (status[Protocol.interleaveCodeOp])
  	{
			applet.interleaves.setText(""+Convert.short2UnsignedInt(values[Protocol.interleaveCodeOp])) ;
  	}  	
  }
  
  /**
   * Any exception, such as empty or non-numeric text in interleaves, keeps the default of 10.
   */
  public int getDelay()
  {
  	int res = 10 ;
  	try
  	{
  		res = Integer.parseInt(applet.interleaves.getText()) ;
  	}
  	catch (Exception e)
  	{
  	}
  	return res ;
  }
}
