// Stand-in for Google Play services' Api (com.google.android.gms.common.api.Api): a marker naming
// an API added to a GoogleApiClient.
package com.google.android.gms.common.api;

public final class Api {
}
