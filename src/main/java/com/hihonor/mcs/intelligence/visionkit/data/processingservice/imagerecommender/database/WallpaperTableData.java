package com.hihonor.mcs.intelligence.visionkit.data.processingservice.imagerecommender.database;

/**
 * A picture analysed for wallpaper recommendation: where it is, its size and aesthetic score, and
 * the composition results and labels with (dof) and without (nDof) depth of field, folded and
 * unfolded.
 */
public class WallpaperTableData {
    public String localId;

    public String path;

    public int width;

    public int height;

    public float aestheticScore;

    public String dofCompResultInFoldState;

    public String dofCompLabelInFoldState;

    public String nDofCompResultInFoldState;

    public String nDofCompLabelInFoldState;

    public String dofCompResultInUnFoldState;

    public String dofCompLabelInUnFoldState;

    public String nDofCompResultInUnFoldState;

    public String nDofCompLabelInUnFoldState;
}
