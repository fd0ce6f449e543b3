/* Stand-in for the vision service detector SDK: which service types a detection looks for (unused by the stand-in). */
package com.hihonor.vision.detector;

public class Configuration {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder addScope(ServiceType type) {
            return this;
        }

        public Configuration build() {
            return new Configuration();
        }
    }
}
