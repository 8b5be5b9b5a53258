/*
 * Holds a static, insertion-ordered set of two Integer port values, 7 then 20, filled once when
 * the class loads.
 */
package app.constants;

import kotlin.collections.MapsKt;

import java.util.LinkedHashSet;

final public class PortConstants {
    static public final LinkedHashSet PORTS = new LinkedHashSet(MapsKt.mapCapacity(2));
    static {
        Integer[] portList = new Integer[]{
            7, 20
        };
        for (int i = 0; i < 2; i++) {
            PORTS.add(portList[i]);
        }
    }
}
