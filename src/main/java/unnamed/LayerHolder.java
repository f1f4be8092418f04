/*
 * Starts the layer list with a single LayerSpec built from the source and the array {1}.
 */
package unnamed;

import java.util.ArrayList;

public final class LayerHolder {
    public final LayerSource source;
    public final ArrayList<LayerSpec> layers;

    public LayerHolder(LayerSource source) {
        this.source = source;
        layers = new ArrayList();
        layers.add(new LayerSpec(source, new int[]{1}));
    }
}
