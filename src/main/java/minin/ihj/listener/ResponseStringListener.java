/*
 * Callback that receives one message string through its success method.
 */
package minin.ihj.listener;

public interface ResponseStringListener {
    void success(String message);
}
