/*
 * Callback for an integer count, such as seconds left in startCountDown.
 */
package minin.ihj.listener;

public interface CountDownListener {
    void counting(int count);
}
