/*
 * Two storage permission sets, read-only and read plus write. Both report the same message
 * resource and request code 103, so they differ only in their permission arrays.
 */
package unnamed;

public enum StoragePermission implements PermissionSet {
  STORAGE_READ(new String[] {"android.permission.READ_EXTERNAL_STORAGE"}),
  STORAGE_READ_WRITE(new String[] {"android.permission.READ_EXTERNAL_STORAGE",
      "android.permission.WRITE_EXTERNAL_STORAGE"});

  public final String[] permissions;

  StoragePermission(String[] permissions) {
    this.permissions = permissions;
  }

  @Override
  public final int getMessageResId() {
    return 2131821184;
  }

  @Override
  public final int getRequestCode() {
    return 103;
  }

  @Override
  public final String[] getPermissions() {
    return permissions;
  }
}
