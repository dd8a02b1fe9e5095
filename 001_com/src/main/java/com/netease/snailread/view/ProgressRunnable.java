/*
 * When run, calls startAnimation on the TimeProgressView it was built with.
 */
package com.netease.snailread.view;

class ProgressRunnable implements Runnable{
        ProgressRunnable(TimeProgressView view) {
            this.view = view;
        }

        @Override
        public void run() {
            view.startAnimation();
        }

        final TimeProgressView view;
    }
