/*
 * Base for items with a name, owner and description. Subclasses read these protected fields
 * directly.
 */
package RenvaNo;

abstract class NamedItemBase {

    public void setOwner(Owner owner) {
        this.owner = owner;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    protected String name;
    protected Owner owner;
    protected String description;
}
