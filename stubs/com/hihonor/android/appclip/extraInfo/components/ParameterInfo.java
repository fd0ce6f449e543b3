/* Stand-in for the Honor OS framework's ParameterInfo: one named parameter (slot) of an app clip's deep link. */
package com.hihonor.android.appclip.extraInfo.components;

import java.io.Serializable;

public class ParameterInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;

    public String type;

    public boolean multiValue;

    public Object value;

    @Override
    public String toString() {
        return "ParameterInfo{name=" + name + ", type=" + type + ", multiValue=" + multiValue + ", value=" + value
                + "}";
    }
}
