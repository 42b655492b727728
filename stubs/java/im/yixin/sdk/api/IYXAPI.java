// Stand-in for the Yixin SDK's IYXAPI: empty, the game only declares a field of this type.
package im.yixin.sdk.api;

public interface IYXAPI {
}
