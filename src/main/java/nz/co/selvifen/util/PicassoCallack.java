/*
 * Picasso's Callback declared again under this name, adding no members of its own.
 */
package nz.co.selvifen.util;

import com.squareup.picasso.Callback;

public interface PicassoCallack extends Callback {
    @Override
    void onSuccess();

    @Override
    void onError();
}
