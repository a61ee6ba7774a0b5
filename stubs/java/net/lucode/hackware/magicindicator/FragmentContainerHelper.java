// Stand-in for the unserved MagicIndicator library: keeps the list of indicators
// attached to a fragment container (only attaching is used by the app).
package net.lucode.hackware.magicindicator;

import java.util.ArrayList;
import java.util.List;

public class FragmentContainerHelper {
    private final List<MagicIndicator> magicIndicators = new ArrayList<>();

    public FragmentContainerHelper() {
    }

    public void attachMagicIndicator(MagicIndicator magicIndicator) {
        if (magicIndicator != null && !magicIndicators.contains(magicIndicator)) {
            magicIndicators.add(magicIndicator);
        }
    }
}
