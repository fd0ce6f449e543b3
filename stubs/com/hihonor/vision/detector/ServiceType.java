/* Stand-in for the vision service detector SDK: kinds of service an image may call for. */
package com.hihonor.vision.detector;

public enum ServiceType {
    PRIVACY_CODING
}
