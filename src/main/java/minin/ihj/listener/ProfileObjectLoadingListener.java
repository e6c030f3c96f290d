/*
 * Callback that receives a User object through its single success method.
 */
package minin.ihj.listener;

import minin.ihj.api.User;

public interface ProfileObjectLoadingListener {
    void success(User user);
}
