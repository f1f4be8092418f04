/*
 * Attribute tables for two styleable groups. Each index constant is the position of an attribute
 * inside its group's array. For example, AspectRatio_maxAspectWidth = 4 selects the fifth entry of
 * AspectRatio.
 */
package com.navercorp.nng.android.sdk;

public final class R$styleable {

  public static int[] AspectRatio = new int[]{2130968637, 2130968821, 2130968942, 2130969071, 2130969072, 2130969355};
  public static int AspectRatio_aspect = 0;
  public static int AspectRatio_disableAspectRatio = 1;
  public static int AspectRatio_horizontalRatio = 2;
  public static int AspectRatio_maxAspectHeight = 3;
  public static int AspectRatio_maxAspectWidth = 4;
  public static int AspectRatio_verticalRatio = 5;
  public static int[] RoundRect = new int[]{2130968790, 2130968808};
  public static int RoundRect_corner_radius = 0;
  public static int RoundRect_default_background = 1;

  private R$styleable() {
  }
}
