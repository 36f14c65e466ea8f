/*
 * Prints license messages with a level prefix; only the low two bits of mode choose the level, so
 * flags like BLOCK are ignored and value 3 prints as INFO.
 */
package eu.zenladex.utils.license.internal;

import eu.zenladex.utils.license.ILicLogger;

@Deprecated
public class Logger implements ILicLogger
{
  /**
   * See ILicLogger#sendMessage
   */
  @Override
  public void sendMessage(String msg, int mode)
  {
    switch (mode & 3)
    {
    case ILicLogger.WARN:
      System.err.println("WARN:  " + msg);
      break;
    case ILicLogger.ERROR:
      System.err.println("ERROR: " + msg);
      break;
    case ILicLogger.INFO:
    default:
      System.out.println("INFO:  " + msg);
      break;
    }

  }

}
