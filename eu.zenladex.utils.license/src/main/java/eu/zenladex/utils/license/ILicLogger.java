package eu.zenladex.utils.license;

/**
 * Class for redirecting log messages to an output stream that can be read by a human.
 */
@Deprecated
public interface ILicLogger
{
  /**
   * The severity values fill the two low bits, which Logger masks with 3; CBACK and BLOCK sit
   * above them, so OR-ing one in leaves the severity readable.
   */
  public final int INFO  = 0;
  public final int WARN  = 1;
  public final int ERROR = 2;

  public final int CBACK = 4;
  public final int BLOCK = 8;

  /**
   * Routine for sending message to logger.
   * 
   * @param msg
   *          the message
   * @param mode
   *          one of the types above, like INFO, optionally mixed with the other constants by binary OR. Ex.: INFO |
   *          BLOCK
   */
  void sendMessage(String msg, int mode);

}
