package com.mopub.mobileads;

/** Stand-in for the MoPub SDK's ad error codes: only the no-fill case is ever reported. */
public enum MoPubErrorCode {
    NO_FILL
}
