/*
 * Plain holder for the link data used by LocalTagHandler. Its actions and class names lists are
 * read in parallel by link index, so entry n of each list describes the n-th link.
 */
package com.hihonor.hntransgate.ui.settings.utils;

import java.util.ArrayList;

public class IntelliUsePermissionSrcBean {
    private ArrayList actions;
    private ArrayList classNames;
    private String stringSrc;

    public ArrayList getActions() {
        return actions;
    }

    public ArrayList getClassNames() {
        return classNames;
    }

    public String getStringSrc() {
        return stringSrc;
    }

    public void setActions(ArrayList actions) {
        this.actions = actions;
    }

    public void setClassNames(ArrayList classNames) {
        this.classNames = classNames;
    }

    public void setStringSrc(String stringSrc) {
        this.stringSrc = stringSrc;
    }

}
