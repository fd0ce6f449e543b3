package com.hihonor.hm.networkkit.interfaces;

/**
 * Hook handed to a client at construction; the builder passes none.
 */
public interface IRetrofitHandler {
}
