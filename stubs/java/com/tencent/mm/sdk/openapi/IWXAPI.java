// Stand-in for the WeChat SDK's IWXAPI: empty, the game only declares a field of this type.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
}
