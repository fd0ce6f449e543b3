package com.hihonor.hm.networkkit.strategy;

/**
 * Strategy interface
 */
public interface IStrategy {
    /**
     * Get strategy name
     *
     * @return strategy name
     */
    String getName();
}
