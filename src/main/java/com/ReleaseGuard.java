/*
 * Tracks whether a pooled object has been released; verifyNotReleased throws IllegalStateException
 * once it has. The private constructor makes ReleaseGuardImpl, built by createGuard, the only
 * subclass.
 */
package com;

public abstract class ReleaseGuard {
    public static ReleaseGuard createGuard() {
        return new ReleaseGuardImpl();
    }

    private ReleaseGuard() { }

    abstract void setReleased(boolean isReleased);
    public abstract void verifyNotReleased();

    private static class ReleaseGuardImpl extends ReleaseGuard {
        /**
         * volatile, so a release on one thread is seen by checks on another.
         */
        private volatile boolean released = false;

        ReleaseGuardImpl() {
            super();
        }

        @Override
        public void setReleased(boolean isReleased) {
            this.released = isReleased;
        }

        @Override
        public void verifyNotReleased() {
            if (released) {
                throw new IllegalStateException("Already released");
            }
        }
    }
}
