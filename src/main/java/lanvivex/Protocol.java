/*
 * Static tables that label op codes 0 to 50 in a short or long form, chosen when initMessages
 * runs, and map error parameters to messages. getMessage rejects codes outside the table, and
 * getErrorMessage scans the parameter list. It also defines the interleave, end and error op codes
 * shared by the frame code.
 */
package lanvivex;

public class Protocol
{
  /**
   * Op codes 0 to 50 index messages, and maxError sizes the two parallel error arrays.
   */
  public static final int maxCodeOp = 51 ;
  public static final int maxError = 2 ;
  public static String[] messages ;
  public static String[] errorMessages ;
  public static short[] errorParams ;
  
  private static boolean shortMessages = false ;

  public static final byte interleaveCodeOp = 50 ;
  public static final byte endCodeOp = -128 ;
  /**
   * -32768 + 128 = -32640, 0x8080 in 16 bits, so each byte has endCodeOp's bit pattern 0x80.
   */
  public static final short endParam = -128*256+0x80 ;

  public static final byte errorCodeOp = -1 ;

  private static final String errorDefaultMessage = "Unrecognized error code" ;

  
  /**
   * Must run before any lookup, since it allocates the arrays they index. Codes with no label,
   * such as 7 or 10 to 19, keep the invalid-code text.
   */
  public static void initMessages(boolean sm)
  {
  	setShortMessages(sm) ;
    // libellés associés à chaque code opération et messages d'erreur
    messages = new String[maxCodeOp] ;
    errorMessages = new String[maxError] ;
    errorParams = new short[maxError] ;
    
    for (int i=0; i < maxCodeOp ; i++)
    {
      messages[i]= "Code opération invalide. Opération ignorée" ;
    }
    
    if (shortMessages)
    {
      messages[0]= "Numéro packet" ;
      messages[1]= "Btns" ;
      messages[2]= "Potentio 1" ;
      messages[3]= "Potentio 2" ;
      messages[4]= "Moteurs 1" ;
      messages[5]= "Moteurs 2" ;
      messages[6]= "Accéléromètre X" ;
      messages[8]= "Gyroscope Y" ;
      messages[9]= "Direction" ;
      messages[20]= "Présence" ;
      messages[21]= "Angle" ;
      messages[22]= "Vitesse rot." ;
      messages[24]= "V bat puissance" ;
      messages[25]= "V bat commande" ;  
      // Commandes paramètres
      messages[30]= "kp" ;
      messages[31]= "kd" ;
      messages[32]= "kacc" ;
      messages[33]= "ks" ;
      messages[34]= "acc0" ;
      messages[35]= "Gyroscope 0" ;
      messages[36]= "Guidon équilibre" ;
      messages[37]= "k7" ;
      messages[38]= "k8" ;
      messages[39]= "k9" ;
      messages[50]= "Période" ;
  
      errorParams[0] = 0 ;
      errorMessages[0] = "Unknown code operation" ;
      
      errorParams[1] = -1 ;
      errorMessages[1] = "Erreur de réception de trame" ;
    }
    else
    {
      messages[0]= "Numéro packet" ;
      messages[1]= "États des boutons" ;
      messages[2]= "État du potentiomètre 1" ;
      messages[3]= "État du potentiomètre 2" ;
      messages[4]= "Consigne 1 donnée au moteurs" ;
      messages[5]= "Consigne 2 donnée au moteurs" ;
      messages[6]= "Accéléromètre X" ;
      messages[8]= "Gyroscope Y" ;
      messages[9]= "Potentiomètre direction" ;
      messages[20]= "Capteur présence" ;
      messages[21]= "Angle calculé" ;
      messages[22]= "Vitesse rotation" ;
      messages[24]= "Tension batteries puissance" ;
      messages[25]= "Tension batteries commande" ;  
      // Commandes paramètres
      messages[30]= "kp - Constante proportionnelle de la régulation PD" ;
      messages[31]= "kd - Constante dérivée de la régulation PD " ;
      messages[32]= "kacc - Proportion accéléromètre / gyroscope" ;
      messages[33]= "ks - Constante direction." ;
      messages[34]= "acc0 - Valeur de l'accéléromètre à l'horizontale" ;
      messages[35]= "Valeur du gyroscope à rotation nulle" ;
      messages[36]= "Valeur du guidon à l'équilibre" ;
      messages[37]= "k7" ;
      messages[38]= "k8" ;
      messages[39]= "k9" ;
      messages[50]= "Période d'envoi de trame" ;
  
      errorParams[0] = 0 ;
      errorMessages[0] = "Unknown code operation" ;
      
      errorParams[1] = -1 ;
      errorMessages[1] = "Trame reçue erronée" ;
    }
  }
  
  public static String getMessage(int codeOp)
  {
    // Narrows to byte first: 300 becomes 44, which gets the invalid-code text, and 200 becomes
    // -56, which is rejected as unrecognized.
    return getMessage((byte)codeOp) ;
  }
  public static String getMessage(byte codeOp)
  {
    // Negative codes, including endCodeOp and errorCodeOp, take this branch.
    if (codeOp < 0 || codeOp >= maxCodeOp)
      return "Unrecognized code operation" ;
    else
      return messages[codeOp] ;
  }

  public static String getErrorMessage(int param)
  {
    // Narrows to short: 65535 becomes -1, the reception-error entry.
    return getErrorMessage((short)param) ;
  }
  public static String getErrorMessage(short param)
  {
    // A param matching no entry, e.g. 5, keeps errorDefaultMessage.
    String s = errorDefaultMessage ;
    // Recherche de l'erreur
    for(int i = 0 ; i < maxError ;i++)
      if (param == errorParams[i])
        s = errorMessages[i] ;
    return s ;
  }
  
  
  // Set et get
  public static void setShortMessages(boolean sm)
  {
  	shortMessages = sm;
  }
  
  public static boolean isShortMessages()
  {
  	return shortMessages ;
  }

}
