/*
 * Plain holder of a path, a name and a description as public fields.
 */
package RenvaNo;

public class ServerPathInfo {
    
    public String path;
    
    public String name;
    
    public String description;
    
}
