package RenvaNo;

import java.util.Hashtable;

/**
 * Holds an owner object and an optional cache of entries.
 */
public class OwnedContainer
{
    //#region Methods

    /**
     * Sets the owner of this object.
     *
     * @value The owner.
     */
    public void setOwner(ResponseSettings value)
    {
        _owner = value;
    }

    /**
     * Retrieves the owner of this object.
     *
     * @return Owner.
     */
    public ResponseSettings getOwner()
    {
        return _owner;
    }

    /**
     * Removes the specified key from the hash table.
     * @key A Java String object.
     */
    public void removeFromCache(String key)
    {
        // Null or empty keys are ignored.
        if (!StringUtils.isNullOrEmpty(key))
        {
            // The cache is never created in this class, so removal does nothing until something
            // assigns it.
            if (_cache != null)
                _cache.remove(key);
        }
    }

    //#endregion

    //#region Fields

    private ResponseSettings _owner;
    private Hashtable _cache;

    //#endregion
}
