/*
 * Callback reporting a boolean outcome; Server passes false on network or parse failure.
 */
package minin.ihj.listener;

public interface SuccessListener {
    void success(boolean isSuccessful);
}
