/*
 * Holds one folder's name and path with a running video count and byte total, which callers build
 * up through incrementCount and addSize. Equality and hash code depend on the name alone, so two
 * items with the same name but different paths are equal.
 */
package unnamed;

public class FolderItem {
    private String name = null;
    private String path;
    private long count = 0;
    private long size = 0;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public long getCount() {
        return count;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void incrementCount() {
        count += 1;
    }

    public void addSize(long size) {
        this.size += size;
    }

    @Override
    public boolean equals(Object obj) {
        // isAssignableFrom also accepts subclasses; a null name equals only another null name,
        // which matches the 0 that hashCode returns for it.
        if (obj != null && FolderItem.class.isAssignableFrom(obj.getClass())) {
            FolderItem other = (FolderItem) obj;
            if (name != null) {
                return name.equals(other.name);
            } else if (other.name == null) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }
}
