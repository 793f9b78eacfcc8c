// Stand-in for the IronSource mediation SDK: model.Placement, the placement a rewarded-video event belongs to.
package com.ironsource.mediationsdk.model;

/**
 * Carries nothing here. The SDK's Placement has getPlacementName, getRewardName and
 * getRewardAmount.
 */
public class Placement {

    public Placement() {
    }
}
