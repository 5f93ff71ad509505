/*
 * A Handler subclass that adds nothing; mmsms gives each IAPListener one.
 */
package com.vallaren.Grove.billing;

import android.os.Handler;

public class IAPHandler extends Handler {
}
