// Stand-in for VolleyPlus (not on Maven Central): its AuthFailureError, the same error as the
// served volley's com.android.volley.AuthFailureError.
package com.android.volley.error;

public class AuthFailureError extends com.android.volley.AuthFailureError {
    public AuthFailureError(String message) {
        super(message);
    }
}
