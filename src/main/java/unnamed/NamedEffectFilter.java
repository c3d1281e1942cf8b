/*
 * EffectBase subclass whose constructor just forwards context, params and name.
 */
package unnamed;

import android.content.Context;

public class NamedEffectFilter extends EffectBase {

    public NamedEffectFilter(Context context, FilterParams params, String name) {
        super(context, params, name);
    }
}
