/*
 * Stand-in for Google's GCM client library, which no registry serves: registering hands a new
 * registration id to the app's GCMIntentService, as GCM would.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar {

	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		intent.putExtra("registration_id", String.join(",", senderIds) + ":" + UUID.randomUUID());
		context.startService(intent);
	}
}
