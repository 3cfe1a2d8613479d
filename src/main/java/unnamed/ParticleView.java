/*
 * Draws each particle of a list it holds by reference. ParticleSystem hands over its live active
 * list, so particles updated or removed by the animator show up on the next redraw that
 * postInvalidate requests.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * View that draws a list of particles. Call {@link #setParticles(List)} to have anything drawn here.
 */
final class ParticleView extends View {
    private List<Particle> particles;

    public ParticleView(Context context) {
        super(context);
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ParticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParticleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ParticleView(View parentView) {
        super(parentView.getContext());
        // Takes the parent's current size, which is 0 by 0 if the parent has not been laid out
        // yet.
        this.setLayoutParams(new ViewGroup.LayoutParams(parentView.getWidth(), parentView.getHeight()));
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < particles.size(); i++) {
            particles.get(i).draw(canvas);
        }
    }

    public final void setParticles(List<Particle> particles) {
        this.particles = particles;
    }
}
