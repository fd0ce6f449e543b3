package com.hihonor.mcs.intelligence.visionkit.data;

import android.os.Bundle;

/**
 * A result bean that travels to and from the vision engine as a Bundle.
 *
 * @param <T> type of the bean
 */
public interface IDataProcessor<T> {
    Bundle convertToBundle();

    VisionResult<T> convertToVisionResult(Bundle bundle);
}
