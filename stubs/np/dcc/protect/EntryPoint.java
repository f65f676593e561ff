/*
 * Stand-in for the protector's loader class. The real one prepares protected code before the
 * activity runs; here there is nothing to prepare, so stub does nothing.
 */
package np.dcc.protect;

public class EntryPoint {
    public static void stub(int n) {
    }
}
