/*
 * Extends GlFilter with two public fields set once in the constructor: the FilterParams the effect
 * uses and its name.
 */
package unnamed;

import android.content.Context;

/**
 * A filter that carries its parameters and a name to tell effects apart.
 */
public class EffectBase extends GlFilter {

    public FilterParams params;
    public String name;

    public EffectBase(Context context, FilterParams params, String name) {
        super(context);
        this.params = params;
        this.name = name;
    }
}
