/*
 * explode draws the view into a bitmap and samples a grid of its pixels into particles placed in
 * this overlay's coordinates. startExplosion gives them an animator that advances the burst's time
 * and invalidates, and onDraw draws every live burst from that time alone. mExplosions is the
 * state shared between the animators and onDraw, so bursts from several calls overlap and each
 * removes itself when its animation ends. The overlay must cover the exploded views, as
 * attach2Window arranges, for positions to line up.
 */
package rich.developerbox.richcash.support.explosionfield;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A transparent overlay over an activity's content. explode(view) shrinks and fades the view until
 * it is INVISIBLE (scale and alpha restored, so a later setVisibility(VISIBLE) shows it as before)
 * while particles in the view's own colours fly out from where it was.
 */
public class ExplosionField extends View {

    /**
     * Durations are in milliseconds, so the particles keep flying well after the view itself has
     * vanished.
     */
    private static final long EXPLOSION_DURATION = 1024;
    private static final long VANISH_DURATION = 150;
    /**
     * Sampling 12 x 12 pixels gives 144 particles, and 144 circles drawn per burst each frame.
     */
    private static final int PARTICLES_PER_SIDE = 12;

    private final List<Explosion> mExplosions = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random mRandom = new Random();
    /**
     * Scratch array reused by both getLocationInWindow calls in explode.
     */
    private final int[] mLocation = new int[2];

    public ExplosionField(Context context) {
        super(context);
    }

    public static ExplosionField attach2Window(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT);
        ExplosionField explosionField = new ExplosionField(activity);
        content.addView(explosionField, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return explosionField;
    }

    public void explode(final View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        // A view not yet laid out, with zero width or height, gets no particles because no bitmap
        // can be made, but it still vanishes below.
        if (width > 0 && height > 0) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            // Positions are the view's window location minus the overlay's. For example, a view at
            // (300, 500) over an overlay at (0, 75) starts at (300, 425).
            getLocationInWindow(mLocation);
            int left = -mLocation[0];
            int top = -mLocation[1];
            view.getLocationInWindow(mLocation);
            left += mLocation[0];
            top += mLocation[1];
            Explosion explosion = new Explosion(PARTICLES_PER_SIDE * PARTICLES_PER_SIDE);
            float radius = Math.max(2f, Math.min(width, height) / (float) PARTICLES_PER_SIDE);
            for (int i = 0; i < explosion.particles.length; i++) {
                // Index i maps to column i % 12 and row i / 12. For a 240 px wide view, i = 13
                // samples px = 20 and py = height / 12. Integer division keeps px and py inside
                // the bitmap.
                int px = (i % PARTICLES_PER_SIDE) * width / PARTICLES_PER_SIDE;
                int py = (i / PARTICLES_PER_SIDE) * height / PARTICLES_PER_SIDE;
                Particle particle = new Particle();
                particle.colour = bitmap.getPixel(px, py);
                // A fully transparent pixel would draw nothing, so it becomes light grey instead.
                if (Color.alpha(particle.colour) == 0) {
                    particle.colour = Color.LTGRAY;
                }
                particle.x = left + px;
                particle.y = top + py;
                // Horizontal speed spreads evenly over ±width. Vertical speed is biased upward,
                // from -3.2 to just under +0.8 times the height.
                particle.speedX = (mRandom.nextFloat() - 0.5f) * width * 2;
                particle.speedY = (mRandom.nextFloat() - 0.8f) * height * 4;
                particle.radius = radius * (0.5f + mRandom.nextFloat());
                explosion.particles[i] = particle;
            }
            // The sampled colours are already copied into the particles, so the bitmap's pixels
            // are released at once.
            bitmap.recycle();
            startExplosion(explosion);
        }

        // Runs whether or not particles were made, so every call hides the view.
        view.animate().scaleX(0f).scaleY(0f).alpha(0f).setDuration(VANISH_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The listener is cleared first so it does not fire for later animations
                        // run on this view's animator.
                        view.animate().setListener(null);
                        view.setVisibility(View.INVISIBLE);
                        view.setScaleX(1f);
                        view.setScaleY(1f);
                        view.setAlpha(1f);
                    }
                }).start();
    }

    private void startExplosion(final Explosion explosion) {
        mExplosions.add(explosion);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(EXPLOSION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                explosion.time = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The redraw after removal erases the finished burst's last frame.
                mExplosions.remove(explosion);
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Explosion explosion : mExplosions) {
            float t = explosion.time;
            for (Particle p : explosion.particles) {
                mPaint.setColor(p.colour);
                // Alpha falls linearly with time, scaled from each pixel's own alpha. An opaque
                // particle, at 255, has alpha 127 at t = 0.5.
                mPaint.setAlpha((int) (Color.alpha(p.colour) * (1f - t)));
                // Thrown outwards, then pulled down.
                float x = p.x + p.speedX * t;
                // The quadratic term grows with the absolute vertical speed, so even upward
                // particles turn and fall. With speedY = -100, y changes by -100t + 300t²,
                // returning to the start at t = 1/3.
                float y = p.y + p.speedY * t + 3 * Math.abs(p.speedY) * t * t;
                // The radius shrinks to half its size by the end of the burst.
                canvas.drawCircle(x, y, p.radius * (1f - t * 0.5f), mPaint);
            }
        }
    }

    /** One burst: its particles and its animated time, 0 to 1. */
    private static class Explosion {
        final Particle[] particles;
        float time;

        Explosion(int count) {
            particles = new Particle[count];
        }
    }

    /** Start position, speed in px per unit of animated time, size and colour of one particle. */
    private static class Particle {
        float x, y, speedX, speedY, radius;
        int colour;
    }
}
