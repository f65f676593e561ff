/*
 * Static bit set of install flags, where setFlag(n) sets bit n and checkFlags reports bit 0.
 */
package jp.jalretra.muvluva;

public class ObbInstallFlags {
    public static final int obbfilecount = 1;
	public static final int assetpackfilecount = 4;
    private static int flags = 0;
    public static void initFlags(){
        flags = 0;
    }
    public static void setFlag(int ofs){
        flags = flags | (1 << ofs);
    }
    public static boolean checkFlags(){
        // Only bit 0 counts: after setFlag(2) alone, flags is 4 and this returns false.
        if((flags & 1) == 1){
            return true;
        }
        return false;
    }
}
