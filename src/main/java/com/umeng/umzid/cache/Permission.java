/*
 * An immutable record of one permission request's outcome: the name, whether it was granted, and
 * whether a rationale should be shown. It compares by value, so two results with the same name and
 * flags are equal and hash alike.
 */
package com.umeng.umzid.cache;

/**
 * 权限请求结果的值对象。
 * shouldShowRequestPermissionRationale：用户上一次拒绝了一次，没勾选不再询问的，同时这个权限有用
 */
public class Permission {
    public final String name;
    public final boolean granted;
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Permission that = (Permission) o;

        // The cheap boolean fields are compared before the name string; the name must be non-null,
        // or equals throws.
        if (granted != that.granted) return false;
        if (shouldShowRequestPermissionRationale != that.shouldShowRequestPermissionRationale)
            return false;
        return name.equals(that.name);

    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        // Each boolean adds 0 or 1 after multiplying by 31, so results that differ only in a flag
        // hash differently.
        result = 31 * result + (granted ? 1 : 0);
        result = 31 * result + (shouldShowRequestPermissionRationale ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Permission{" +
                "name='" + name + '\'' +
                ", granted=" + granted +
                ", shouldShowRequestPermissionRationale=" + shouldShowRequestPermissionRationale +
                '}';
    }
}
