/*
 * Class whose onClick, taking an ad type and Episodes, has an empty body.
 */
package minin.ihj.listener;

import minin.ihj.api.Episodes;

public class OnDownloadCallBack {
    public void onClick(String adType, Episodes episodes) {

    }
}
