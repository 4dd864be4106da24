package RenvaNo;

// A script resource: its location headers.
public interface Resource {
	ResourceInfo getHeaders();
}
