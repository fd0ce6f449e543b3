package com.hihonor.mcs.intelligence.visionkit.data.socialanalysis;

/**
 * The user profile part of a social analysis request; travels as JSON with the request.
 */
public class Profile {
}
