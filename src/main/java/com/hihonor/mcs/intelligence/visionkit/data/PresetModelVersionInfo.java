/*
 * Immutable holder of three version strings for a preset model; nothing is parsed or checked, so
 * any of them may be null.
 */
package com.hihonor.mcs.intelligence.visionkit.data;

/**
 * Version of a model preset in the vision engine.
 */
public class PresetModelVersionInfo {
    private final String fullVersion;

    private final String branchId;

    private final String compatibleVersion;

    public PresetModelVersionInfo(String fullVersion, String branchId, String compatibleVersion) {
        this.fullVersion = fullVersion;
        this.branchId = branchId;
        this.compatibleVersion = compatibleVersion;
    }

    public String getFullVersion() {
        return fullVersion;
    }

    public String getBranchId() {
        return branchId;
    }

    public String getCompatibleVersion() {
        return compatibleVersion;
    }

    /**
     * Prints all three fields by name; a null field shows as the text null.
     */
    @Override
    public String toString() {
        return "PresetModelVersionInfo{fullVersion=" + fullVersion + ", branchId=" + branchId
            + ", compatibleVersion=" + compatibleVersion + '}';
    }
}
