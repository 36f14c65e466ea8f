package eu.zenladex.utils;

import eu.zenladex.utils.exceptions.LicenseException;

/**
 * Utilities for handling kernel IDs.
 */
public class KernelUtils {

  /**
   * Checks that argument is not an error code specified for kernel
   * IDs.
   * @param kernelID kernel ID
   * @return kernelID as it was passed
   * @throws Exception if kernelID is an error code
   */
  public static long validateKernelID(final long kernelID) throws Exception {
    final String errorMessage = getErrorMessage(kernelID);
    if (errorMessage != null) {
      // Only -1 becomes a LicenseException; every other error code becomes a plain Exception.
      if (kernelID == -1) {
        throw new LicenseException(errorMessage);
      } else {
        throw new Exception(errorMessage);
      }
    }
    return kernelID;
  }

  /**
   * @param kernelID kernelID
   * @return if kernelID is an error code, returns an error message
   * for debugging purposes; otherwise, returns <code>null</code>.
   */
  public static String getErrorMessage(final long kernelID) {
    // Only positive IDs are valid. Zero and any negative value other than -1 to -4 map to "unknown
    // error".
    if (kernelID > 0) {
      return null;
    } else if (kernelID == -1) {
      return "Unable to complete required operation: no licences"; //NOI18N
    } else if (kernelID == -2) {
      return "Unable to complete required operation: system error"; //NOI18N
    } else if (kernelID == -3) {
      return "Unable to complete required operation: command error"; //NOI18N
    } else if (kernelID == -4) {
      return "Unable to complete required operation: internal consistence error"; //NOI18N
    } else {
      return "Unable to complete required operation: unknown error"; //NOI18N
    }
  }

  /**
   * Checks that argument is not an error code specified for kernel
   * IDs.
   * @param kernelID kernel ID
   * @return kernelID as it was passed
   * @throws Exception if kernelID is an error code
   */
  public static int validateKernelID(final int kernelID) throws Exception {
    // The int is widened without loss, so the cast back returns the same value.
    return (int) validateKernelID((long) kernelID);
  }

  /**
   * @param kernelID kernelID
   * @return if kernelID is an error code, returns an error message
   * for debugging purposes; otherwise, returns <code>null</code>.
   */
  public static String getErrorMessage(final int kernelID) {
    return getErrorMessage((long) kernelID);
  }
}
