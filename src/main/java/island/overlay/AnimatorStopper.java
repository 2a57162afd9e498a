package island.overlay;

import android.animation.Animator;

/** Stops an endless animator; its end listener then runs. */
public final class AnimatorStopper implements Runnable {
    public final Animator animator;

    public AnimatorStopper(Animator animator, int kind) {
        this.animator = animator;
    }

    @Override
    public void run() {
        animator.cancel();
    }
}
