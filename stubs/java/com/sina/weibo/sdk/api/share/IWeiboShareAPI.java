// Stand-in for the Weibo SDK's IWeiboShareAPI: empty, the game only declares a field of this type.
package com.sina.weibo.sdk.api.share;

public interface IWeiboShareAPI {
}
