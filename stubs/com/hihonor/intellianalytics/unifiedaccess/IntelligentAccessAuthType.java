/* Stand-in for the intelligent-analytics unified cloud access SDK: how a request is authenticated. */
package com.hihonor.intellianalytics.unifiedaccess;

public enum IntelligentAccessAuthType {
    PKI
}
