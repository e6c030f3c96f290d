/*
 * Callback that passes a type, a content string and an episode string.
 */
package minin.ihj.listener;

public interface OnRecyclerItemListener {
    void onClick(String type,String content,String episode);
}
