// Stand-in for LitePal (org.litepal): the base class of stored models.
package org.litepal.crud;

/** A model whose fields LitePal stores as one row of its class's table. */
public class LitePalSupport {

    /** Inserts this object as a new row; false when it could not be stored (e.g. a unique clash). */
    public boolean save() {
        // Always inserts here; LitePal updates the row of an object that was saved before.
        return LocalStore.save(this);
    }
}
