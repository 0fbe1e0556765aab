/*
 * Supplies a new GlowEdgeEffect built from the list's context for every edge direction the
 * RecyclerView asks for.
 */
package l.c.e.k.edge;

import android.widget.EdgeEffect;

import androidx.recyclerview.widget.RecyclerView;

public class GlowEdgeEffectFactory extends RecyclerView.EdgeEffectFactory {

    @Override
    public EdgeEffect createEdgeEffect(RecyclerView view, int direction) {
        return new GlowEdgeEffect(view.getContext());
    }
}
