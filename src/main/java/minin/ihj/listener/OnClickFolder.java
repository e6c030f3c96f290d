/*
 * Callback invoked through click with an id and a name string.
 */
package minin.ihj.listener;

public interface OnClickFolder{
    void click(String id,String name);
}
