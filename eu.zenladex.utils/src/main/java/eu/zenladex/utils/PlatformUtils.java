/*
 * Turns the OS and architecture reported by the Eclipse runtime into a short readable label,
 * covering only Windows and Linux with the architectures checked below.
 */
package eu.zenladex.utils;

import org.eclipse.core.runtime.Platform;

/**
 * General-purpose platfom utility methods.
 *
 */
public class PlatformUtils {

    /**
     * @return running platform description
     */
    public static String getRunningPlatform() {

        final String os = Platform.getOS();
        final String arch = Platform.getOSArch();

        if (os.equals(Platform.OS_WIN32) && arch.equals(Platform.ARCH_X86)) {
            return "Windows (32-bit)";
        }
        if (os.equals(Platform.OS_WIN32) && arch.equals(Platform.ARCH_X86_64)) {
            return "Windows (64-bit)";
        }
        if (os.equals(Platform.OS_LINUX) && (arch.equals(Platform.ARCH_X86) || arch.equals("ia64_32"))) {
            return "Linux (32-bit)";
        }
        if (os.equals(Platform.OS_LINUX) && (arch.equals(Platform.ARCH_X86_64) || arch.equals("ia64"))) {
            return "Linux (64-bit)";
        }

        // Any other pairing, such as another OS or an unlisted architecture, is reported as an
        // error and gets a generic label.
        ErrorReport.report("Unknown running platform");
        return "Unknown platform";
    }

}
