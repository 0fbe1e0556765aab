package pridelin.android.player.dlna.cling;

import k.c.a.f.e_2;

/**
 * 基础的 DLNA 支持
 */
public class DLNABrowserService extends e_2 {

}
