/*
 * Enumerates banner placements, each built from a number that PlacementPaths.of turns into its
 * path. Every placement reports version 1.
 */
package unnamed;

public enum BannerPlacement implements PlacementInfo {
  HOME_BANNER(2),
  ARTICLE_LIST(3),
  BOARD_LIST(4),
  WRITE(5),
  SCREENSHOT(6);

  public final String path;
  public final String classifier;

  BannerPlacement(int placement) {
    path = PlacementPaths.of(placement);
    // The classifier is the same string as the path.
    classifier = path;
  }

  @Override
  public final int getVersion() {
    return 1;
  }

  @Override
  public final String getPath() {
    return path;
  }

  @Override
  public final String getClassifier() {
    return classifier;
  }
}
